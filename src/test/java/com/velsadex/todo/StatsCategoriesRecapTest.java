/*
 * Tests the statistics cards, the category list and the Recap tab under Robolectric, each test
 * against a new data process from Screens.newProcess. Every date is an epoch-day number taken from
 * the real today. Each test seeds plans through DataController and waits on Async for the screens'
 * background loads. It then reads texts and visibility, and it reads private chart fields through
 * reflection. The category tests also query the database through Screens.value to check what was
 * stored. The helpers turn calendar geometry in dp into taps and swipes, and they work out
 * expected month and year counts by intersecting day ranges.
 */
package com.velsadex.todo;

import static com.velsadex.todo.PlansScreenTest.rows;
import static com.velsadex.todo.PlansScreenTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.calendar.STimestamp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** J10-J12: statistics, categories, the Recap tab. */
@RunWith(RobolectricTestRunner.class)
public class StatsCategoriesRecapTest {
    private DataController mDc;
    /**
     * Today as an epoch day, the same scale LocalDate.ofEpochDay reads, so plain arithmetic such
     * as mToday - 7 moves by whole days.
     */
    private int mToday;

    @Before
    public void setUp() throws Exception {
        mDc = Screens.newProcess();
        mToday = STimestamp.getDepoch();
    }

    /**
     * J10: a card per category and one for all; week, paging, month and year sum the stats rows,
     * days from today on count the plans arranged.
     */
    @Test
    public void statCardsSumEachPeriodAndPage() throws Exception {
        LocalDate today = LocalDate.ofEpochDay(mToday);
        // ISO weekday values run from 1 for Monday to 7 for Sunday, so % 7 makes Sunday 0, and ws
        // is the latest Sunday. For a Wednesday, 3 % 7 = 3 and ws = today - 3.
        final int ws = (int) today.minusDays(today.getDayOfWeek().getValue() % 7).toEpochDay();
        // Daily through all of last week, done on its first two days; a one-time plan today.
        QPlan last = addPlan("Last week", 1, 1, ws - 7, ws - 1, 0);
        // The first two days of last week are completed and the other five are left undone.
        Screens.tick(mDc, last, ws - 7);
        Screens.tick(mDc, last, ws - 6);
        addPlan("Today", 0, 0, mToday, mToday, 1);

        StatActivity a = Robolectric.buildActivity(StatActivity.class).setup().get();
        StatListView list = a.findViewById(R.id.slv_stat_list);
        List<View> cards = rows(list);
        // Three categories each get a card and the card for all comes last, which makes four.
        assertEquals(4, cards.size());
        assertEquals(a.getString(R.string.category_check_in), Screens.text(cards.get(0), R.id.item_tv_lab));
        assertEquals(a.getString(R.string.category_all), Screens.text(cards.get(3), R.id.item_tv_lab));

        View card = cards.get(0);
        // The card opens on the current week, which last week's plan never reaches, so every count
        // is zero while the chart still keeps seven day slots.
        await(card, STimestamp.getDepochShortString(ws, false));
        assertCounts(card, 0, 0, 0);
        assertEquals(7, chart(card, "mData1").size());

        Screens.click(card.findViewById(R.id.item_sib_prev));
        await(card, STimestamp.getDepochShortString(ws - 7, false));
        // Last week holds 7 goals: 2 done and 5 left undone, which count as delayed. The percent
        // is 2 / 7 = 28.6, shown as 29.
        assertCounts(card, 2, 5, 7);
        assertEquals(29, percent(card));
        // mData1 holds the tasks planned on each day and mData2 the tasks done on each day.
        assertEquals(List.of(1, 1, 1, 1, 1, 1, 1), chart(card, "mData1"));
        assertEquals(List.of(1, 1, 0, 0, 0, 0, 0), chart(card, "mData2"));
        assertEquals(STimestamp.getDepochShortString(ws - 1, false), Screens.text(card, R.id.item_tv_end));

        Screens.click(card.findViewById(R.id.item_sib_next));
        await(card, STimestamp.getDepochShortString(ws, false));
        assertCounts(card, 0, 0, 0);

        // Month and year: the part of last week inside this month / year.
        final int mb = (int) today.withDayOfMonth(1).toEpochDay();
        final int me = (int) today.withDayOfMonth(today.lengthOfMonth()).toEpochDay();
        Screens.click(card.findViewById(R.id.item_tv_month));
        await(card, STimestamp.getDepYearMonthString(mb, false));
        // Only the part of last week inside this month counts. If the month began on ws - 3, the
        // done days give within(ws-7, ws-6, ws-3, me) = 0, while delayed and goals both give 3.
        assertCounts(card, within(ws - 7, ws - 6, mb, me), within(ws - 5, ws - 1, mb, me), within(ws - 7, ws - 1, mb, me));
        // In month view the chart has one slot per day of the month, for example 31 in a 31-day
        // month.
        assertEquals(me - mb + 1, chart(card, "mData1").size());
        // The end-date label only appears in week view.
        assertEquals(View.GONE, card.findViewById(R.id.item_tv_end).getVisibility());

        final int yb = (int) today.withDayOfYear(1).toEpochDay();
        final int ye = (int) today.withDayOfYear(today.lengthOfYear()).toEpochDay();
        Screens.click(card.findViewById(R.id.item_tv_year));
        await(card, STimestamp.getDepYearString(yb));
        assertCounts(card, within(ws - 7, ws - 6, yb, ye), within(ws - 5, ws - 1, yb, ye), within(ws - 7, ws - 1, yb, ye));
        // In year view the chart has one slot per month.
        assertEquals(12, chart(card, "mData1").size());
        Screens.click(card.findViewById(R.id.item_sib_prev));
        await(card, STimestamp.getDepYearString(yb - 1));
        // The previous year holds whatever part of last week lies outside this year. When the
        // whole week falls in this year, every count here is zero.
        assertCounts(card, 2 - within(ws - 7, ws - 6, yb, ye), 5 - within(ws - 5, ws - 1, yb, ye),
                7 - within(ws - 7, ws - 1, yb, ye));

        Screens.click(card.findViewById(R.id.item_tv_week));
        await(card, STimestamp.getDepochShortString(ws, false));
        assertCounts(card, 0, 0, 0);

        // The second category and the "all" card hold today's one-time plan.
        await(cards.get(1), STimestamp.getDepochShortString(ws, false));
        // Today's undone one-time task counts as one goal and one delayed task, with nothing
        // completed.
        assertCounts(cards.get(1), 0, 1, 1);
        await(cards.get(3), STimestamp.getDepochShortString(ws, false));
        assertCounts(cards.get(3), 0, 1, 1);
        // With 0 of 1 done, the card for all shows 0 percent.
        assertEquals(0, percent(cards.get(3)));
    }

    /** J11: add through the append row (Done hidden while empty, a duplicate name is not added), rename in edit mode. */
    @Test
    public void addingAndRenamingCategories() {
        CategoryActivity a = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        CategoryListView list = a.findViewById(R.id.slv_cate_list);
        assertEquals(List.of(a.getString(R.string.category_check_in), a.getString(R.string.category_work_plan),
                a.getString(R.string.category_daily_life)), names(list));

        // The last row is the append row, which opens the new-category dialog.
        Dialog d = openDialog(last(list));
        assertEquals(a.getString(R.string.new_category), dlgText(d, R.id.ect_dlg_tv_title));
        // Done stays hidden while the input is empty.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.ect_dlg_stb_done).getVisibility());
        // A space counts as a name; the clear button empties it again.
        type(d, " ");
        assertEquals(View.VISIBLE, d.findViewById(R.id.ect_dlg_stb_done).getVisibility());
        Screens.click(d.findViewById(R.id.ect_dlg_ste_clear));
        assertEquals(View.INVISIBLE, d.findViewById(R.id.ect_dlg_stb_done).getVisibility());
        type(d, "Gym");
        assertEquals(View.VISIBLE, d.findViewById(R.id.ect_dlg_stb_done).getVisibility());
        Screens.click(d.findViewById(R.id.ect_dlg_stb_done));
        // names skips rows that have no name view, such as the append row, so a size of 4 means
        // the new category has loaded.
        Async.until(() -> names(list).size() == 4);
        assertEquals("Gym", names(list).get(3));

        d = openDialog(last(list));
        // A second "Gym" is submitted here, and the count query further down proves it was not
        // stored.
        type(d, "Gym");
        Screens.click(d.findViewById(R.id.ect_dlg_stb_done));
        Async.settle();
        d = openDialog(last(list));
        type(d, "Swim");
        // Cancel closes the dialog without adding "Swim".
        Screens.click(d.findViewById(R.id.ect_dlg_stb_cancel));
        Async.settle();
        assertFalse(d.isShowing());
        assertEquals(4, names(list).size());
        assertEquals(1, Screens.value("SELECT COUNT(*) FROM categories WHERE name = 'Gym'"));

        // Edit mode: no append row; a row tap renames.
        Screens.click(a.findViewById(R.id.stb_cate_opt));
        assertEquals(a.getString(R.string.slib_done), Screens.text(a.findViewById(R.id.category_main_view), R.id.stb_cate_opt));
        assertEquals(View.VISIBLE, a.findViewById(R.id.stb_cate_cancel).getVisibility());
        // In edit mode the list shows only the four categories, with no append row.
        assertEquals(4, rows(list).size());
        d = openDialog(rows(list).get(3));
        assertEquals(a.getString(R.string.edit_category), dlgText(d, R.id.ect_dlg_tv_title));
        // The rename dialog opens holding the current name.
        assertEquals("Gym", dlgText(d, R.id.ect_dlg_ste_input));
        type(d, "Sport");
        Screens.click(d.findViewById(R.id.ect_dlg_stb_done));
        Async.until(() -> names(list).contains("Sport"));
        assertEquals(0, Screens.value("SELECT COUNT(*) FROM categories WHERE name = 'Gym'"));
        assertEquals(1, Screens.value("SELECT COUNT(*) FROM categories WHERE name = 'Sport'"));
    }

    /** J11: picked rows come first and Done saves the order; delete asks, and takes the category's plans. */
    @Test
    public void reorderingAndDeletingCategories() {
        // Both are daily plans that began yesterday, so each already has records. Life goes to the
        // third category and Work to the second.
        QPlan lifePlan = addPlan("Life", 1, 1, mToday - 1, mToday - 1, 2);
        QPlan workPlan = addPlan("Work", 1, 1, mToday - 1, mToday - 1, 1);
        CategoryActivity a = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        CategoryListView list = a.findViewById(R.id.slv_cate_list);
        String chk = a.getString(R.string.category_check_in);
        String work = a.getString(R.string.category_work_plan);
        String life = a.getString(R.string.category_daily_life);

        // Back leaves edit mode without saving the picked order.
        Screens.click(a.findViewById(R.id.stb_cate_opt));
        // In edit mode, tapping a row's number area picks the row and moves it to the front.
        Screens.click(rows(list).get(2).findViewById(R.id.item_lay_sn));
        assertEquals(List.of(life, chk, work), names(list));
        // Back only leaves edit mode and does not finish the activity.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.slib_edit), Screens.text(a.findViewById(R.id.category_main_view), R.id.stb_cate_opt));
        assertEquals(List.of(chk, work, life), names(list));

        Screens.click(a.findViewById(R.id.stb_cate_opt));
        Screens.click(rows(list).get(2).findViewById(R.id.item_lay_sn));
        assertEquals(List.of(life, chk, work), names(list));
        Screens.click(rows(list).get(2).findViewById(R.id.item_lay_sn));
        // Picked rows stay in front in the order they were picked, so Work, picked second, shows
        // the number 2.
        assertEquals(List.of(life, work, chk), names(list));
        assertEquals("2", Screens.text(rows(list).get(1), R.id.item_tv_sn));
        // Picking a picked row again un-picks it.
        Screens.click(rows(list).get(1).findViewById(R.id.item_lay_sn));
        assertEquals(List.of(life, chk, work), names(list));
        Screens.click(rows(list).get(2).findViewById(R.id.item_lay_sn));
        // Tapping the option button in edit mode saves the picked order.
        Screens.click(a.findViewById(R.id.stb_cate_opt));
        // Saved: the list is rebuilt in normal mode, with its append row.
        Async.until(() -> rows(list).size() == 4);
        assertEquals(a.getString(R.string.slib_edit), Screens.text(a.findViewById(R.id.category_main_view), R.id.stb_cate_opt));
        assertEquals(List.of(life, work, chk), names(list));
        // The stored order uses raw names, which the screen shows as localized labels.
        assertEquals(List.of("$LIFE$", "$WORK$", "$CHKIN$"), rawNames(mDc.getCategories(false)));

        // Cancel keeps it; OK deletes it with its plans.
        Screens.click(a.findViewById(R.id.stb_cate_opt));
        // Row 0 is Life after the save, and its remove button opens a confirmation popup.
        Screens.click(rows(list).get(0).findViewById(R.id.item_sib_remove));
        assertEquals(a.getString(R.string.cateogry_del_confirm_question), Screens.text(a.findViewById(android.R.id.content), R.id.slib_prw_tv_title));
        Screens.click(a.findViewById(R.id.slib_prw_stb_cancel));
        Async.settle();
        assertEquals(3, names(list).size());
        Screens.click(rows(list).get(0).findViewById(R.id.item_sib_remove));
        Screens.click(a.findViewById(R.id.slib_prw_stb_ok));
        Async.until(() -> names(list).equals(List.of(work, chk)));
        // After the deletion the remaining rows are numbered again, so Work becomes 1.
        assertEquals("1", Screens.text(rows(list).get(0), R.id.item_tv_sn));
        // Deleting a category removes its plans and their records, while a plan in another
        // category stays.
        assertEquals(0, Screens.value("SELECT COUNT(*) FROM plans WHERE id = " + lifePlan.id));
        assertEquals(0, Screens.value("SELECT COUNT(*) FROM records WHERE plan_id = " + lifePlan.id));
        assertEquals(1, Screens.value("SELECT COUNT(*) FROM plans WHERE id = " + workPlan.id));
        assertEquals(List.of("$WORK$", "$CHKIN$"), rawNames(mDc.getCategories(false)));
    }

    /**
     * J12: the day's path, unfinished before done; a past day reached by swiping back a week,
     * the today icon returns; week/month toggle.
     */
    @Test
    public void recapTabShowsThePathOfTheTappedDay() {
        // Exactly a week back, so tapping the same weekday after paging back one week lands on it.
        final int past = mToday - 7;
        // Early begins the day before past and Late begins on past, so both are daily plans with a
        // task on past.
        QPlan early = addPlan("Early", 1, 1, past - 1, past - 1, 0);
        QPlan late = addPlan("Late", 1, 1, past, past, 1);
        // Early's task on that day was done a day and an hour after the day began.
        QTask t = task(past, early);
        // Done one day and one hour after past began, which the row later shows as "+1d".
        t.doneAt = STimestamp.getDayBeginEpoch(past) + 86400 + 3600;
        Screens.run(cb -> mDc.saveTask(t, cb));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Async.settle();
        Screens.click(main.findViewById(R.id.lay_main_tab3));
        // The path list may not exist until the tab has loaded, so the wait checks for null before
        // counting the titles.
        Async.until(() -> main.findViewById(R.id.slv_path_list) != null
                && titles(main.findViewById(R.id.slv_path_list)).size() == 2);
        PathListView list = main.findViewById(R.id.slv_path_list);
        CalendarBar bar = main.findViewById(R.id.cb_path_bar);
        CalendarView cal = bar.findViewById(R.id.cal_cb_calendar);
        // The first row is the day header, and its message begins with the date shown.
        assertTrue(Screens.text(rows(list).get(0), R.id.item_tv_msg).startsWith(STimestamp.getDepochDateString(mToday, true)));
        // The today button stays hidden while today is the day shown.
        assertEquals(View.GONE, bar.findViewById(R.id.iv_cb_today).getVisibility());

        // Back one week, then tap the same weekday.
        Async.until(() -> cal.getWidth() > 0);
        // Dragging right across 60% of the calendar's width pages back one week.
        dragCalendar(cal, cal.getWidth() * 0.6f);
        Async.settle();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.iv_cb_today).getVisibility());
        tapDay(cal, STimestamp.getDepochWeekday(past));
        Async.until(() -> Screens.text(rows(list).get(0), R.id.item_tv_msg).startsWith(STimestamp.getDepochDateString(past, true)));
        // Unfinished tasks are listed before done ones, so Late comes before Early.
        assertEquals(List.of("Late", "Early"), titles(list));
        View lateRow = rows(list).get(1);
        View earlyRow = rows(list).get(2);
        assertEquals(View.VISIBLE, lateRow.findViewById(R.id.item_tv_overdue).getVisibility());
        // The plan's reminder of 600 minutes shows as 10:00.
        assertEquals("10:00", Screens.text(lateRow, R.id.item_tv_clock));
        assertEquals(View.GONE, earlyRow.findViewById(R.id.item_tv_overdue).getVisibility());
        assertEquals("+1d", Screens.text(earlyRow, R.id.item_tv_clock));
        // A task done on a later day shows the day offset instead of a clock time, and its title
        // is dimmed.
        assertEquals(main.getColor(R.color.colorPathDimText),
                ((TextView) earlyRow.findViewById(R.id.item_stv_title)).getCurrentTextColor());

        Screens.click(bar.findViewById(R.id.iv_cb_today));
        Async.until(() -> Screens.text(rows(list).get(0), R.id.item_tv_msg).startsWith(STimestamp.getDepochDateString(mToday, true)));
        assertEquals(View.GONE, bar.findViewById(R.id.iv_cb_today).getVisibility());
        assertEquals(2, titles(list).size());

        int weekHeight = cal.getHeight();
        Screens.click(bar.findViewById(R.id.sib_cb_btn));
        assertFalse(cal.isWeekMode());
        // Month mode grows the calendar, and the taps below need the new height.
        Async.until(() -> cal.getHeight() > weekHeight);
        // A month cell: the first of the month, or its last day when today is the first.
        LocalDate today = LocalDate.ofEpochDay(mToday);
        // The day tapped is never today, so the header can only change if the tap worked.
        LocalDate day = today.getDayOfMonth() == 1 ? today.withDayOfMonth(today.lengthOfMonth()) : today.withDayOfMonth(1);
        int first = (int) today.withDayOfMonth(1).toEpochDay();
        // first - weekday(first) is the day in the grid's top-left cell. If the first of a 30-day
        // month falls in column 3, its last day gives cell 29 + 3 = 32, which is column 4 of row
        // 4.
        int cell = (int) day.toEpochDay() - (first - STimestamp.getDepochWeekday(first));
        tapCell(cal, cell % 7, cell / 7);
        Async.until(() -> Screens.text(rows(list).get(0), R.id.item_tv_msg)
                .startsWith(STimestamp.getDepochDateString((int) day.toEpochDay(), true)));
        Screens.click(bar.findViewById(R.id.sib_cb_btn));
        assertTrue(cal.isWeekMode());
    }

    // ---- helpers ----

    private QPlan addPlan(String title, int repeat, int repeatVal, int begin, int end, int catIndex) {
        // The reminder is set to 600 minutes, which is 10:00.
        return Screens.addPlan(mDc, Screens.plan(title, mDc.getCategories(true).get(catIndex), repeat, repeatVal,
                begin, end, 600));
    }

    private QTask task(int day, QPlan plan) {
        final Object[] res = {null};
        // The callback's result is put into an array so the lambda can set it, and the wait then
        // polls until the list arrives.
        mDc.queryTasks(day, null, l -> res[0] = l);
        Async.until(() -> res[0] != null);
        for (Object o : (List<?>) res[0]) {
            if (((QTask) o).plan.id == plan.id) return (QTask) o;
        }
        // Returns null when the plan has no task on that day.
        return null;
    }

    /** Days of [from, to] inside [lo, hi]. */
    private static int within(int from, int to, int lo, int hi) {
        // [3, 9] inside [5, 20] gives min(9, 20) - max(3, 5) + 1 = 5 days. Ranges that do not
        // overlap give a negative number, which is raised to 0.
        return Math.max(0, Math.min(to, hi) - Math.max(from, lo) + 1);
    }

    private static void await(View card, String begin) {
        // The begin label shows the start of the period once the card has loaded it, so matching
        // that label means the counts belong to that period.
        Async.until(() -> Screens.text(card, R.id.item_tv_begin).equals(begin));
    }

    private static void assertCounts(View card, int completed, int delayed, int goals) {
        assertEquals("completed", "" + completed, Screens.text(card, R.id.item_tv_complete));
        assertEquals("delayed", "" + delayed, Screens.text(card, R.id.item_tv_delayed));
        assertEquals("goals", "" + goals, Screens.text(card, R.id.item_tv_goals));
    }

    /** What the percent view and the chart were given to draw. */
    private static int percent(View card) throws Exception {
        // Reads the private mPercent field, which is the value the view was given to draw, not
        // pixels.
        return (int) field(card.findViewById(R.id.item_spv_percent), "mPercent");
    }

    @SuppressWarnings("unchecked")
    private static List<Integer> chart(View card, String data) throws Exception {
        return (List<Integer>) field(card.findViewById(R.id.item_lcv_chart), data);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField only searches the view's own runtime class, so the field has to be
        // declared there and not in a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static List<String> names(CategoryListView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            TextView tv = row.findViewById(R.id.item_tv_name);
            if (tv != null) names.add(tv.getText().toString());
        }
        return names;
    }

    private static List<String> rawNames(List<Category> cats) {
        List<String> names = new ArrayList<>();
        for (Category c : cats) names.add(c.name);
        return names;
    }

    private static View last(CategoryListView list) {
        List<View> rows = rows(list);
        return rows.get(rows.size() - 1);
    }

    private static Dialog openDialog(View row) {
        // The click is settled before ShadowDialog.getLatestDialog is read, so the dialog it
        // returns is the one this tap opened.
        Screens.click(row);
        Async.settle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static String dlgText(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void type(Dialog d, String s) {
        ((TextView) d.findViewById(R.id.ect_dlg_ste_input)).setText(s);
    }

    /** Taps the day cell of a column in week mode. */
    private static void tapDay(CalendarView cal, int column) {
        tapCell(cal, column, 0);
    }

    /** Taps a day cell: 28 dp of weekday names, then rows of 44 dp; 5 dp padding on each side. */
    private static void tapCell(CalendarView cal, int column, int row) {
        float pad = Screens.dp(5), cellW = (cal.getWidth() - 2 * pad) / 7f;
        // Aims at the middle of the cell. With 28 dp of weekday names and 44 dp rows, row 0 is hit
        // at 28 + 22 = 50 dp, and x is the column's centre inside the 5 dp padding.
        Screens.tap(cal, pad + (column + 0.5f) * cellW, Screens.dp(28 + 44 * row + 22));
    }

    private static void dragCalendar(View cal, float dx) {
        // The swipe runs at 50 dp high, the middle of the week row, starting 20 dp in and moving
        // right by dx.
        Screens.swipe(cal, Screens.dp(20), Screens.dp(20) + dx, Screens.dp(50));
    }
}
