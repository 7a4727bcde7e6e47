/*
 * Represents one task on one day. It holds a plan, the day value `depoch`, a category id, a note,
 * the time it was finished and a check count, and is saved to and read from JSON with Gson. Its
 * status is derived for the task alone and for a whole day's list, where `doneAt` decides finished
 * or not. Lists are sorted by a comparator that reads the static `sDayBegin`, which `sort` sets
 * before it calls `Collections.sort`. Widget rows are filled into `RemoteViews`, and widget
 * snapshots travel as `WidgetData` JSON.
 */
package com.velsadex.todo;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.velsadex.slib.android.SWidgets;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.platform.SRecord;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QTask extends SRecord {
    private final static boolean DEBUG = false;
    private static final String TAG = "QTask";

    /**
     * delayed means unfinished on an earlier day, or today past the remind clock. ongoing means
     * today and not yet late. future means any later day, whether or not it is done. none is
     * produced only by `val2Status`.
     */
    enum Status {
        delayed,
        ongoing,
        done,
        future,
        none,
    }

    QPlan plan;
    /**
     * Compared against the current day value from `STimestamp.getDepoch()`, where a larger value
     * means a later day.
     */
    int depoch = STimestamp.depNull();
    int categoryId = 0;
    String note;
    /**
     * A null timestamp means not finished. Status, sorting, colors and the checkbox image all
     * branch on this field.
     */
    long doneAt = STimestamp.NULL();
    int chkCnt = 0;
    QTask() {
        plan = new QPlan();
        categoryId = 0;
        depoch = STimestamp.depNull();
        note = "";
        doneAt = STimestamp.NULL();
        chkCnt = 0;
    }

    /**
     * categoryId is taken from the source plan's category, not from `tsk.categoryId`, and is 0
     * when the plan or category is null. This is why widget snapshots carry a category id that
     * matches the plan.
     */
    QTask(QTask tsk) {
        super(tsk);
        plan = new QPlan(tsk.plan);
        categoryId = 0;
        if (tsk.plan != null && tsk.plan.category != null) {
            categoryId = tsk.plan.category.id;
        }
        depoch = tsk.depoch;
        note = tsk.note;
        doneAt = tsk.doneAt;
        chkCnt = tsk.chkCnt;
    }

    @Override
    public QTask decode(String data) {
        Gson gson = new Gson();
        return gson.fromJson(data, QTask.class);
    }

    @Override
    public String encode() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    boolean isFinished() {
        return !STimestamp.ISNULL(doneAt);
    }

    /**
     * The finish time wins over the remind clock, and -1 means the task has neither.
     */
    int getClock() {
        if (!STimestamp.ISNULL(doneAt)) {
            return STimestamp.getClock(doneAt);
        }
        if (plan != null && plan.remind) {
            return plan.remindClock;
        }
        return -1;
    }

    /**
     * Sort key in seconds. `remindClock` counts minutes of the day, so a reminder at 510 gives day
     * begin + 30600 (08:30). Unlike `getClock`, the reminder takes priority over `doneAt`. With
     * neither, the key is 23:59:59, so those tasks come after timed ones.
     */
    private long getEpoch(long curDayBegin) {
        if (plan != null && plan.remind) {
            long tm = curDayBegin + plan.remindClock * 60L;
            log("getEpochaa -> remindClock: " + tm);
            return tm;
        }
        if (!STimestamp.ISNULL(doneAt)) {
            long tm = doneAt;
            log("getEpochaa -> doneAt: " + tm);
            return tm;
        }
        // last second of the day
        long tm = curDayBegin + 86399L;
        log("getEpochaa -> no remind: " + tm);
        return tm;
    }

    /**
     * Same priority as `getEpoch`. Returns an empty string when there is no reminder and the task
     * is not done.
     */
    String getClockString() {
        if (plan != null && plan.remind) {
            return STimestamp.getClockString(plan.remindClock, false);
        }
        if (!STimestamp.ISNULL(doneAt)) {
            return STimestamp.getClockString(STimestamp.getClock(doneAt), false);
        }
        return "";
    }

    /**
     * A null `curDep` means today. Future is checked before done, so a finished task on a later
     * day still reports future. Today, with `remindClock` 540 and the current clock at 600, the
     * result is delayed. Without a reminder it stays ongoing all day.
     */
    Status getStatus(int curDep) {
        if (STimestamp.isDepNull(curDep)) {
            curDep = STimestamp.getDepoch();
        }

        if (depoch > curDep) {
            return Status.future;
        }

        if (!STimestamp.ISNULL(doneAt)) {
            return Status.done;
        }

        if (depoch == curDep) {
            if (plan != null && plan.remind && STimestamp.getClock(STimestamp.getCurEpoch()) > plan.remindClock) {
                return Status.delayed;
            } else {
                return Status.ongoing;
            }
        } else {
            return Status.delayed;
        }
    }

    /**
     * delayed maps to `DAY_STATUS_NONE`, meaning nothing done. `val2Status` is the inverse, and
     * `DAY_STATUS_EMPTY` or unknown codes become none.
     */
    static int status2Value(Status status) {
        int val;
        switch (status) {
            default:
            case none: val = 0; break;
            case delayed: val = DAY_STATUS_NONE; break;
            case ongoing: val = DAY_STATUS_PARTIAL; break;
            case done: val = DAY_STATUS_ALL_DONE; break;
            case future: val = DAY_STATUS_FUTURE; break;
        }
        return val;
    }

    static Status val2Status(int val) {
        Status status;
        switch (val) {
            default:
            case DAY_STATUS_NA: status = QTask.Status.none; break;
            case DAY_STATUS_NONE: status = QTask.Status.delayed; break;
            case DAY_STATUS_PARTIAL: status = QTask.Status.ongoing; break;
            case DAY_STATUS_ALL_DONE: status = QTask.Status.done; break;
            case DAY_STATUS_FUTURE: status = Status.future; break;
        }
        return status;
    }

    static final int DAY_STATUS_NA = 0;
    static final int DAY_STATUS_NONE = 1;
    static final int DAY_STATUS_PARTIAL = 2;
    static final int DAY_STATUS_ALL_DONE = 3;
    static final int DAY_STATUS_FUTURE = 4;
    /**
     * `DAY_STATUS_EMPTY` has no matching `Status`, so `val2Status` turns it into none.
     */
    static final int DAY_STATUS_EMPTY = 5;
    /**
     * Future is judged only from the first task's day, so the list is expected to hold a single
     * day. For example, [done, unfinished] gives `PARTIAL`, all unfinished gives `NONE`, and a
     * list with only null entries after a non-null head cannot occur, but all nulls past the first
     * would give `EMPTY`.
     */
    static int getDayStatus(List<QTask> tsks, int curDep) {
        if (tsks == null) {
            return DAY_STATUS_NA;
        }

        if (tsks.size() <= 0 || tsks.get(0) == null) {
            return DAY_STATUS_EMPTY;
        }

        if (STimestamp.isDepNull(curDep)) {
            curDep = STimestamp.getDepoch();
        }

        if (tsks.get(0).depoch > curDep) {
            return DAY_STATUS_FUTURE;
        }

        boolean hasOngoing = false, hasDone = false;
        for (QTask tsk : tsks) {
            if (tsk == null) {
                continue;
            }

            if (STimestamp.ISNULL(tsk.doneAt)) {
                hasOngoing = true;
            } else {
                hasDone = true;
            }

            // Once both kinds are seen the answer cannot change, so the scan stops early.
            if (hasOngoing && hasDone) {
                break;
            }
        }
        int status;
        if (hasOngoing && hasDone) {
            status = DAY_STATUS_PARTIAL;
        } else if (hasDone) {
            status = DAY_STATUS_ALL_DONE;
        } else if (hasOngoing) {
            status = DAY_STATUS_NONE;
        } else {
            status = DAY_STATUS_EMPTY;
        }
        return status;
    }

    /**
     * Delegates to `compare`, which reads `sDayBegin`, so results only make sense after `sort` has
     * set it for the list's day.
     */
    public static class SComparator implements Comparator<QTask> {
        @Override
        public int compare(QTask tsk1, QTask tsk2) {
            return QTask.compare(tsk1, tsk2);
        }
    }

    /**
     * Shared by all comparisons and stays null until the first `sort` call. It holds the day begin
     * of the most recently sorted list.
     */
    private static long sDayBegin = STimestamp.NULL();
    /**
     * Null tasks go last, then unfinished tasks come before finished ones, then tasks are ordered
     * by `getEpoch`. Two unfinished tasks, one reminding at 08:00 and one without a reminder
     * (23:59:59), keep that order. A finished task with a reminder sorts by its reminder time, not
     * its `doneAt`.
     */
    private static int compare(QTask tsk1, QTask tsk2) {
        if (tsk1 == null && tsk2 == null) {
            return 0;
        }
        if (tsk1 == null) {
            return 1;
        }
        if (tsk2 == null) {
            return -1;
        }

        // finished tasks go after unfinished ones
        boolean tsk1Done = !STimestamp.ISNULL(tsk1.doneAt);
        boolean tsk2Done = !STimestamp.ISNULL(tsk2.doneAt);
        if (tsk1Done && !tsk2Done) {
            return 1;
        }
        if (!tsk1Done && tsk2Done) {
            return -1;
        }

        long tsk1Tm = tsk1.getEpoch(sDayBegin);
        long tsk2Tm = tsk2.getEpoch(sDayBegin);
        boolean tsk1Null = STimestamp.ISNULL(tsk1Tm);
        boolean tsk2Null = STimestamp.ISNULL(tsk2Tm);
        if (tsk1Null && tsk2Null) {
            return 0;
        } else if (tsk1Null) {
            return 1;
        } else if (tsk2Null) {
            return -1;
        }
        return Long.compare(tsk1Tm, tsk2Tm);
    }

    static void sort(List<QTask> tsks) {
        if (tsks == null) {
            return;
        }

        if (tsks.size() > 0) {
            // Must run before sorting because the comparator reads this static.
            sDayBegin = STimestamp.getDayBeginEpoch(tsks.get(0).depoch);
            Collections.sort(tsks, new SComparator());
        }
    }

    /**
     * Widget payload. The list overload of `getWidgetJson` fills `tsks`, and the error overload
     * fills `err`.
     */
    static class WidgetData {
        int depoch = STimestamp.depNull();
        long timestamp = STimestamp.NULL();
        QTask[] tsks;
        String err;
    }

    /**
     * Each task is copied through the copy constructor, so `categoryId` follows the plan's
     * category. A null list gives null instead of JSON.
     */
    static String getWidgetJson(int depoch, long timestamp, List<QTask> tsks) {
        if (tsks == null) {
            return null;
        }

        WidgetData wd = new WidgetData();
        wd.depoch = depoch;
        wd.timestamp = timestamp;
        wd.tsks = new QTask[tsks.size()];
        for (int i = 0; i < tsks.size(); i++) {
            QTask tsk = tsks.get(i);
            wd.tsks[i] = new QTask(tsk);
        }
        Gson gson = new Gson();
        return gson.toJson(wd);
    }

    /**
     * Returns null for a null or empty error. Otherwise the JSON carries no tasks.
     */
    static String getWidgetJson(int depoch, long timestamp, String err) {
        if (err == null || err.isEmpty()) {
            return null;
        }

        WidgetData wd = new WidgetData();
        wd.depoch = depoch;
        wd.timestamp = timestamp;
        wd.err = err;
        Gson gson = new Gson();
        return gson.toJson(wd);
    }

    static WidgetData getWidgetData(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, WidgetData.class);
    }

    /**
     * Does nothing unless context, views and element ids are all given. The in and out markers
     * show only for tasks that `ChkBtnController` reports as delayed, and a finished task gets
     * background 0 instead of its plan color.
     */
    void updateWidgetDisplay(Context context, int layout, int appWidgetId, RemoteViews views, WidgetConfigures.TaskBarElements taskBarElements, boolean isWidget) {
        if (context == null || views == null || taskBarElements == null) {
            return;
        }
        boolean isDelayed = ChkBtnController.isTaskDelayed(this);
        if (isDelayed) {
            views.setViewVisibility(taskBarElements.in, View.VISIBLE);
            views.setViewVisibility(taskBarElements.out, View.VISIBLE);
        } else {
            views.setViewVisibility(taskBarElements.in, View.INVISIBLE);
            views.setViewVisibility(taskBarElements.out, View.INVISIBLE);
        }
        int background = 0;
        if (plan != null && STimestamp.ISNULL(doneAt)) {
            background = plan.bg;
        }
        Bg.setBackground(views, taskBarElements.bg, background);

        int chkRes = STimestamp.ISNULL(doneAt) ? R.drawable.img_task_chkbox : R.drawable.img_task_done_g;
        views.setImageViewResource(taskBarElements.done, chkRes);
        // The widget's checkbox intent carries this task's id. The home variant passes zeros.
        if (isWidget) {
            SWidgets.setupClickPendingIntent(context, layout, appWidgetId, views, taskBarElements.done, this.id);
        } else {
            SWidgets.setupHomeClickPendingIntent(context, views, taskBarElements.done, 0, 0);
        }

        int mainColor;
        int valColor;
        int tagColor;
        int valBgRes;
        // Finished tasks use dim colors. Unfinished ones use the normal colors on a plan
        // background and the default colors when `plan.bg` is 0.
        if (!STimestamp.ISNULL(doneAt)) {
            mainColor = ContextCompat.getColor(context, R.color.colorItemMainDimText);
            valColor = ContextCompat.getColor(context, R.color.colorItemDescDimText);
            tagColor = ContextCompat.getColor(context, R.color.colorItemTagDimText);
            valBgRes = R.drawable.xml_tag_bg_dim;
        } else {
            valBgRes = R.drawable.xml_tag_bg;
            if (plan != null && plan.bg != 0) {
                mainColor = ContextCompat.getColor(context, R.color.colorItemMainText);
                valColor = ContextCompat.getColor(context, R.color.colorItemDescText);
                tagColor = ContextCompat.getColor(context, R.color.colorItemTagText);
            } else {
                mainColor = ContextCompat.getColor(context, R.color.colorItemMainDefText);
                valColor = ContextCompat.getColor(context, R.color.colorItemDescDefText);
                tagColor = ContextCompat.getColor(context, R.color.colorItemTagDefText);
            }
        }

        views.setTextColor(taskBarElements.title, mainColor);
        String str = plan != null ? plan.title : "";
        views.setTextViewText(taskBarElements.title, str);
        views.setTextColor(taskBarElements.time, mainColor);
        str = getClockString();
        views.setTextViewText(taskBarElements.time, str);
        views.setTextColor(taskBarElements.cat, tagColor);
        views.setImageViewResource(taskBarElements.tag, valBgRes);
        str = "";
        if (plan != null && plan.category != null) {
            str = plan.category.getName();
        }
        // An empty category name, or no category at all, shows the default label.
        if (str.isEmpty()) {
            str = context.getString(R.string.slib_default);
        }
        views.setTextViewText(taskBarElements.cat, str);
        views.setTextColor(taskBarElements.note, valColor);
        str =  plan != null ? plan.note : "";
        views.setTextViewText(taskBarElements.note, str);
        // The repeat icon is shown for every repeat type except one-time.
        if (plan != null && plan.repeat != QPlan.REPEAT_TYPE_ONE_TIME) {
            views.setViewVisibility(taskBarElements.rpt, View.VISIBLE);
        } else {
            views.setViewVisibility(taskBarElements.rpt, View.INVISIBLE);
        }
    }

    private static void log(String msg) {
        // Logging is compiled away in practice because `DEBUG` is a false constant.
        if (!DEBUG) {
            return;
        }
        Log.d(TAG, "slflog " + msg);
    }
}
