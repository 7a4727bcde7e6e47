/*
 * Holds one plan record, with its title, category, date range, repeat rule and reminder settings,
 * and answers date questions about it. Instances are copied with the copy constructor or copy()
 * and serialised to JSON with Gson through the SRecord encode and decode pair. hasArrangements
 * decides whether the plan falls on a given day number, isFinished whether it is over, and the
 * string helpers build the date, clock and repeat text shown in the plan list.
 */
package com.velsadex.todo;

import android.content.Context;

import com.google.gson.Gson;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.platform.SRecord;

public class QPlan extends SRecord {
    private static final boolean DEBUG = false;
    private static final String TAG = "QPlan";

    static final int REMIND_DELTA_MINUTES = 5;

    static final int REPEAT_TYPE_ONE_TIME = 0;
    static final int REPEAT_TYPE_BY_DAY = 1;
    /**
     * Repeat types run 0 to 4 in the same order as REPEAT_TYPES, so a type works directly as an
     * index into that array.
     */
    static final int REPEAT_TYPE_BY_WEEK = REPEAT_TYPE_BY_DAY + 1;
    static final int REPEAT_TYPE_BY_MONTH = REPEAT_TYPE_BY_WEEK + 1;
    static final int REPEAT_TYPE_BY_YEAR = REPEAT_TYPE_BY_MONTH + 1;
    static final int REPEAT_VAL_NUM_MAX = 999;
    private final static int REPEAT_TYPES[] = {
            R.string.one_time,
            R.string.by_day,
            R.string.by_week,
            R.string.by_month,
            R.string.by_year
    };

    boolean archived;
    long archivedAt = STimestamp.NULL();
    int bg;
    String title;
    Category category;
    int begin = STimestamp.depNull();
    int end = STimestamp.depNull();
    int repeat;
    int repeatVal;
    String note;
    boolean remind;
    int remindClock = -1;
    int remindTone;
    boolean liked;

    QPlan() {
        super();

        archived = false;
        archivedAt = STimestamp.NULL();
        bg = 0;
        title = "";
        category = new Category();
        begin = STimestamp.depNull();
        end = STimestamp.depNull();
        repeat = 0;
        repeatVal = 0;
        note = "";
        remind = true;
        remindClock = -1;
        remindTone = 0;
        liked = false;
    }

    QPlan(QPlan plan) {
        super(plan);

        archived = plan.archived;
        archivedAt = plan.archivedAt;
        bg = plan.bg;
        title = plan.title;
        // The category is rebuilt from the source's category instead of sharing the reference.
        category = new Category(plan.category);
        begin = plan.begin;
        end = plan.end;
        repeat = plan.repeat;
        repeatVal = plan.repeatVal;
        note = plan.note;
        remind = plan.remind;
        remindClock = plan.remindClock;
        remindTone = plan.remindTone;
        liked = plan.liked;
    }

    void copy(QPlan plan) {
        // A null source leaves this plan unchanged.
        if (plan == null) return;

        super.copy(plan);

        archived = plan.archived;
        archivedAt = plan.archivedAt;
        bg = plan.bg;
        title = plan.title;
        category = new Category(plan.category);
        begin = plan.begin;
        end = plan.end;
        repeat = plan.repeat;
        repeatVal = plan.repeatVal;
        note = plan.note;
        remind = plan.remind;
        remindClock = plan.remindClock;
        remindTone = plan.remindTone;
        liked = plan.liked;
    }

    @Override
    public QPlan decode(String json) {
        return (new Gson()).fromJson(json, QPlan.class);
    }

    @Override
    public String encode() {
        return (new Gson()).toJson(this);
    }

    /**
     * One-time plans are finished exactly when now is not the null timestamp. Repeating plans need
     * a real range (begin < end): they are finished once end is before today, on the end day only
     * when now is non-null, and never when begin >= end.
     */
    boolean isFinished(int todayDepoch, long now) {
        boolean finished = false;

        boolean isArchived = !STimestamp.ISNULL(now);
        if (repeat == QPlan.REPEAT_TYPE_ONE_TIME) {
            finished = isArchived;
        } else {
            if (begin < end) {
                if (end < todayDepoch) {
                    finished = true;
                } else if (end == todayDepoch) {
                    finished = isArchived;
                }
            }
        }
        return finished;
    }

    String getDatesString(Context context) {
        String rv = "";
        // When end is not after begin, a single date is shown; otherwise the text reads as begin,
        // the date_to word, then end.
        if (end <= begin) {
            rv = STimestamp.getDepochDateString(begin, true);
        } else {
            rv += STimestamp.getDepochShortString(begin, false, false) + " " + context.getString(R.string.date_to) + " ";
            rv += STimestamp.getDepochShortString(end, false, false);
        }
        return rv;
    }

    String getClockString(Context context) {
        // Gives an empty string when the reminder is off.
        return remind ? STimestamp.getClockString(remindClock) : "";
    }

    String getRepeatString(Context context) {
        return getRepeatString(context, repeat, repeatVal);
    }

    static String getRepeatString(Context context, int repeat, int repeatVal) {
        if (context == null) return "";

        String num = "";
        int id = R.string.everyday;
        // Any type outside 1..4, including one-time, gives the one-time label.
        if (repeat <= QPlan.REPEAT_TYPE_ONE_TIME ||
                repeat >= QPlan.REPEAT_TYPES.length) {
            return context.getString(QPlan.REPEAT_TYPES[0]);
        } else {
            switch (repeat) {
                case QPlan.REPEAT_TYPE_BY_DAY:
                    // With repeatVal 3 the every_x_days text is used with "X" replaced by "3";
                    // with a value of 1 or less it stays everyday.
                    if (repeatVal > 1) {
                        num = "" + (repeatVal);
                        id = R.string.every_x_days;
                    }
                    break;

                case QPlan.REPEAT_TYPE_BY_WEEK:
                    num = "";
                    // Weekday flags 0 to 6 are checked in order and their names are joined with
                    // commas, for example three flagged days give "a,b,c". When every weekday is
                    // flagged, the everyday text is used instead.
                    if (STimestamp.isAllWeekdayFlag(repeatVal)) {
                        num = context.getString(R.string.everyday);
                    } else {
                        StringBuilder builder = new StringBuilder();
                        int n = 0;
                        for (int i = 0; i < 7; i++) {
                            if (STimestamp.chkWeekdayFlag(repeatVal, i)) {
                                if (n > 0) {
                                    builder.append(",");
                                }
                                builder.append(STimestamp.getWeekdayName(i, false));
                                n++;
                            }
                        }
                        num = builder.toString();
                    }
                    id = R.string.weekly_x;
                    break;

                case QPlan.REPEAT_TYPE_BY_MONTH:
                    if (repeatVal <= 1) {
                        id = R.string.every_month;
                    } else {
                        num = "" + (repeatVal);
                        id = R.string.every_x_months;
                    }
                    break;

                case QPlan.REPEAT_TYPE_BY_YEAR:
                    if (repeatVal <= 1) {
                        id = R.string.every_year;
                    } else {
                        num = "" + (repeatVal);
                        id = R.string.every_x_years;
                    }
                    break;

                default:
                    break;
            }
        }

        String name = context.getString(id);
        if (!num.isEmpty()) {
            name = name.replace("X", num);
        }
        return name;
    }

    static int getDefRepeatVal(int repeat) {
        switch (repeat) {
            case REPEAT_TYPE_BY_DAY:
            case REPEAT_TYPE_BY_MONTH:
            case REPEAT_TYPE_BY_YEAR:
                return 1;
            case REPEAT_TYPE_BY_WEEK: {
                // Weekday flags 1 to 5 set by default
                int val = 0;
                // Starting from 0, each toggle sets its weekday's flag once, leaving days 1 to 5
                // set.
                val = STimestamp.toggleWeekdayFlag(val, 1);
                val = STimestamp.toggleWeekdayFlag(val, 2);
                val = STimestamp.toggleWeekdayFlag(val, 3);
                val = STimestamp.toggleWeekdayFlag(val, 4);
                val = STimestamp.toggleWeekdayFlag(val, 5);
                return val;
            }
            default:
                // One-time and unknown repeat types use 0.
                return 0;
        }
    }

    static String getComplInfoString(Context context, int continuousDays) {
        String msg;
        // Zero or negative counts read as unfinished; 5 gives the completed text followed by " 5"
        // and the days text.
        if (continuousDays <= 0) {
            msg = context.getString(R.string.unfinished);
        } else {
            msg = context.getString(R.string.completed) + " " + continuousDays + context.getString(R.string.days);
        }
        return msg;
    }

    boolean hasArrangements(int depoch) {
        // A plan without a begin date, or a null day number, never falls on any day.
        if (STimestamp.isDepNull(begin) ||
                STimestamp.isDepNull(depoch)) {
            return false;
        }
        // When end is after begin, the day must lie inside [begin, end]. When end equals begin, it
        // only has to be on or after begin. When end is before begin, no range check is made.
        if (end > begin) {
            if (depoch < begin || depoch > end) {
                return false;
            }
        } else if (end == begin) {
            if (depoch < begin) {
                return false;
            }
        }

        switch (repeat) {
            case REPEAT_TYPE_BY_DAY:
                if (repeatVal <= 1) {
                    return true;
                } else if ((depoch - begin) % repeatVal == 0) {
                    return true;
                }
                break;

            case REPEAT_TYPE_BY_WEEK:
                if (STimestamp.isAllWeekdayFlag(repeatVal)) {
                    return true;
                }
                int weekday = STimestamp.getDepochWeekday(depoch);
                return STimestamp.chkWeekdayFlag(repeatVal, weekday);

            case REPEAT_TYPE_BY_MONTH:
                // A negative result means the day is not the same day of the month as begin;
                // otherwise the result is tested against repeatVal.
                int vB = STimestamp.checkSameDayOfMonth(begin, depoch, true);
                if (vB < 0) return false;
                if (repeatVal <= 1) {
                    return true;
                } else if (vB % repeatVal == 0) {
                    return true;
                }
                break;

            case REPEAT_TYPE_BY_YEAR:
                vB = STimestamp.checkSameDateOfYear(begin, depoch);
                if (vB < 0) return false;
                if (repeatVal <= 1) {
                    return true;
                } else if (vB % repeatVal == 0) {
                    return true;
                }
                break;

            default:
                // One-time plans fall only on their begin day.
                return depoch == begin;
        }
        return false;
    }

    private static void log(String log) {
    }

    /**
     * The window is open below and closed above: for remindClock 540, the minutes 536 through 545
     * return true.
     */
    static boolean needToRemind(int nowMinutes, int remindClockMins) {
        return nowMinutes > remindClockMins - QPlan.REMIND_DELTA_MINUTES &&
                nowMinutes <= remindClockMins + QPlan.REMIND_DELTA_MINUTES;
    }
}
