package com.velsadex.slib.calendar;

import android.content.Context;

import com.velsadex.slib.R;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SDateTime;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Time helpers of the data layer. An epoch is a long count of seconds since 1970-01-01 UTC, and 0
 * (NULL) means "no time". A depoch is the local calendar date counted in days from 1970-01-01, and
 * 0 (depNull) means "no day"; given to a range helper, depNull stands for today. A clock is the
 * count of minutes since local midnight. Weekday w (0 = Sunday) is the flag bit 1 << w.
 * Where the meaning is the same, the work is done by SDateTime.
 */
public final class STimestamp {
    private static final int WEEKDAY_FLAGS_ALL = 0x7f;

    private STimestamp() {
    }

    public static int depNull() {
        return 0;
    }

    public static boolean isDepNull(int depoch) {
        return depoch <= 0;
    }

    public static long NULL() {
        return 0L;
    }

    public static boolean ISNULL(long epoch) {
        return epoch <= 0;
    }

    public static long getCurEpoch() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Today, worked out again on every call.
     */
    public static int getDepoch() {
        return SDateTime.getDepoch(0);
    }

    public static int getDepoch(long epoch) {
        return SDateTime.getDepoch((int) epoch);
    }

    /**
     * month is 1 to 12; an out-of-range day rolls over, as in Calendar.
     */
    public static int getDepoch(int year, int month, int day) {
        return SDateTime.getDepoch(year, month - 1, day);
    }

    /**
     * Local midnight of the day, in epoch seconds. depNull gives today.
     */
    public static long getDayBeginEpoch(int depoch) {
        return SDateTime.getDayBeginEpoch(depoch);
    }

    public static int getClock(long epoch) {
        return SDateTime.getClock((int) epoch);
    }

    /**
     * 0 is Sunday.
     */
    public static int getDepochWeekday(int depoch) {
        return SDateTime.getDepochWeekday(depoch);
    }

    /**
     * The Sunday on or before the day; depNull gives this week's Sunday.
     */
    public static int getWeekBeginDepoch(int depoch) {
        return SDateTime.getWeekBeginDepoch(isDepNull(depoch) ? getDepoch() : depoch);
    }

    /**
     * The first day of the day's month; depNull gives this month.
     */
    public static int getMonthBeginDepoch(int depoch) {
        return SDateTime.getDepoch(SDateTime.getMonthBegin(SDateTime.getDayBeginEpoch(depoch)));
    }

    /**
     * The last day of the day's month; depNull gives this month.
     */
    public static int getMonthEndDepoch(int depoch) {
        return SDateTime.getDepoch(SDateTime.getMonthEnd(SDateTime.getDayBeginEpoch(depoch)));
    }

    /**
     * 1 January of the day's year; depNull gives this year.
     */
    public static int getYearBeginDepoch(int depoch) {
        return SDateTime.getDepoch(SDateTime.getYearBegin(SDateTime.getDayBeginEpoch(depoch)));
    }

    public static boolean chkWeekdayFlag(int flags, int weekday) {
        if ((weekday < 0) || (weekday > 6)) {
            return false;
        }
        return (flags & WEEKDAY_FLAGS_ALL & (1 << weekday)) != 0;
    }

    public static boolean isAllWeekdayFlag(int flags) {
        return (flags & WEEKDAY_FLAGS_ALL) == WEEKDAY_FLAGS_ALL;
    }

    /**
     * Flips the weekday's bit. A weekday outside 0 to 6 leaves the flags as they are.
     */
    public static int toggleWeekdayFlag(int flags, int weekday) {
        if ((weekday < 0) || (weekday > 6)) {
            return flags;
        }
        return flags ^ (1 << weekday);
    }

    /**
     * -1 unless depoch is on or after begin and falls on begin's day of the month; otherwise the
     * number of calendar months from begin's month to depoch's (0 in begin's own month). With
     * lastDayMatchesLastDay, a begin on the last day of its month also matches the last day of a
     * shorter month: begin 31 January matches 29 February and 30 April.
     */
    public static int checkSameDayOfMonth(int begin, int depoch, boolean lastDayMatchesLastDay) {
        if (isDepNull(begin) || (depoch < begin)) {
            return -1;
        }
        final int[] b = SDateTime.getYmdNums(begin);
        final int[] d = SDateTime.getYmdNums(depoch);
        final int months = (d[0] - b[0]) * 12 + (d[1] - b[1]);
        if (d[2] == b[2]) {
            return months;
        }
        if (lastDayMatchesLastDay && (d[2] < b[2]) &&
                isLastDayOfMonth(begin) && isLastDayOfMonth(depoch)) {
            return months;
        }
        return -1;
    }

    /**
     * -1 unless depoch is on or after begin with the same month and day; otherwise the number of
     * years between them.
     */
    public static int checkSameDateOfYear(int begin, int depoch) {
        if (isDepNull(begin) || (depoch < begin)) {
            return -1;
        }
        final int[] b = SDateTime.getYmdNums(begin);
        final int[] d = SDateTime.getYmdNums(depoch);
        if ((b[1] != d[1]) || (b[2] != d[2])) {
            return -1;
        }
        return d[0] - b[0];
    }

    private static boolean isLastDayOfMonth(int depoch) {
        return SDateTime.getYmdNums(depoch + 1)[2] == 1;
    }

    /**
     * The clock as h:mm or HH:mm, following the system's 12/24-hour setting (24-hour without a
     * context). Negative gives "".
     */
    public static String getClockString(int clock) {
        return getClockString(clock, true);
    }

    /**
     * showAmPm adds the AM/PM suffix in 12-hour form.
     */
    public static String getClockString(int clock, boolean showAmPm) {
        if (clock < 0) {
            return "";
        }
        final Context context = SConfigsBase.appContext();
        if (context == null) {
            return String.format(Locale.getDefault(), "%02d:%02d",
                    clock % SDateTime.CLOCK_VALUE_MAX / 60, clock % 60);
        }
        return SDateTime.getClockString(context, clock, showAmPm);
    }

    /**
     * The instant's time of day, as getClockString shows it.
     */
    public static String getShortTimeString(long epoch, boolean showAmPm) {
        return getClockString(getClock(epoch), showAmPm);
    }

    /**
     * The date as yyyy-MM-dd, the text the date picker is given.
     */
    public static String getConfigDateString(long epoch) {
        return SDateTime.getDateString((int) epoch, "-");
    }

    /**
     * yyyy-MM-dd with fillUp, yyyy-M-d without.
     */
    public static String getDepochDateString(int depoch, boolean fillUp) {
        return SDateTime.getDateString(depoch, fillUp);
    }

    public static String getDepochShortString(int depoch, boolean fillUp) {
        return getDepochShortString(depoch, fillUp, false);
    }

    /**
     * Month and day (MM-dd with fillUp, M-d without), followed by the short weekday name when
     * withWeekday is set.
     */
    public static String getDepochShortString(int depoch, boolean fillUp, boolean withWeekday) {
        String str = SDateTime.getDepochString(depoch, fillUp ? "MM-dd" : "M-d");
        if (withWeekday) {
            str += " " + getWeekdayName(getDepochWeekday(isDepNull(depoch) ? getDepoch() : depoch), false);
        }
        return str;
    }

    /**
     * Year and month (yyyy-MM with fillUp, yyyy-M without); depNull gives this month.
     */
    public static String getDepYearMonthString(int depoch, boolean fillUp) {
        return SDateTime.getDepochString(depoch, fillUp ? "yyyy-MM" : "yyyy-M");
    }

    /**
     * Month and day (MM-dd with fillUp, M-d without), with the year in front when withYear is set.
     */
    public static String getDepMonthDayString(int depoch, boolean fillUp, boolean withYear) {
        String pattern = fillUp ? "MM-dd" : "M-d";
        if (withYear) {
            pattern = "yyyy-" + pattern;
        }
        return SDateTime.getDepochString(depoch, pattern);
    }

    /**
     * The short month name of the day's month, e.g. "Mar".
     */
    public static String getDepMonthString(int depoch) {
        return SDateTime.getDepochString(depoch, "MMM");
    }

    public static String getDepYearString(int depoch) {
        return SDateTime.getDepochString(depoch, "yyyy");
    }

    /**
     * The name of weekday 0 (Sunday) to 6: the short one, or the locale's full one with longName.
     */
    public static String getWeekdayName(int weekday, boolean longName) {
        if ((weekday < 0) || (weekday > 6)) {
            return "";
        }
        final Context context = SConfigsBase.appContext();
        if (longName || (context == null)) {
            final DateFormatSymbols symbols = DateFormatSymbols.getInstance();
            // DateFormatSymbols counts Sunday as 1.
            final String[] names = longName ? symbols.getWeekdays() : symbols.getShortWeekdays();
            return names[weekday + 1];
        }
        return context.getString(SDateTime.getWeekdayNameResId(weekday));
    }

    /**
     * "Today", "Yesterday" or "Tomorrow" for those days, otherwise "".
     */
    public static String getPrettyDepochName(Context context, int depoch) {
        if ((context == null) || isDepNull(depoch)) {
            return "";
        }
        final int today = getDepoch();
        if (depoch == today) {
            return context.getString(R.string.slib_ts_today);
        }
        if (depoch == today - 1) {
            return context.getString(R.string.slib_ts_yesterday);
        }
        if (depoch == today + 1) {
            return context.getString(R.string.slib_ts_tomorrow);
        }
        return "";
    }
}
