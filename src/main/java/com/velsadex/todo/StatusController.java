/*
 * Caches a per-day status number for day numbers in two sparse maps: one across all plans, and one
 * for the plan given to setPlan. A lookup that finds 0 loads statuses for a 31-day span starting
 * at the requested day, through DataController.getDayTaskLists and QTask.getDayStatus, then reads
 * the map again. invalidate drops one day from both maps, and setPlan clears the plan map. A
 * single shared instance is created lazily by getInstance.
 */
package com.velsadex.todo;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.velsadex.slib.utils.SDateTime;

import java.util.List;

class StatusController {
    private static final String TAG = "StatusController";
    private static final boolean DEBUG = false;

    /**
     * Number of days, starting at the requested day, filled in by each cache miss.
     */
    private static final int PRELOAD_UPDATE_SPAN = 31;

    private static StatusController sInstance;

    /**
     * Statuses computed with a null plan, which is what load and getDayStatus pass.
     */
    private final SparseIntArray mDayStatusList = new SparseIntArray();
    private final SparseIntArray mPlanDayStatusList = new SparseIntArray();
    private QPlan mPlan;

    private StatusController() {
    }

    public static StatusController getInstance() {
        if (sInstance == null) sInstance = new StatusController();
        return sInstance;
    }

    private void update(Context context, int today, QPlan plan, int beginDepoch, SparseIntArray statusList) {
        if (context == null) return;
        DataController dataController = DataController.getInstance(context);
        update(dataController, today, plan, beginDepoch, statusList);
    }

    private void update(DataController dataController, int today, QPlan plan, int beginDepoch, SparseIntArray statusList) {
        log("update: called");
        if (dataController == null) return;
        // Days whose task list is null are skipped, so they stay uncached and are looked up again
        // on the next get.
        SparseArray<List<QTask>> taskLists = dataController.getDayTaskLists(plan, beginDepoch, PRELOAD_UPDATE_SPAN);
        for (int i = 0; i < taskLists.size(); ++i) {
            int depoch = taskLists.keyAt(i);
            List<QTask> tasks = taskLists.valueAt(i);
            if (tasks == null) continue;
            statusList.put(depoch, QTask.getDayStatus(tasks, today));
        }
    }

    private int get(Context context, SparseIntArray statusList, int depoch, QPlan plan) {
        if (statusList == null) return 0;
        // SparseIntArray returns 0 for an absent key, so 0 is treated as not cached; a day whose
        // computed status is 0 also triggers a reload on every call.
        int status = statusList.get(depoch);
        log("get: status=" + status + " for depoch=" + depoch);
        if (status > 0) return status;

        if (context == null) return 0;
        // Misses are computed against the real current day, not against the requested day.
        update(context, SDateTime.getDepoch(0), plan, depoch, statusList);

        status = statusList.get(depoch);
        log("get: status(after updating)=" + status);
        return status;
    }

    public void load(DataController dataController, int depoch) {
        log("load: preload status list for depoch=" + depoch);
        // Preloading passes the requested day itself as today when computing each status.
        update(dataController, depoch, null, depoch, mDayStatusList);
    }

    public int getDayStatus(Context context, int depoch) {
        log("getDayStatus: try to get status for depoch=" + depoch);
        return get(context, mDayStatusList, depoch, null);
    }

    public void invalidate(int depoch) {
        log("invalidate: try to invalidate for depoch=" + depoch);
        mDayStatusList.delete(depoch);
        mPlanDayStatusList.delete(depoch);
    }

    public void setPlan(QPlan plan) {
        mPlan = plan;
        // Statuses depend on the plan, so the plan map is cleared whenever the plan changes.
        mPlanDayStatusList.clear();
    }

    public boolean planIsArchived() {
        return mPlan != null ? mPlan.archived : false;
    }

    public int getPlanDayStatus(Context context, int depoch) {
        log("getPlanDayStatus: try to get status for depoch=" + depoch);
        return get(context, mPlanDayStatusList, depoch, mPlan);
    }

    private static void log(String msg) {
    }
}
