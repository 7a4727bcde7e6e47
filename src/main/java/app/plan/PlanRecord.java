/*
 * Plan data object holding a plan's title, category, period, repeat rule, note and reminder
 * settings. Static helpers handle the seven-bit weekday mask and turn a repeat mode and interval
 * into a label. occursOn decides whether the plan falls on a given day from the period bounds and
 * repeatMode, which the save path in EditPlanClickListener uses to create and prune day records.
 * isRepeatPending chooses between the controller's finished and active maps.
 */
package app.plan;

import android.content.Context;

import com.velsadex.slib.platform.SRecord;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.todo.R;

public final class PlanRecord extends SRecord {
    /**
     * Indexed by repeatMode: 0 one time, 1 daily, 2 weekly, 3 monthly, 4 yearly.
     */
    public static final int[] repeatLabels = {
            R.string.one_time, R.string.by_day, R.string.by_week, R.string.by_month, R.string.by_year
    };

    public boolean archived;

    public int type;

    public String title;

    public CategoryRecord category;

    /**
     * startEpoch and endEpoch are day values; an end not after the start means the period has no
     * separate end day.
     */
    public int startEpoch;

    public int endEpoch;

    public int repeatMode;

    /**
     * For modes 1, 3 and 4 a step count where 1 or less means every occurrence; for mode 2 a
     * weekday bit mask, 0x7f being all seven days.
     */
    public int repeatInterval;

    public String note;

    public boolean reminderEnabled;

    /**
     * Time of day as hour times 60 plus minute.
     */
    public int timeMinutes;

    public int toneIndex;

    public boolean allDay;

    public String getPeriodText(Context context) {
        if (endEpoch <= startEpoch)
            return getDepochString(context, startEpoch, true);
        return getYYDepochString(startEpoch) + " " + context.getString(R.string.date_to) + " " + getYYDepochString(endEpoch);
    }

    public static boolean isWeekdaySelected(int mask, int weekday) {
        if (weekday < 0 || weekday > 6)
            return false;
        // Masking with 0x7f ignores bits above the seventh, e.g. mask 0b0000101 selects weekdays 0
        // and 2.
        return (mask & 0x7f & (1 << weekday)) != 0;
    }

    public static String describeRepeat(Context context, int mode, int interval) {
        if (context == null)
            return "";
        // Mode 0 and any out-of-range mode fall back to the one-time label.
        if (mode <= 0 || mode >= repeatLabels.length)
            return context.getString(repeatLabels[0]);

        String detail = "";
        String pattern;
        switch (mode) {
            case 1:
                if (interval > 1) {
                    detail = "" + interval;
                    pattern = context.getString(R.string.every_x_days);
                } else {
                    pattern = context.getString(R.string.everyday);
                }
                break;
            case 2:
                if (interval == 0x7f) {
                    detail = context.getString(R.string.everyday);
                } else {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < 7; i ++) {
                        if (isWeekdaySelected(interval, i)) {
                            if (sb.length() > 0)
                                sb.append(",");
                            sb.append(context.getString(SDateTime.getWeekdayNameResId(i)));
                        }
                    }
                    detail = sb.toString();
                }
                pattern = context.getString(R.string.weekly_x);
                break;
            case 3:
                if (interval > 1) {
                    detail = "" + interval;
                    pattern = context.getString(R.string.every_x_months);
                } else {
                    pattern = context.getString(R.string.every_month);
                }
                break;
            case 4:
                if (interval > 1) {
                    detail = "" + interval;
                    pattern = context.getString(R.string.every_x_years);
                } else {
                    pattern = context.getString(R.string.every_year);
                }
                break;
            default:
                return context.getString(repeatLabels[0]);
        }

        // The pattern's X placeholder takes the detail, e.g. every_x_days with interval 3 gets 3;
        // with no detail the pattern is returned unchanged.
        return detail.isEmpty() ? pattern : pattern.replace("X", detail);
    }

    /**
     * Flips one weekday bit but never clears the last one: toggling weekday 2 in mask 0b0000100
     * would give 0, so 4 comes back unchanged.
     */
    public static int toggleWeekday(int mask, int weekday) {
        int original = mask & 0x7f;
        if (weekday < 0 || weekday > 6)
            return original;
        int next;
        int bit = 1 << weekday;
        if ((original & bit) == 0)
            next = original | bit;
        else
            next = original & ~bit;
        return next == 0 ? original : next;
    }

    public PlanRecord() {
        archived = false;
        type = 0;
        title = "";
        category = new CategoryRecord();
        startEpoch = 0;
        endEpoch = 0;
        repeatMode = 0;
        repeatInterval = 0;
        note = "";
        reminderEnabled = true;
        timeMinutes = 0;
        toneIndex = 0;
        allDay = false;
    }

    public PlanRecord(PlanRecord A) {
        super(A);
        archived = A.archived;
        type = A.type;
        title = A.title;
        // The category is rebuilt through its copy constructor rather than shared with A.
        category = new CategoryRecord(A.category);
        startEpoch = A.startEpoch;
        endEpoch = A.endEpoch;
        repeatMode = A.repeatMode;
        repeatInterval = A.repeatInterval;
        note = A.note;
        reminderEnabled = A.reminderEnabled;
        timeMinutes = A.timeMinutes;
        toneIndex = A.toneIndex;
        allDay = A.allDay;
    }

    public void copyFrom(PlanRecord A) {
        if (A == null)
            return;

        // A null source leaves this record untouched; otherwise the inherited copy runs before the
        // plan's own fields.
        copy(A);

        archived = A.archived;
        type = A.type;
        title = A.title;
        category = new CategoryRecord(A.category);
        startEpoch = A.startEpoch;
        endEpoch = A.endEpoch;
        repeatMode = A.repeatMode;
        repeatInterval = A.repeatInterval;
        note = A.note;
        reminderEnabled = A.reminderEnabled;
        timeMinutes = A.timeMinutes;
        toneIndex = A.toneIndex;
        allDay = A.allDay;
    }

    public boolean occursOn(int epoch) {
        // A real range rejects days outside it; an end equal to the start only rejects earlier
        // days, and an end before the start skips the bound check.
        if (endEpoch > startEpoch && (epoch < startEpoch || epoch > endEpoch))
            return false;
        if (endEpoch == startEpoch && epoch < startEpoch)
            return false;

        switch (repeatMode) {
            case 1:
                if (repeatInterval <= 1)
                    return true;
                // Counts days from the start, e.g. start 100 with interval 3 matches 103 and 106
                // but not 104.
                return ((epoch - startEpoch) % repeatInterval) == 0;
            case 2:
                if (repeatInterval == 0x7f)
                    return true;
                int weekday = SDateTime.getDepochWeekday(epoch);
                return isWeekdaySelected(repeatInterval, weekday);
            case 3:
                //每月几号
                int smb, seb, dmb, deb;//开始和目标日的beginning，ending
                int startDay, endDay;
                startDay = SDateTime.getDayBeginEpoch(startEpoch);
                smb = SDateTime.getDepoch(SDateTime.getMonthBegin(startDay));
                seb = SDateTime.getDepoch(SDateTime.getMonthEnd(startDay));

                endDay = SDateTime.getDayBeginEpoch(epoch);
                dmb = SDateTime.getDepoch(SDateTime.getMonthBegin(endDay));
                deb = SDateTime.getDepoch(SDateTime.getMonthEnd(endDay));

                boolean pass = false;
                // The day matches when it has the same offset from its month's first day as the
                // start, or when both are their month's last day, e.g. a start on the 31st matches
                // the last day of a 30-day month.
                if (startEpoch - smb == epoch - dmb)
                    pass = true;
                else if (startEpoch == seb && epoch == deb)
                    pass = true;

                if (!pass)
                    return false;

                if (repeatInterval <= 1)
                    return true;

                // Whole calendar months from the start's month to the day's month.
                int[] sYmd = SDateTime.getYmdNums(startEpoch), dYmd = SDateTime.getYmdNums(epoch);
                // E.g. a start in January and a day in April of the same year give 3 months,
                // matching interval 3 but not 2.
                return ((dYmd[0] - sYmd[0]) * 12 + dYmd[1] - sYmd[1]) % repeatInterval == 0;
            case 4:
                if (SDateTime.getDayOfMonth(startEpoch) != SDateTime.getDayOfMonth(epoch))
                    return false;

                int startDoy = SDateTime.getDayOfYear(startEpoch);
                int epochDoy = SDateTime.getDayOfYear(epoch);

                // Day of month must already be equal. The day of year may be equal or one apart,
                // as happens for dates after February when one of the two years is a leap year.
                if (startDoy != epochDoy && epochDoy != startDoy + 1 && epochDoy != startDoy - 1)
                    return false;

                if (repeatInterval <= 1)
                    return true;

                // Years are counted as elapsed days over 365, rounded to nearest: 730 days give 2,
                // and 1096 days give 3.
                return (int) ((epoch - startEpoch) / 365.0F + 0.5F) % repeatInterval == 0;
            default:
                return epoch == startEpoch;
        }
    }

    public boolean isRepeatPending(int today, int doneAt) {
        // A one-time plan counts once it has been done at least once.
        if (repeatMode == 0)
            return doneAt > 0;

        // A repeating plan needs a real range that ended before today, or one that ends today with
        // at least one completion.
        return startEpoch < endEpoch && (endEpoch < today || (endEpoch == today && doneAt > 0));
    }

    @Override
    public String encode() {
        j4.n gson = new j4.n();
        return gson.e(this);
    }

    @Override
    public SRecord decode(String json) {
        j4.n gson = new j4.n();
        return (PlanRecord) gson.b(PlanRecord.class, json);
    }
}
