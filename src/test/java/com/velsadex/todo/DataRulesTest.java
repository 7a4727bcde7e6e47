/*
 * Checks the date and query rules the data layer rests on, using java.time as the reference
 * calendar. The calendar tests walk every day from FIRST to LAST and compare QPlan.hasArrangements
 * and the STimestamp and SDateTime bounds with what LocalDate gives. The bound checks are repeated
 * under four default time zones, and the original zone is restored afterwards. The SDbQuery tests
 * run against an in-memory database with two small tables. The last test writes a version-1 file
 * by hand, lets DataController open it, and reads the upgraded rows back.
 */
package com.velsadex.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.db.SDbQuery;
import com.velsadex.slib.utils.SDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * The rules the jobs rest on: QPlan's repeat types, STimestamp's calendar bounds and weekday
 * flags, SDbQuery's NULL, join, group and parenthesis handling, and the version-1 upgrade.
 * java.time is the reference calendar (a depoch is LocalDate.toEpochDay of the local date).
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    /**
     * The span covers two leap Februaries and several ordinary ones, so the month-end and leap-day
     * rules meet each case.
     */
    private static final LocalDate FIRST = LocalDate.of(2023, 12, 1);
    private static final LocalDate LAST = LocalDate.of(2028, 3, 31);

    @Test
    public void repeatTypesArrangeTheRightDays() {
        // A begin on the 31st, so the monthly rules must fall back to the last day of the shorter
        // months.
        final LocalDate b31 = LocalDate.of(2024, 1, 31);
        // A begin on a leap day, so the yearly rule is expected to match only leap days, never the
        // 28th of another year.
        final LocalDate leap = LocalDate.of(2024, 2, 29);
        final LocalDate mon = LocalDate.of(2024, 1, 8);
        // Going by the expectations below, repeat 0 is one time, 1 is every n days, 2 uses weekday
        // bits, 3 is every n months and 4 is yearly.
        QPlan once = plan(0, 0, mon, mon);
        QPlan everyThree = plan(1, 3, mon, mon);
        // Only this plan has an end after its begin, and it is the only one expected to stop. The
        // repeating plans whose end equals their begin are expected to go on through the whole
        // span.
        QPlan daily = plan(1, 1, mon, mon.plusDays(10));
        QPlan monWed = plan(2, (1 << 1) | (1 << 3), mon, mon);
        QPlan monthly = plan(3, 1, b31, b31);
        QPlan twoMonths = plan(3, 2, b31, b31);
        QPlan yearly = plan(4, 1, leap, leap);

        for (LocalDate d = FIRST; !d.isAfter(LAST); d = d.plusDays(1)) {
            final int dp = (int) d.toEpochDay();
            final String at = d.toString();
            final boolean started = !d.isBefore(mon);
            assertEquals(at, d.equals(mon), once.hasArrangements(dp));
            // Every third day counted from begin: 0, 3, 6 days after it match.
            assertEquals(at, started && (ChronoUnit.DAYS.between(mon, d) % 3 == 0), everyThree.hasArrangements(dp));
            assertEquals(at, started && !d.isAfter(mon.plusDays(10)), daily.hasArrangements(dp));
            final int w = d.getDayOfWeek().getValue();
            assertEquals(at, started && (w == 1 || w == 3), monWed.hasArrangements(dp));
            // The 31st, or the last day of a shorter month.
            final boolean month31 = !d.isBefore(b31) &&
                    (d.getDayOfMonth() == 31 || d.getDayOfMonth() == d.lengthOfMonth());
            // Whole months counted between first days, so the two-monthly plan matches in months
            // 0, 2, 4 after begin's month, whatever the day.
            final long months = ChronoUnit.MONTHS.between(b31.withDayOfMonth(1), d.withDayOfMonth(1));
            assertEquals(at, month31, monthly.hasArrangements(dp));
            assertEquals(at, month31 && (months % 2 == 0), twoMonths.hasArrangements(dp));
            // Only the 29th of February counts, so within the span the yearly plan matches on its
            // begin day and on the next leap day.
            assertEquals(at, !d.isBefore(leap) && d.getMonthValue() == 2 && d.getDayOfMonth() == 29,
                    yearly.hasArrangements(dp));
        }
        // Without the last-day rule a 31st matches only 31sts.
        assertEquals(-1, STimestamp.checkSameDayOfMonth(day(b31), day(leap), false));
        assertEquals(2, STimestamp.checkSameDayOfMonth(day(b31), day(LocalDate.of(2024, 3, 31)), false));
    }

    /** Under zones with and without daylight saving, some switching at midnight. */
    @Test
    public void monthYearAndWeekBoundsFollowTheCalendar() {
        final TimeZone saved = TimeZone.getDefault();
        try {
            // The zones with daylight saving have days that are 23 or 25 hours long, and the
            // day-begin round trip must still hold on them.
            for (String zone : new String[] {"UTC", "America/Santiago", "Europe/Berlin", "Asia/Tokyo"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(zone));
                for (LocalDate d = FIRST; !d.isAfter(LAST); d = d.plusDays(1)) {
                    final int dp = day(d);
                    final String at = zone + " " + d;
                    assertEquals(at, dp, STimestamp.getDepoch(d.getYear(), d.getMonthValue(), d.getDayOfMonth()));
                    // Converting a day to its starting epoch and back must give the same day in
                    // every zone.
                    assertEquals(at, dp, STimestamp.getDepoch(STimestamp.getDayBeginEpoch(dp)));
                    // Weekday numbers run from 0 for Sunday to 6 for Saturday, the same numbering
                    // as the weekday flags.
                    assertEquals(at, d.getDayOfWeek().getValue() % 7, STimestamp.getDepochWeekday(dp));
                    assertEquals(at, day(d.withDayOfMonth(1)), STimestamp.getMonthBeginDepoch(dp));
                    assertEquals(at, day(d.withDayOfMonth(d.lengthOfMonth())), STimestamp.getMonthEndDepoch(dp));
                    assertEquals(at, day(d.withDayOfYear(1)), STimestamp.getYearBeginDepoch(dp));
                    // Weeks begin on Sunday: subtracting the 0-to-6 weekday lands on the Sunday on
                    // or before d.
                    assertEquals(at, day(d.minusDays(d.getDayOfWeek().getValue() % 7)),
                            STimestamp.getWeekBeginDepoch(dp));
                    assertEquals(at, d.lengthOfMonth(), SDateTime.getMonthDayMax(SDateTime.getDayBeginEpoch(dp)));
                }
            }
        } finally {
            // Restores the default zone, so later tests in the same JVM do not run under the last
            // zone in the list.
            TimeZone.setDefault(saved);
        }
        // A timestamp suffix made now is accepted back.
        assertTrue(SDateTime.isTimestampSuffix(SDateTime.getTimestampSuffix()));
    }

    @Test
    public void weekdayFlagsToggleOneDayEach() {
        // The repeat editor's default: Monday to Friday.
        final int workdays = QPlan.getDefRepeatVal(QPlan.REPEAT_TYPE_BY_WEEK);
        for (int w = 0; w < 7; w++) {
            // Bits 1 to 5 are set, and bits 0 and 6 are clear.
            assertEquals("" + w, w >= 1 && w <= 5, STimestamp.chkWeekdayFlag(workdays, w));
        }
        assertFalse(STimestamp.isAllWeekdayFlag(workdays));
        // Toggling Sunday and Saturday on fills all seven bits; toggling them again gives the
        // workdays back.
        int all = STimestamp.toggleWeekdayFlag(STimestamp.toggleWeekdayFlag(workdays, 0), 6);
        assertTrue(STimestamp.isAllWeekdayFlag(all));
        assertEquals(workdays, STimestamp.toggleWeekdayFlag(STimestamp.toggleWeekdayFlag(all, 6), 0));
        // Weekday 7 is out of range: toggling it changes nothing, and checking it gives false even
        // with all days set.
        assertEquals(workdays, STimestamp.toggleWeekdayFlag(workdays, 7));
        assertFalse(STimestamp.chkWeekdayFlag(all, 7));
    }

    @Test
    public void queryNullsAreTestedAndStoredAsSqlNull() {
        try (SQLiteDatabase db = memoryDb()) {
            queryNulls(new SDbQuery(db));
        }
    }

    private static void queryNulls(SDbQuery dbq) {
        HashMap<String, String> row = new HashMap<>();
        row.put("depoch", "5");
        row.put("fin_at", null);
        // insert returns the new row id as a string, and the null value is stored as SQL NULL.
        assertEquals("1", dbq.table("records").insert(row));
        row.put("fin_at", "77");
        assertEquals("2", dbq.table("records").insert(row));

        // Both = null and IS null find the NULL row, and != null finds the other one, so a null
        // value is never compared with plain =, which in SQL matches nothing.
        assertEquals("1", dbq.table("records").where("fin_at", "=", null).value("id"));
        assertEquals("1", dbq.table("records").where("fin_at", "IS", null).value("id"));
        assertEquals("2", dbq.table("records").where("fin_at", "!=", null).value("id"));
        assertNull(dbq.table("records").where("id", "=", "1").value("fin_at"));
        assertNull(dbq.table("records").where("id", "=", "1").first().get("fin_at"));
        // Counting a column skips NULLs, as SQL COUNT(col) does, so only one of the two rows
        // counts.
        assertEquals(1, dbq.table("records").count("fin_at"));
        // No row has depoch above 5, so max returns the given default, -9.
        assertEquals(-9, dbq.table("records").where("depoch", ">", "5").max("depoch", -9));
    }

    @Test
    public void queryJoinsGroupsAndParenthesesAsTheControllerUsesThem() {
        try (SQLiteDatabase db = memoryDb()) {
            queryJoinsGroupsAndParentheses(new SDbQuery(db));
        }
    }

    private static void queryJoinsGroupsAndParentheses(SDbQuery dbq) {
        // Plan 1 has the later clock, 900, and plan 2 the earlier, 300, so ordering by
        // remind_clock puts plan 2's rows first.
        dbq.table("plans").insert(map("id", "1", "remind_clock", "900"));
        dbq.table("plans").insert(map("id", "2", "remind_clock", "300"));
        // Plan 1 gets eight records, on the even days 8 to 22, all with fin_at 0.
        for (int dp = 8; dp <= 22; dp += 2) {
            dbq.table("records").insert(map("plan_id", "1", "depoch", "" + dp, "fin_at", "0"));
        }
        dbq.table("records").insert(map("plan_id", "2", "depoch", "8", "fin_at", "0"));
        dbq.table("records").insert(map("plan_id", "2", "depoch", "30", "fin_at", "5"));

        // getOnGoingTasks: the task rows only, ordered by the joined plan's clock, limited.
        List<String> fields = Arrays.asList("records.*");
        List<HashMap<String, String>> rows = dbq.table("records").
                leftJoin("plans", "records.plan_id", "=", "plans.id").
                where("records.fin_at", "<=", "0").
                orderBy("remind_clock", "asc").limit(2).get(fields);
        // fin_at <= 0 leaves plan 1's eight rows and plan 2's day-8 row; the limit keeps two, with
        // plan 2's first.
        assertEquals(2, rows.size());
        assertEquals("2", rows.get(0).get("plan_id"));
        // records.* selects only the columns of records, so the joined remind_clock is not in the
        // rows.
        assertFalse(rows.get(0).containsKey("remind_clock"));

        // getPlanCompletedCounts: one row per group with the sum under col_sum.
        List<HashMap<String, String>> sums = dbq.table("records").groupBy("plan_id").
                orderBy("plan_id", "asc").sumList("fin_at");
        assertEquals(2, sums.size());
        // The sum column is the field name with _sum added. Plan 1's eight zeros sum to 0, and
        // plan 2's 0 and 5 sum to 5.
        assertEquals("0", sums.get(0).get("fin_at_sum"));
        assertEquals("2", sums.get(1).get("plan_id"));
        assertEquals("5", sums.get(1).get("fin_at_sum"));

        // delTasksNotInRange: plan 1's days outside [10, 20]; the query is read, then deleted.
        SDbQuery.Query q = dbq.table("records").where("plan_id", "=", "1").
                parenthesisOpen().where("depoch", "<", "10").orWhere("depoch", ">", "20").parenthesisClose();
        assertEquals(2, q.get(Arrays.asList("id", "depoch")).size());
        // The same query object is read first and then deleted with, and delete returns the number
        // of rows it removed.
        assertEquals(2, q.delete());
        // Eight minus the two removed leaves six for plan 1, while plan 2's two rows stay.
        assertEquals(6, dbq.table("records").where("plan_id", "=", "1").count("id"));
        assertEquals(2, dbq.table("records").where("plan_id", "=", "2").count("id"));
    }

    /** An install of schema version 1, opened by the new version on first launch. */
    @Test
    public void versionOneDatabaseIsUpgradedAndKeepsItsData() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        final int today = STimestamp.getDepoch();
        // Both timestamps lie after the start of yesterday, and the upgraded columns must carry
        // them over unchanged.
        final long created = STimestamp.getDayBeginEpoch(today - 1) + 3600;
        final long done = created + 600;
        File file = app.getDatabasePath("slf.qtodo");
        file.getParentFile().mkdirs();
        try (SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            // The version-1 schema uses created_at, updated_at and done_at, stores booleans as the
            // text 'false', and has no archived_at column.
            v1.execSQL("CREATE TABLE plans (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "usr_id int(11) NOT NULL DEFAULT 0, archived boolean NOT NULL, bg int(8) NOT NULL, " +
                    "title varchar(42) NOT NULL, cat_id int(11) NOT NULL, begin int(11) NOT NULL, " +
                    "end int(11) NOT NULL, repeat int(4) NOT NULL, repeat_val int(8) NOT NULL, " +
                    "note text NOT NULL, remind boolean NOT NULL, remind_clock int(8) NOT NULL, " +
                    "remind_tone int(11) NOT NULL, liked boolean NOT NULL, flag varchar(3) NULL, " +
                    "created_at int(11) NOT NULL, updated_at int(11) NOT NULL)");
            v1.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "usr_id int(11) NOT NULL DEFAULT 0, plan_id int(11) NOT NULL, cat_id int(11) NOT NULL, " +
                    "depoch int(11) NOT NULL, note text NOT NULL, done_at int(11) NOT NULL, " +
                    "chk_cnt int(11) NOT NULL, notified boolean NOT NULL, flag varchar(3) NULL, " +
                    "created_at int(11) NOT NULL, updated_at int(11) NOT NULL)");
            v1.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "usr_id int(11) NOT NULL DEFAULT 0, name varchar(22) NOT NULL, sn int(8) NOT NULL, " +
                    "flag varchar(3) NULL, created_at int(11) NOT NULL, updated_at int(11) NULL DEFAULT 0)");
            v1.execSQL("CREATE TABLE stats (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "usr_id int(11) NOT NULL DEFAULT 0, plan_id int(11) NOT NULL, cat_id int(11) NOT NULL, " +
                    "depoch int(11) NOT NULL, planned int(11) NOT NULL, completed int(11) NOT NULL, " +
                    "flag varchar(3) NULL, created_at int(11) NOT NULL, updated_at int(11) NULL DEFAULT 0)");
            v1.execSQL("INSERT INTO categories (name, sn, created_at) VALUES ('Old', 1, ?)", new Object[] {created});
            v1.execSQL("INSERT INTO plans (archived, bg, title, cat_id, begin, end, repeat, repeat_val, note, " +
                    "remind, remind_clock, remind_tone, liked, created_at, updated_at) " +
                    "VALUES ('false', 0, 'Walk', 1, ?, ?, 1, 1, '', 'false', 600, 0, 'false', ?, ?)",
                    new Object[] {today - 1, today - 1, created, done});
            v1.execSQL("INSERT INTO records (plan_id, cat_id, depoch, note, done_at, chk_cnt, notified, " +
                    "created_at, updated_at) VALUES (1, 1, ?, '', ?, 0, 'false', ?, ?)",
                    new Object[] {today - 1, done, created, done});
            // Marks the file as version 1; the controller's open is expected to upgrade it, so it
            // ends at version 2.
            v1.setVersion(1);
        }
        DataController dc = Screens.newProcess();

        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            assertEquals(2, db.getVersion());
            // The test expects created_at and updated_at under the new names cre_at and upd_at,
            // and the records' done_at under fin_at.
            assertEquals("" + created + "," + done, one(db, "SELECT cre_at || ',' || upd_at FROM plans"));
            assertEquals("" + created + "," + done, one(db, "SELECT cre_at || ',' || fin_at FROM records WHERE depoch = " + (today - 1)));
            assertEquals("" + created, one(db, "SELECT cre_at FROM categories"));
            // A plan stored with archived 'false' is expected to end up with a NULL archived_at.
            assertNull(one(db, "SELECT archived_at FROM plans"));
            // The old day's stats are rebuilt from its done task; today's task was added by check-in.
            assertEquals("1,1", one(db, "SELECT planned || ',' || completed FROM stats WHERE depoch = " + (today - 1)));
            assertEquals("1", one(db, "SELECT COUNT(*) FROM records WHERE depoch = " + today));
        }
        // The old category stays the only one, and the plan is active under it.
        assertEquals(1, dc.getCategories(false).size());
        assertEquals("Old", dc.getActivePlans(null).get(0).category.name);
    }

    // ---- helpers ----

    private static int day(LocalDate d) {
        return (int) d.toEpochDay();
    }

    private static QPlan plan(int repeat, int repeatVal, LocalDate begin, LocalDate end) {
        QPlan p = new QPlan();
        p.repeat = repeat;
        p.repeatVal = repeatVal;
        p.begin = day(begin);
        p.end = day(end);
        return p;
    }

    private static SQLiteDatabase memoryDb() {
        // create(null) gives an in-memory database that goes away when it is closed; fin_at allows
        // NULL for the null tests.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE plans (id INTEGER PRIMARY KEY, remind_clock int)");
        db.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT, plan_id int, depoch int, fin_at BIGINT NULL)");
        return db;
    }

    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        // The arguments alternate key and value.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static String one(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            // 'no row' marks an empty result, so it cannot be confused with a NULL column, which
            // getString returns as null.
            return c.moveToFirst() ? c.getString(0) : "no row";
        }
    }
}
