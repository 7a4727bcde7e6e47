/*
 * Converts between epoch seconds, whole-day numbers counted from 1970-01-01 (depochs), and clock
 * values in minutes after midnight, and formats them as text. getDepoch maps a local calendar date
 * onto a GMT day count, while getDayBeginEpoch and getYmdNums turn that count back through GMT
 * into a local midnight or into year, month and day. Many methods treat 0 as the current time.
 * Weekdays run from 0 for Sunday to 6 for Saturday.
 */
package com.velsadex.slib.utils;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.velsadex.slib.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SDateTime {
    public static final int DAY_SECOND = 60 * 60 * 24;
    /**
     * Minutes in a day; clock values are minutes after midnight, so they normally run from 0 to
     * 1439.
     */
    public static final int CLOCK_VALUE_MAX = 60 * 24;
    private static final int DEPOCH_FIRST_WEEKDAY = 4; // 1970.1.1 was Thursday
    private static final int MID_DAY_CLOCK = 12 * 60;

    public static String getDateStringWithPattern(final int timestamp, @Nullable String pattern) {
        if (null == pattern) pattern = "yyyy-MM-dd";
        final SimpleDateFormat fmt = (SimpleDateFormat) SimpleDateFormat.getInstance();
        fmt.applyPattern(pattern);
        // Multiplying by 1000L widens to long first, since an int product would overflow for
        // present-day timestamps. The formatter uses the default time zone and locale, and any
        // failure gives an empty string.
        long sTs = timestamp * 1000L;
        try {
            return fmt.format(sTs);
        } catch (Exception e) {
            log("Exception: " + e);
            return "";
        }
    }

    /**
     * Returns epoch's local calendar date (0 means now) as days since 1970-01-01. The local year,
     * month and day are set on a GMT calendar, and integer division by DAY_SECOND drops the time
     * of day, so any moment on local 1970-01-05 gives 4.
     */
    public static int getDepoch(final int epoch) {
        int tmp = epoch;
        if (epoch == 0) tmp = (int) (System.currentTimeMillis() / 1000L);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(tmp * 1000L);
        final int year = cal.get(cal.YEAR);
        final int month = cal.get(cal.MONTH);
        final int day = cal.get(cal.DATE);

        cal.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        cal.set(cal.YEAR, year);
        cal.set(cal.MONTH, month);
        cal.set(cal.DATE, day);

        final int depoch = (int)(cal.getTimeInMillis() / 1000 / DAY_SECOND);
        log("depoch " + depoch);
        return depoch;
    }

    /**
     * Parses yyyy-MM-dd as local midnight and returns its seconds; null, empty or unparseable
     * input gives 0.
     */
    public static int getEpoch(String dateStr) {
        if (null == dateStr || dateStr.isEmpty()) return 0;
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = fmt.parse(dateStr);
            calendar.setTime(date);
            return (int)(calendar.getTimeInMillis() / 1000);
        } catch (ParseException e) {
            log("ParseException: " + e.getMessage());
        }
        return 0;
    }

    /**
     * Local midnight on the first day of epoch's month (0 means now); milliseconds stay on the
     * calendar, but the division by 1000 drops them.
     */
    public static int getMonthBegin(int epoch) {
        int cur = epoch;
        if (epoch == 0) cur = (int) (System.currentTimeMillis() / 1000L);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(cur * 1000L);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        final int begin = (int)(cal.getTimeInMillis() / 1000L);
        log("getMonthBegin: " + begin);
        return begin;
    }

    /**
     * Counts the days in epoch's local month (0 means now): the day number of its last day minus
     * that of its first, plus one, with both taken at GMT for the local year and month. February
     * 2024 gives 29.
     */
    public static int getMonthDayMax(int epoch) {
        if (epoch == 0) epoch = (int) (System.currentTimeMillis() / 1000L);
        Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(epoch * 1000L);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        cal.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        int begin = (int)(cal.getTimeInMillis() / 1000 / DAY_SECOND);
        log("getMonthBegin: " + begin);

        // A new local calendar, so year and month are read in the same zone as above.
        cal = Calendar.getInstance();
        cal.setTimeInMillis(epoch * 1000L);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        cal.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        int end = (int)(cal.getTimeInMillis() / 1000 / DAY_SECOND);
        log("getMonthEnd: " + end);
        return (end - begin) + 1;
    }

    /**
     * Last second of epoch's local month, found as local midnight on the 1st of the next month
     * minus one, e.g. 23:59:59 on January 31 for any January time.
     */
    public static int getMonthEnd(int epoch) {
        int cur = epoch;
        if (epoch == 0) cur = (int) (System.currentTimeMillis() / 1000L);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(cur * 1000L);
        // Setting the day to 1 makes the added month land on the 1st of the next month; left at
        // January 31, adding a month would clamp to the end of February.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        final int end = (int)(cal.getTimeInMillis() / 1000L) - 1;
        log("getMonthEnd: " + end);
        return end;
    }

    public static int getYearBegin(int epoch) {
        int cur = epoch;
        if (epoch == 0) cur = (int) (System.currentTimeMillis() / 1000L);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(cur * 1000L);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        final int begin = (int)(cal.getTimeInMillis() / 1000L);
        log("getYearBegin: " + begin);
        return begin;
    }

    /**
     * Last second of epoch's local year: local midnight on January 1 of the next year minus one,
     * that is December 31 at 23:59:59.
     */
    public static int getYearEnd(int epoch) {
        int cur = epoch;
        if (epoch == 0) cur = (int) (System.currentTimeMillis() / 1000L);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(cur * 1000L);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.YEAR, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        final int end = (int)(cal.getTimeInMillis() / 1000L) - 1;
        log("getYearEnd: " + end);
        return end;
    }

    /**
     * Minutes after local midnight for epoch, e.g. 09:30 gives 570; unlike its neighbours, 0 here
     * is the 1970 instant, not now.
     */
    public static int getClock(final int epoch) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(epoch * 1000L);
        final int hour = cal.get(cal.HOUR_OF_DAY);
        final int min = cal.get(cal.MINUTE);
        log("------------>>> hour: " + hour);
        log("------------>>> min: " + min);
        return hour * 60 + min;
    }

    public static String getClockString(Context ctx, int clock) {
        return getClockString(ctx, clock, true);
    }

    /**
     * Negative clocks give an empty string, and hours wrap at CLOCK_VALUE_MAX. In 24-hour mode 570
     * becomes 09:30. In 12-hour mode 780 becomes 1:00 PM and 0 becomes 12:00 AM, with AM or PM
     * added only when showAmPm is true.
     */
    public static String getClockString(Context ctx, int clock, boolean showAmPm) {
        int hour, min;
        String amPm = "";
        if (clock < 0) return "";

        String format = "%d:%02d";
        if (android.text.format.DateFormat.is24HourFormat(ctx)) {
            hour = clock % CLOCK_VALUE_MAX / 60;
            format = "%02d:%02d";
        } else  {
            hour = clock % CLOCK_VALUE_MAX / 60;
            hour = hour % 12;
            if (hour == 0) hour = 12;
            if (showAmPm) amPm = clock < MID_DAY_CLOCK ? " AM" : " PM";
        }
        min = clock % 60;
        return String.format(Locale.getDefault(), format, hour, min) + amPm;
    }

    /**
     * Here and in the boolean overload the int is a day number, turned into local midnight by
     * getDayBeginEpoch; the separator overloads take epoch seconds instead.
     */
    public static String getDateString(int epoch) {
        return getDateString(epoch, true);
    }

    public static String getDateString(int epoch, String separator) {
        return getDateString(epoch, separator, true);
    }

    public static String getDateString(int epoch, String separator, boolean fillUp) {
        if (null == separator) separator = "-";
        String pattern;
        if (fillUp)
            pattern = "yyyy" + separator + "MM" + separator + "dd";
        else
            pattern = "yyyy" + separator + "M" + separator + "d";

        return getDateStringWithPattern(epoch, pattern);
    }

    public static String getDateString(final int epoch, final boolean fillUp) {
        return getDateString(getDayBeginEpoch(epoch), null, fillUp);
    }

    /**
     * Turns a day number into the epoch seconds of that date's local midnight: it reads year,
     * month and day at GMT and sets them on a local calendar. Any value up to 0, 1970-01-01
     * included, is replaced by today; 1 gives local midnight of 1970-01-02.
     */
    public static int getDayBeginEpoch(int target) {
        int tg = target;
        if (target <= 0) tg = getDepoch(0);
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        c.setTimeInMillis((long) tg * DAY_SECOND * 1000L);

        int year = c.get(c.YEAR);
        int month = c.get(c.MONTH);
        int day = c.get(c.DATE);

        Calendar c1 = Calendar.getInstance();
        c1.set(c1.YEAR, year);
        c1.set(c1.MONTH, month);
        c1.set(c1.DATE, day);
        c1.set(c1.HOUR_OF_DAY, 0);
        c1.set(c1.MINUTE, 0);
        c1.set(c1.SECOND, 0);
        return (int)(c1.getTimeInMillis() / 1000L);
    }

    /**
     * The argument is a day number; subtracting the day number of its month's first day gives a
     * zero-based day of the month, so March 5 gives 4.
     */
    public static int getDayOfMonth(int epoch) {
        return epoch - getDepoch(getMonthBegin(getDayBeginEpoch(epoch)));
    }

    public static int getDayOfYear(int epoch) {
        return epoch - getDepoch(getYearBegin(getDayBeginEpoch(epoch)));
    }

    public static String getDepochString(int depoch, String pattern) {
        return getDateStringWithPattern(getDayBeginEpoch(depoch), pattern);
    }

    /**
     * Weekday of a day number, 0 for Sunday through 6 for Saturday: day 0 gives (0 + 4) % 7 = 4,
     * Thursday.
     */
    public static int getDepochWeekday(int depoch) {
        return ((depoch + DEPOCH_FIRST_WEEKDAY) % 7);
    }

    public static int getEpochTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Formats minutes as the hour and two-digit minutes, with no wrapping or padding of the hour:
     * 65 gives 1:05 and 1500 gives 25:00.
     */
    public static String getTimeString(final int clock) {
        int hour = clock / 60;
        int min = clock % 60;
        String pad = min < 10 ? "0" : "";
        return hour + ":" + pad + min;
    }

    /**
     * Current local time as 14 digits, the shape isTimestampSuffix accepts.
     */
    public static String getTimestampSuffix() {
        final SimpleDateFormat fmt = (SimpleDateFormat) SimpleDateFormat.getInstance();
        fmt.applyPattern("yyyyMMddHHmmss");
        Date now = new Date();
        return fmt.format(now);
    }

    /**
     * Accepts only 14-character strings of the form yyyyMMddHHmmss that parse after being reshaped
     * into date and time.
     */
    public static boolean isTimestampSuffix(String str) {
        if (null == str) return false;
        int len = str.length();
        if (len != 14) return false;
        // The parse uses default lenient parsing, so out-of-range values roll over and a month of
        // 13 still passes, while letters in a field make parse fail.
        String dateStr = str.substring(0,4) + "-" + str.substring(4,6) + "-" + str.substring(6,8);
        dateStr += " ";
        dateStr += str.substring(8,10) + ":" + str.substring(10,12) + ":" + str.substring(12,14);
        final DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            fmt.parse(dateStr);
        } catch (ParseException e) {
            return false;
        }
        return true;
    }

    /**
     * Day number for a local date with a zero-based month, as Calendar.set expects: (2024, 0, 1)
     * gives 19723. The time of day is the current one, which getDepoch drops, and any exception
     * yields 0.
     */
    public static int getDepoch(final int year, final int month, final int day) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, day);
            return getDepoch((int)(cal.getTimeInMillis() / 1000));
        } catch (Exception e) {
            log("Exception: " + e);
            return 0;
        }
    }

    /**
     * Day number of the Sunday that starts source's week. Day 4 (Monday 1970-01-05) gives (8 / 7)
     * * 7 - 4 = 3. Integer division rounds toward zero for negatives, so -5 first gives -4, which
     * is after -5, and stepping back a week yields -11.
     */
    public static int getWeekBeginDepoch(final int source) {
        int tmp = ((source + DEPOCH_FIRST_WEEKDAY) / 7) * 7 - DEPOCH_FIRST_WEEKDAY;
        return (tmp > source) ? (tmp - 7) : tmp;
    }

    public static int getWeekdayNameResId(final int weekday) {
        switch (weekday) {
            case 0: return R.string.slib_ww0;
            case 1: return R.string.slib_ww1;
            case 2: return R.string.slib_ww2;
            case 3: return R.string.slib_ww3;
            case 4: return R.string.slib_ww4;
            case 5: return R.string.slib_ww5;
            case 6: return R.string.slib_ww6;
        }
        return 0;
    }

    public static int getWeekdayNameResId(final Calendar calendar) {
        // Calendar.DAY_OF_WEEK is 1-based (SUNDAY == 1)
        return getWeekdayNameResId(calendar.get(Calendar.DAY_OF_WEEK) - 1);
    }

    /**
     * Splits a day number into year, one-based month and day, read at GMT so no zone offset moves
     * the date: 19723 gives {2024, 1, 1}.
     */
    public static int[] getYmdNums(int target) {
        final int[] v = { 0, 0, 0 };
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        c.setTimeInMillis((long) target * DAY_SECOND * 1000L);
        v[0] = c.get(c.YEAR);
        v[1] = c.get(c.MONTH) + 1;
        v[2] = c.get(c.DATE);
        return v;
    }

    /////////////////////////////////////////////////////////////////////
    private static final String TAG = "SDateTime";
    private static final boolean DEBUG = false;
    private static void log(String tx) {
        if (DEBUG) Log.d(TAG, tx);
    }
}
