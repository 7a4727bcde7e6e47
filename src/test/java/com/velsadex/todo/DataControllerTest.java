/*
 * Drives DataController the way the screens call it and checks the rows it leaves in the SQLite
 * file. Each mutating call goes through Screens.run, and each query callback is awaited with
 * Async.until on the main looper. Several tests delete rows directly and then call
 * Screens.newProcess again; the assertions that follow expect the missing tasks and stats to be
 * restored. Rows are read back through a second connection to the same file (db, exec, count,
 * taskDays). Days are epoch-day ints offset from the real today, so weekdays and month positions
 * change from run to run.
 */
package com.velsadex.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.velsadex.slib.calendar.STimestamp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The jobs' data side, through DataController as the screens call it, on a real SQLite file.
 * Every date is built relative to the real today.
 */
@RunWith(RobolectricTestRunner.class)
public class DataControllerTest {
    /**
     * Used only to locate the database file for the second connection.
     */
    private Context mApp;
    private DataController mDc;
    /**
     * Today's epoch day, read once per test; every day in the tests is an offset from it.
     */
    private int mToday;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mDc = Screens.newProcess();
        mToday = STimestamp.getDepoch();
    }

    /** J2: a new day's check-in adds each repeat rule's days, rolls a one-time plan forward, fills stats. */
    @Test
    public void checkInAddsTheDaysOfEachRuleAndRollsOneTimePlanForward() throws Exception {
        final int t = mToday;
        final LocalDate today = LocalDate.ofEpochDay(t);
        // First of the month two months back, so the monthly plan should get three tasks: that
        // day, the next month's first and this month's first.
        final int monthly = (int) today.withDayOfMonth(1).minusMonths(2).toEpochDay();
        // First day of last year, so the yearly plan should get two tasks: that day and this
        // year's first day.
        final int yearly = (int) today.withDayOfYear(1).minusYears(1).toEpochDay();
        // Bit n stands for weekday n, with 0 for Sunday (see weekday). This sets today's weekday
        // and the weekday of three days ago.
        final int weekFlags = (1 << weekday(t)) | (1 << weekday(t - 3));
        // repeat 1 with value 2 means every second day, judging by the expected days below: t -
        // 10, t - 8 and so on up to t, six tasks in all.
        QPlan everyTwo = addPlan(plan(1, 2, t - 10, t - 10));
        QPlan weekly = addPlan(plan(2, weekFlags, t - 13, t - 13));
        QPlan byMonth = addPlan(plan(3, 1, monthly, monthly));
        QPlan byYear = addPlan(plan(4, 1, yearly, yearly));
        // A one-time plan whose begin lies in the past and whose end lies in the future; the test
        // expects its single task to end up on today.
        QPlan once = addPlan(plan(0, 0, t - 5, t + 5));
        // The app was last used on each plan's first day: later tasks and stats do not exist yet.
        exec("DELETE FROM records WHERE depoch > (SELECT MIN(depoch) FROM records r WHERE r.plan_id = records.plan_id)");
        exec("DELETE FROM stats WHERE depoch > (SELECT MIN(depoch) FROM stats s WHERE s.plan_id = stats.plan_id)");

        // The assertions below expect the new controller to rebuild every deleted day from each
        // plan's rule, up to today.
        mDc = Screens.newProcess();

        List<Integer> days = new ArrayList<>();
        for (int d = t - 10; d <= t; d += 2) days.add(d);
        assertEquals(days, taskDays(everyTwo.id));
        days.clear();
        for (int d = t - 13; d <= t; d++) {
            // Over the 14 days from t - 13 to t, each of the two flagged weekdays occurs twice, so
            // four days are expected.
            if ((weekday(d) == weekday(t)) || (weekday(d) == weekday(t - 3))) days.add(d);
        }
        assertEquals(days, taskDays(weekly.id));
        days.clear();
        for (LocalDate d = LocalDate.ofEpochDay(monthly); !d.isAfter(today); d = d.plusMonths(1)) {
            days.add((int) d.toEpochDay());
        }
        assertEquals(days, taskDays(byMonth.id));
        assertEquals(Arrays.asList(yearly, (int) today.withDayOfYear(1).toEpochDay()), taskDays(byYear.id));
        // The one-time plan's record on t - 5 is expected to be gone, with only today's left.
        assertEquals(Arrays.asList(t), taskDays(once.id));
        // One stats row, planned and not yet completed, for every task and no other.
        assertEquals(count("SELECT COUNT(*) FROM records"), count("SELECT COUNT(*) FROM stats"));
        // Together with the equal counts above, this expects each record to have its own stats row
        // for the same plan and day, marked planned and not completed.
        assertEquals(0, count("SELECT COUNT(*) FROM records r WHERE NOT EXISTS (SELECT 1 FROM stats s " +
                "WHERE s.plan_id = r.plan_id AND s.depoch = r.depoch AND s.planned = 1 AND s.completed = 0)"));
    }

    /** J4: ticking a task and un-ticking it, as the check icon does. */
    @Test
    public void tickingAndUntickingATaskUpdatesTaskStatsAndPlanState() throws Exception {
        // The only plan in the database, so today's task list holds just this one task.
        QPlan p = addPlan(plan(0, 0, mToday, mToday));
        QTask task = tasksOn(mToday).get(0);

        // Setting doneAt to the current time is how a task gets ticked. The test expects the stats
        // row to show completed 1 and the plan to appear among the finished plans.
        task.doneAt = STimestamp.getCurEpoch();
        saveTask(task);
        assertTrue(tasksOn(mToday).get(0).isFinished());
        assertEquals(1, count("SELECT completed FROM stats WHERE plan_id = " + p.id + " AND depoch = " + mToday));
        assertTrue(ids(mDc.getFinishedPlans(null)).contains(p.id));

        // Clearing doneAt with STimestamp.NULL() is expected to reset completed to 0 and to put
        // the plan back among the active plans.
        task.doneAt = STimestamp.NULL();
        saveTask(task);
        assertFalse(tasksOn(mToday).get(0).isFinished());
        assertEquals(0, count("SELECT completed FROM stats WHERE plan_id = " + p.id + " AND depoch = " + mToday));
        assertTrue(ids(mDc.getActivePlans(null)).contains(p.id));
    }

    /** J5: a new plan gets its tasks from begin to today; saving it again unchanged adds none. */
    @Test
    public void addPlanFillsTasksToTodayAndSavingItUnchangedAddsNone() throws Exception {
        final int t = mToday;
        // Daily from three days ago, so four tasks are expected, from t - 3 to t.
        QPlan p = addPlan(plan(1, 1, t - 3, t - 3));
        assertEquals(Arrays.asList(t - 3, t - 2, t - 1, t), taskDays(p.id));
        tick(t - 2);

        QPlan loaded = Screens.queryPlan(mDc, p.id);
        // Saved with no field changed and with its own category id as the old one. The test
        // expects the same four days, the tick on t - 2 kept, and still four stats rows with one
        // completed.
        editPlan(loaded, loaded.category.id);

        assertEquals(Arrays.asList(t - 3, t - 2, t - 1, t), taskDays(p.id));
        assertTrue(tasksOn(t - 2).get(0).isFinished());
        assertEquals(4, count("SELECT COUNT(*) FROM stats WHERE plan_id = " + p.id));
        assertEquals(1, count("SELECT SUM(completed) FROM stats WHERE plan_id = " + p.id));
    }

    /**
     * editPlan, repeating branch: days out of the new range or off the new rule go, done or not,
     * with their stats; no day is doubled; task rows and stats follow the new category.
     */
    @Test
    public void editToSparserRuleDropsDoneTaskOffTheRuleWithoutDoublingDays() throws Exception {
        final int t = mToday;
        QPlan p = addPlan(plan(1, 1, t - 3, t - 3));
        tick(t - 2);

        QPlan loaded = Screens.queryPlan(mDc, p.id);
        final Category oldCat = loaded.category;
        loaded.repeatVal = 2;
        loaded.begin = t - 1;
        loaded.category = new Category(mDc.getCategories(true).get(1));
        // The old category id is passed separately because loaded.category already holds the new
        // one. The test expects both the records and the stats rows to move to the new category.
        editPlan(loaded, oldCat.id);

        // t - 3 is out of the new range, t - 2 (done) and t are off the new rule.
        assertEquals(Arrays.asList(t - 1), taskDays(p.id));
        final int newCatId = loaded.category.id;
        assertEquals(0, count("SELECT COUNT(*) FROM records WHERE plan_id = " + p.id + " AND cat_id != " + newCatId));
        // Asking for t - 1 under the old category must give nothing, while asking under the new
        // one gives the single kept task.
        assertTrue(tasksOn(t - 1, oldCat).isEmpty());
        assertEquals(1, tasksOn(t - 1, loaded.category).size());
        // The only stats row left is the kept day's, under the new category.
        assertEquals(1, count("SELECT COUNT(*) FROM stats WHERE plan_id = " + p.id));
        assertEquals(1, count("SELECT COUNT(*) FROM stats WHERE plan_id = " + p.id
                + " AND depoch = " + (t - 1) + " AND cat_id = " + newCatId));
    }

    /** J8: archiving hides a plan; unarchiving brings it back and fills the days it missed. */
    @Test
    public void unarchivingFillsTheTasksMissedWhileArchived() throws Exception {
        final int t = mToday;
        QPlan p = addPlan(plan(1, 1, t - 2, t - 2));
        // Archiving is expected to take the plan off the active list and return it, and only it,
        // from the archive query.
        Screens.run(cb -> mDc.setArchived(p, true, cb));
        assertFalse(ids(mDc.getActivePlans(null)).contains(p.id));
        List<QPlan> archived = queryArchivedPlans();
        assertEquals(Arrays.asList(p.id), ids(archived));
        // The days passed while it was archived have no tasks.
        exec("DELETE FROM records WHERE depoch > " + (t - 2));
        exec("DELETE FROM stats WHERE depoch > " + (t - 2));

        // Unarchives the instance the archive query returned; the test expects t - 1 and today to
        // be filled in again.
        Screens.run(cb -> mDc.setArchived(archived.get(0), false, cb));

        assertTrue(ids(mDc.getActivePlans(null)).contains(p.id));
        assertTrue(queryArchivedPlans().isEmpty());
        assertEquals(Arrays.asList(t - 2, t - 1, t), taskDays(p.id));
    }

    /** J9: deleting a plan takes its tasks and stats, and leaves other plans alone. */
    @Test
    public void deletingAPlanRemovesItsTasksAndStats() throws Exception {
        final int t = mToday;
        QPlan gone = addPlan(plan(1, 1, t - 2, t - 2));
        // This plan starts a day later, so it should keep two tasks, t - 1 and t, and two stats
        // rows.
        QPlan kept = addPlan(plan(1, 1, t - 1, t - 1));

        Screens.run(cb -> mDc.delPlan(gone, cb));

        assertNull(Screens.queryPlan(mDc, gone.id));
        assertFalse(ids(mDc.getActivePlans(null)).contains(gone.id));
        assertTrue(taskDays(gone.id).isEmpty());
        assertEquals(0, count("SELECT COUNT(*) FROM stats WHERE plan_id = " + gone.id));
        assertEquals(Arrays.asList(t - 1, t), taskDays(kept.id));
        assertEquals(2, count("SELECT COUNT(*) FROM stats WHERE plan_id = " + kept.id));
    }

    /** J10: per-day planned/completed, summed over categories or for one, zero days filled. */
    @Test
    public void statListsSumPerDayAndCountTodayAndLaterFromTheSchedule() throws Exception {
        final int t = mToday;
        List<Category> cats = mDc.getCategories(true);
        Category c1 = cats.get(0), c2 = cats.get(1);
        // c1 daily from t - 3, c2 daily from t - 1, and a one-time c2 plan today. Planned per day
        // from t - 4 to t + 1 should then be 0, 1, 1, 2, 3, 2.
        addPlan(plan(c1, 1, 1, t - 3, t - 3));
        addPlan(plan(c2, 1, 1, t - 1, t - 1));
        addPlan(plan(c2, 0, 0, t, t));
        // Ticks c1's task on t - 2. The loop then ticks only the one-time task today, so both
        // daily tasks of today stay open.
        tick(t - 2);
        for (QTask task : tasksOn(t)) {
            if (task.plan.repeat == 0) {
                task.doneAt = STimestamp.getCurEpoch();
                saveTask(task);
            }
        }

        // catId 0 asks for all categories. Both ends of the range are included, which gives six
        // days, and t - 4 is filled with zeros.
        SparseArray<QStat> all = queryStats(0, t - 4, t + 1);
        assertEquals(6, all.size());
        assertStat(all.get(t - 4), 0, 0);
        assertStat(all.get(t - 3), 1, 0);
        assertStat(all.get(t - 2), 1, 1);
        assertStat(all.get(t - 1), 2, 0);
        // The one-time plan is finished, yet still counts as planned today.
        assertStat(all.get(t), 3, 1);
        // t + 1 has no task rows yet, so its planned count of 2 can only come from the two daily
        // rules.
        assertStat(all.get(t + 1), 2, 0);

        SparseArray<QStat> second = queryStats(c2.id, t - 4, t + 1);
        assertStat(second.get(t - 2), 0, 0);
        assertStat(second.get(t - 1), 1, 0);
        assertStat(second.get(t), 2, 1);
        assertStat(second.get(t + 1), 1, 0);
    }

    /** J11: built-ins seeded; add (no duplicate name), rename, reorder, delete with its plans; all kept. */
    @Test
    public void categoriesAreSeededAddedRenamedReorderedAndDeleted() throws Exception {
        // The three built-in categories are expected in this order in a fresh database.
        assertEquals(Arrays.asList("$CHKIN$", "$WORK$", "$LIFE$"), names(mDc.getCategories(true)));

        Category gym = new Category();
        gym.name = "Gym";
        Screens.run(cb -> mDc.addCategory(gym, cb));
        assertTrue(gym.id > 0);
        Category again = new Category();
        again.name = "Gym";
        // A second category with the same name is expected to be refused: its id stays 0 and the
        // list keeps four entries.
        Screens.run(cb -> mDc.addCategory(again, cb));
        assertEquals(0, again.id);
        assertEquals(4, mDc.getCategories(true).size());

        Category renamed = new Category(gym);
        renamed.name = "Sport";
        Screens.run(cb -> mDc.editCategory(renamed, cb));
        Category clash = new Category(renamed);
        clash.name = "$WORK$";
        // Renaming to a name that already exists is expected to be refused, so the name stays
        // Sport.
        Screens.run(cb -> mDc.editCategory(clash, cb));
        assertEquals("Sport", mDc.getCategory(gym.id).name);

        List<Category> order = mDc.getCategories(true);
        for (int i = 0; i < order.size(); i++) {
            // Gives sn values from the list size down to 1. The expected order is the old one
            // reversed, so getCategories is expected to list by ascending sn.
            order.get(i).sn = order.size() - i;
        }
        Screens.run(cb -> mDc.saveCategories(order, cb));
        assertEquals(Arrays.asList("Sport", "$LIFE$", "$WORK$", "$CHKIN$"), names(mDc.getCategories(true)));

        QPlan p = addPlan(plan(mDc.getCategory(gym.id), 1, 1, mToday - 1, mToday - 1));
        // Deleting the category is expected to delete its plan and the plan's tasks as well.
        Screens.run(cb -> mDc.delCategory(mDc.getCategory(gym.id), cb));
        assertNull(mDc.getCategory(gym.id));
        assertNull(Screens.queryPlan(mDc, p.id));
        assertTrue(taskDays(p.id).isEmpty());

        // After a restart, the deleted category stays gone and the other three keep the custom
        // order.
        mDc = Screens.newProcess();
        assertEquals(Arrays.asList("$LIFE$", "$WORK$", "$CHKIN$"), names(mDc.getCategories(true)));
    }

    // ---- helpers: the calls the screens make, waited for on the main looper ----

    private QPlan plan(int repeat, int repeatVal, int begin, int end) {
        // Uses the first category in the list, which in a fresh database is the first built-in
        // one.
        return plan(mDc.getCategories(true).get(0), repeat, repeatVal, begin, end);
    }

    private static QPlan plan(Category category, int repeat, int repeatVal, int begin, int end) {
        QPlan p = new QPlan();
        p.title = "plan";
        p.category = new Category(category);
        p.repeat = repeat;
        p.repeatVal = repeatVal;
        p.begin = begin;
        p.end = end;
        p.remindClock = 600;
        return p;
    }

    private QPlan addPlan(QPlan p) {
        Screens.run(cb -> mDc.addPlan(p, cb));
        // The controller is expected to fill p.id with the new row id; a non-positive id means the
        // add did not happen.
        assertTrue(p.id > 0);
        return p;
    }

    private void editPlan(QPlan p, int oldCatId) {
        Screens.run(cb -> mDc.editPlan(p, oldCatId, cb));
    }

    private void saveTask(QTask task) {
        Screens.run(cb -> mDc.saveTask(task, cb));
    }

    /** Ticks the only task of the day. */
    private void tick(int day) {
        QTask task = tasksOn(day).get(0);
        task.doneAt = STimestamp.getCurEpoch();
        saveTask(task);
    }

    private List<QTask> tasksOn(int day) {
        return tasksOn(day, null);
    }

    @SuppressWarnings("unchecked")
    private List<QTask> tasksOn(int day, Category category) {
        // Two slots: the list, and a separate flag that marks that the callback ran. A null list
        // still counts as an answer.
        final Object[] res = {null, null};
        mDc.queryTasks(day, category, list -> {
            res[0] = list;
            res[1] = true;
        });
        Async.until(() -> res[1] != null);
        return (List<QTask>) res[0];
    }

    @SuppressWarnings("unchecked")
    private List<QPlan> queryArchivedPlans() {
        final Object[] res = {null};
        mDc.queryArchivedPlans(null, 0, 0, (plans, counts) -> res[0] = plans);
        Async.until(() -> res[0] != null);
        return (List<QPlan>) res[0];
    }

    @SuppressWarnings("unchecked")
    private SparseArray<QStat> queryStats(int catId, int from, int to) {
        final Object[] res = {null};
        mDc.queryStatLists(catId, from, to, list -> res[0] = list);
        Async.until(() -> res[0] != null);
        return (SparseArray<QStat>) res[0];
    }

    private static void assertStat(QStat stat, int planned, int completed) {
        assertEquals("planned", planned, stat.planned);
        assertEquals("completed", completed, stat.completed);
    }

    private static List<Integer> ids(List<QPlan> plans) {
        List<Integer> ids = new ArrayList<>();
        for (QPlan p : plans) ids.add(p.id);
        return ids;
    }

    private static List<String> names(List<Category> cats) {
        List<String> names = new ArrayList<>();
        for (Category c : cats) names.add(c.name);
        return names;
    }

    /** 0 = Sunday, from java.time. */
    private static int weekday(int depoch) {
        DayOfWeek d = LocalDate.ofEpochDay(depoch).getDayOfWeek();
        // getValue runs from 1 for Monday to 7 for Sunday; mod 7 turns Sunday into 0 and leaves
        // the other days as they are.
        return d.getValue() % 7;
    }

    // ---- a second connection to the same file, to look at the rows themselves ----

    private SQLiteDatabase db() {
        // Opens the controller's database file by name. Each helper opens its own connection and
        // closes it through try-with-resources.
        return SQLiteDatabase.openDatabase(mApp.getDatabasePath("slf.qtodo").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    private void exec(String sql) {
        try (SQLiteDatabase db = db()) {
            db.execSQL(sql);
        }
    }

    private int count(String sql) {
        try (SQLiteDatabase db = db(); Cursor c = db.rawQuery(sql, null)) {
            // Returns -1 when the query gives no row. SUM over no rows gives one row with NULL,
            // which getInt reads as 0.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    private List<Integer> taskDays(int planId) {
        List<Integer> days = new ArrayList<>();
        // plan_id is bound as a string; the column's integer affinity turns it into a number
        // before the comparison.
        try (SQLiteDatabase db = db();
             Cursor c = db.rawQuery("SELECT depoch FROM records WHERE plan_id = ? ORDER BY depoch",
                     new String[] {"" + planId})) {
            while (c.moveToNext()) days.add(c.getInt(0));
        }
        return days;
    }
}
