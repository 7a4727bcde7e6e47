/*
 * Shows a shareable summary of one plan: its title, schedule, reminder clock, a status badge,
 * completion statistics and a month calendar limited to the plan's date range. load reads the plan
 * id from the intent, queries the plan, prepares status data, then fetches the plan's task briefs
 * before setting up the calendar and reporting the load as done. update fills the text and stat
 * views from mPlan and mTaskBriefs, which stay null until those queries return, so every updater
 * checks them first. The previous and next buttons page the calendar, whose page handler refreshes
 * the month header, and the buttons are hidden while a share image is prepared.
 */
package com.velsadex.todo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SShareActivityBase;
import com.velsadex.slib.calendar.SCalendarView;
import com.velsadex.slib.calendar.SStatusController;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.widget.chart.SPercentView;

public class ViewShareActivity extends SShareActivityBase {
    private final static boolean DEBUG = false;
    private final static String TAG = "ViewShareActivity";

    private final static String EXTRA_PLAN_ID = "EXTRA_PLAN_ID";

    /**
     * Static, so it is shared by every instance; onCreate refreshes it, and it is the reference
     * day for the status badge and for where the calendar opens.
     */
    private static int sToday = STimestamp.depNull();
    private QPlan mPlan;
    private SparseArray<QTask> mTaskBriefs;
    /**
     * All depoch fields start as depNull, meaning unset; mMaxDepoch stays depNull for plans with
     * no usable end.
     */
    private int mMinDepoch = STimestamp.depNull();
    private int mMaxDepoch = STimestamp.depNull();
    private int mCurDepoch = STimestamp.depNull();
    private int mMonthBeginDepoch = STimestamp.depNull();

    @Override
    protected int getLayoutRes() {
        return R.layout.lay_view_share;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sToday = STimestamp.getDepoch();
    }

    @Override
    protected void load(LoadCallback callback) {
        // Listeners are wired before any data arrives, so a page change before the plan loads only
        // updates the header.
        init();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int id = extras.getInt(EXTRA_PLAN_ID, 0);
            // A missing extra reads as 0, so only a positive id triggers the query.
            if (id > 0) {
                DataController.major(this).queryPlan(id, plan -> {
                    // An unknown plan closes the screen, and the load callback is never called.
                    if (plan == null) {
                        finish();
                        return;
                    }
                    mPlan = plan;
                    // The steps are nested so that the briefs are queried only after the plan is
                    // set and status is prepared, and loadDone fires only after the calendar is
                    // set up.
                    SStatusController.major().prepare(mPlan.id, mCurDepoch, () -> {
                        DataController.major(this).queryPlanTaskBriefs(mPlan, taskBriefs -> {
                            mTaskBriefs = taskBriefs;
                            setupCalendar();
                            if (callback != null)
                                callback.loadDone();
                        });
                    });
                });
                // Returning here skips the base load; the asynchronous chain above calls the
                // callback instead.
                return;
            }
        }
        // With no extras or no positive id, loading falls back to the base class.
        super.load(callback);
    }

    private void init() {
        ReviewCalendar calV = findViewById(R.id.rcv_vws_cal);
        calV.setEventHandler(new SCalendarView.EventHandler() {
            @Override
            public void onPageChanged(int monthBeginDepoch) {
                log("onPageChanged " + monthBeginDepoch);
                mMonthBeginDepoch = monthBeginDepoch;
                updateCalHeader();
                // Status for the newly shown month is checked only once a plan is known.
                if (mPlan != null)
                    SStatusController.major().check(mPlan.id, mMonthBeginDepoch, null);
            }

            @Override
            public boolean onSelected(int depoch, int row, int column) {
                log("onSelected " + depoch);
                // Every selection is accepted; apart from logging it has no effect here.
                return true;
            }

            @Override
            public void onBlankClicked() {
                log("onBlankClicked");
            }

            @Override
            public void onScrollStatusChanged(boolean scrolling) {
                log("onScrollStatusChanged " + scrolling);
            }
        });

        findViewById(R.id.sib_vws_prev).setOnClickListener((v) -> {
            calV.prevMonth();
        });

        findViewById(R.id.sib_vws_next).setOnClickListener((v) -> {
            calV.nextMonth();
        });
    }

    private void setupCalendar() {
        if (mPlan == null)
            return;

        // The range is computed first so the starting day below can be clamped to it.
        updateRange();
        ReviewCalendar calV = findViewById(R.id.rcv_vws_cal);
        calV.setPlan(mPlan);
        calV.setDepochRange(mMinDepoch,mMaxDepoch);
        // The calendar opens on today, clamped into the plan's range. For example, with begin 500
        // and today 480 it opens on 500; with end 520 and today 530 it opens on 520. A depNull
        // bound skips its clamp.
        mCurDepoch = sToday;
        if (!STimestamp.isDepNull(mMinDepoch) && mCurDepoch < mMinDepoch)
            mCurDepoch = mMinDepoch;
        if (!STimestamp.isDepNull(mMaxDepoch) && mCurDepoch > mMaxDepoch)
            mCurDepoch = mMaxDepoch;
        mMonthBeginDepoch = STimestamp.getMonthBeginDepoch(mCurDepoch);
        calV.scrollTo(mCurDepoch);
    }

    private void updateRange() {
        if (mPlan != null) {
            mMinDepoch = mPlan.begin;
            mMaxDepoch = STimestamp.depNull();
            // An end at or before the begin counts as no upper limit. For example, begin 100 and
            // end 100 leave mMaxDepoch as depNull.
            if (mPlan.end > mPlan.begin)
                mMaxDepoch = mPlan.end;
        }
    }

    @Override
    protected void update(UpdateCallback callback) {
        // Before loading completes, mPlan is null and only the base update runs.
        if (mPlan != null) {
            updatePlanInfo();
            updateStat();
        }
        super.update(callback);
    }

    private void updatePlanInfo() {
        if (mPlan != null) {
            TextView clockV = findViewById(R.id.tv_vws_clock);
            TextView nameV = findViewById(R.id.tv_vws_name);
            nameV.setText(mPlan.title);
            TextView scheduleV = findViewById(R.id.tv_vws_schedule);
            // One-time plans show their dates, and repeating plans show their repeat description.
            if (mPlan.repeat == QPlan.REPEAT_TYPE_ONE_TIME)
                scheduleV.setText(mPlan.getDatesString(this));
            else
                scheduleV.setText(mPlan.getRepeatString(this));

            if (mPlan.remind) {
                clockV.setVisibility(View.VISIBLE);
                clockV.setText(STimestamp.getClockString(mPlan.remindClock));
            } else
                clockV.setVisibility(View.GONE);

            // The badge needs the briefs, but the name, schedule and clock are already filled in
            // without them.
            if (mTaskBriefs == null)
                return;

            // A resource id of 0 means no status, and the badge is then hidden.
            int statusResId = 0;
            int bgResId = 0;

            int total = mTaskBriefs.size();
            // Archiving overrides every date-based status.
            if (mPlan.archived) {
                statusResId = R.string.archived;
                bgResId = R.drawable.xml_st_archived_bg;
            } else {
                boolean hasStatus = true;
                if (STimestamp.isDepNull(total) && sToday <= mPlan.begin)
                    hasStatus = false;
                if (mPlan.repeat == QPlan.REPEAT_TYPE_ONE_TIME) {
                    // No brief yet (the plan begins later) gives null, as valueAt did before
                    // Android 10; from then on it throws.
                    QTask task = (total > 0) ? mTaskBriefs.valueAt(0) : null;
                    // A one-time plan counts as completed only when today has reached its begin
                    // and its first brief is finished.
                    if (sToday >= mPlan.begin && task != null && task.isFinished()) {
                        bgResId = R.drawable.xml_st_finished_bg;
                        statusResId = R.string.completed;
                    }
                    else {
                        if (hasStatus) {
                            statusResId = R.string.unfinished;
                            bgResId = R.drawable.xml_st_unfinished_bg;
                        }
                    }
                } else {
                    // Briefs are looked up by depoch key, so this finds today's task, or null if
                    // there is none.
                    QTask task = mTaskBriefs.get(sToday);
                    // The plan stays in progress while it has no end, while today is before the
                    // end, or on the end day until today's task is finished. For example, with end
                    // 200, today 200 and today's task finished, it shows as completed.
                    if (mPlan.end <= mPlan.begin ||
                            (sToday < mPlan.end || (sToday == mPlan.end && (task == null || !task.isFinished())))) {
                        if (hasStatus) {
                            statusResId = R.string.in_progress;
                            bgResId = R.drawable.xml_st_in_progress_bg;
                        }
                    } else {
                        statusResId = R.string.completed;
                        bgResId = R.drawable.xml_st_finished_bg;
                    }
                }
            }
            TextView statusV = findViewById(R.id.tv_vws_status);
            if (bgResId == 0) {
                statusV.setVisibility(View.INVISIBLE);
            } else {
                statusV.setVisibility(View.VISIBLE);
                statusV.setText(getString(statusResId));
                statusV.setBackgroundResource(bgResId);
                // The clock badge takes the same background as the status badge.
                clockV.setBackgroundResource(bgResId);
            }
        }
    }

    private void updateStat() {
        if (mPlan != null && mTaskBriefs != null) {
            int total = mTaskBriefs.size();
            int finished = 0;
            int completeRate = 0;
            // This guard avoids division by zero, so with no briefs the rate is 0.
            if (total > 0) {
                for (int i = 0; i < total; i ++) {
                    if (mTaskBriefs.valueAt(i).isFinished())
                        finished ++;
                }
                // Integer division truncates, so 2 finished out of 3 gives 66.
                completeRate = finished * 100 / total;
            }
            TextView totalV = findViewById(R.id.tv_vws_total);
            totalV.setText("" + total);
            TextView finishedV = findViewById(R.id.tv_vws_finished);
            finishedV.setText("" + finished);
            TextView unfinishedV = findViewById(R.id.tv_vws_unfinished);
            unfinishedV.setText("" + (total - finished));
            SPercentView completeRateV = findViewById(R.id.spv_vws_complet_rate);
            completeRateV.setLabel("");
            completeRateV.setPercent(completeRate);
        }
    }

    private void updateCalHeader() {
        String dateStr = STimestamp.getDepYearMonthString(mMonthBeginDepoch, false);
        TextView ymV = findViewById(R.id.tv_vws_ym);
        ymV.setText(dateStr);
    }

    @Override
    protected void updateInfo(UpdateInfoCallback callback) {
        DataController.major(this).getWithYouDays(withYouDays -> {
            String info;
            // For one day or fewer, the logo text is shown instead of a day count.
            if (withYouDays <= 1)
                info = getString(R.string.text_logo);
            else {
                // The "XX" placeholder is replaced by the number of days.
                info = getString(R.string.slib_with_you_info).replace("XX", "" + withYouDays);
            }
            if (callback != null)
                callback.doUpdate(info);
        });
    }

    @Override
    protected void hideBeforeShare() {
        findViewById(R.id.sib_vws_prev).setVisibility(View.INVISIBLE);
        findViewById(R.id.sib_vws_next).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showAfterShare() {
        findViewById(R.id.sib_vws_prev).setVisibility(View.VISIBLE);
        findViewById(R.id.sib_vws_next).setVisibility(View.VISIBLE);
    }

    /**
     * The plan id passed here is the extra that load reads back.
     */
    public static void startActivity(SActivityBase activity, int id) {
        Intent intent = new Intent(activity, ViewShareActivity.class);
        intent.putExtra(EXTRA_PLAN_ID, id);
        startActivityForResult(activity, intent);
    }

    private static void log(String s) {
        if (DEBUG)
            Log.d(TAG, s);
    }
}
