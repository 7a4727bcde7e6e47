/*
 * Shows one plan's detail screen: the plan id comes from the launching intent, then the plan, its
 * status data and its task briefs load through nested callbacks before the calendar, header
 * status, statistics and selected-day card are filled in. Until those loads finish, mPlan and
 * mTaskBriefs are null, so most methods return early or skip work when they are null. Calendar
 * events update mMonthBeginDepoch and mSelTask, which drive the month header, the selected-date
 * row and the card. Toggling done on the card reloads the briefs and refreshes the calendar,
 * selection row, header and statistics.
 */
package com.velsadex.todo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.calendar.SCalendarView;
import com.velsadex.slib.calendar.SStatusController;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.widget.STextView;
import com.velsadex.slib.widget.chart.SPercentView;

public class ViewActivity extends SActivityBase {
    private static final String TAG = "ViewActivity";
    private static final boolean DEBUG = false;

    /**
     * Static, so every instance shares it; onCreate refreshes it before any load callback compares
     * depochs against it.
     */
    private static int sToday = STimestamp.depNull();
    private static final String EXTRA_PLAN_ID = "EXTRA_PLAN_ID";

    private QPlan mPlan;

    /**
     * Keyed by depoch; get returns null for a depoch with no brief, which onSelected and the
     * repeat-mode status check both rely on.
     */
    private SparseArray<QTask> mTaskBriefs;
    private QTask mSelTask;

    /**
     * A depNull bound means no limit on that side; setupCalendar clamps only against bounds that
     * are not depNull.
     */
    private int mMinDepoch = STimestamp.depNull();
    private int mMaxDepoch = STimestamp.depNull();
    private int mCurDepoch = STimestamp.depNull();

    /**
     * Written by onPageChanged and by setupCalendar; read only by the month header and the status
     * check.
     */
    private int mMonthBeginDepoch = STimestamp.depNull();

    private final ChkBtnController mCbc = new ChkBtnController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        passwordProtectLayResId = R.id.lay_view_password_protect;

        overrideOpenTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_out_to_left);
        setContentView(R.layout.activity_view, R.id.view_main_view);

        // Must run before parseIntentExtra, whose callbacks compare plan dates against sToday.
        sToday = STimestamp.getDepoch();

        parseIntentExtra();

        findViewById(R.id.sib_view_back).setOnClickListener((view) -> finish());
        findViewById(R.id.sib_view_share).setOnClickListener((view -> share()));

        ReviewCalendar rc = findViewById(R.id.rcv_view_cal);
        rc.setEventHandler(new SCalendarView.EventHandler() {
            @Override
            public void onPageChanged(int depoch) {
                log("onPageChanged " + depoch);
                mMonthBeginDepoch = depoch;
                updateCalHeader();
                if (mPlan != null) {
                    // The status check waits for the plan to load; pages shown before that get
                    // only the header update.
                    SStatusController.major().check(mPlan.id, mMonthBeginDepoch, null);
                }
            }

            @Override
            public boolean onSelected(int depoch, int row, int column) {
                log("onSelected " + depoch);
                // Selections before the plan and briefs load, or on a depNull depoch, are ignored
                // but still reported as handled.
                if ((mPlan != null) && (mTaskBriefs != null) && !STimestamp.isDepNull(depoch)) {
                    mSelTask = mTaskBriefs.get(depoch);
                    // A day without a brief gets a blank task tied to the plan, so the
                    // selected-date row and the card still render for it; this needs
                    // mPlan.category to be set.
                    if (mSelTask == null) {
                        mSelTask = new QTask();
                        mSelTask.depoch = depoch;
                        mSelTask.plan = mPlan;
                        mSelTask.categoryId = mPlan.category.id;
                    }

                    updateSelDate();
                    updateCard();
                }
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
        findViewById(R.id.sib_view_prev).setOnClickListener((view) -> rc.prevMonth());
        findViewById(R.id.sib_view_next).setOnClickListener((view) -> rc.nextMonth());
    }

    private void parseIntentExtra() {
        Bundle ext = getIntent().getExtras();
        if (ext != null) {
            // A missing extra yields plan id 0, which is still sent to the query.
            int planId = ext.getInt(EXTRA_PLAN_ID, 0);
            log("Extra: planId is " + planId);
            // The order is plan, then status prepare, then briefs, then calendar setup and header.
            // mCurDepoch still holds its initial depNull value at the prepare call because
            // setupCalendar has not run yet.
            DataController.major(this).queryPlan(planId, (planDetail) -> {
                if (planDetail == null) {
                    // A plan that cannot be loaded closes the screen instead of showing an empty
                    // view.
                    finish();
                    return;
                }
                mPlan = planDetail;

                SStatusController.major().prepare(mPlan.id, mCurDepoch, () -> {
                    DataController.major(this).queryPlanTaskBriefs(mPlan, (taskBriefs) -> {
                        mTaskBriefs = taskBriefs;

                        setupCalendar();
                        update();
                    });
                });
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The close transition is set on every pause, not only when the activity is finishing.
        overrideCloseTransition(R.anim.anim_activity_stay_put, R.anim.anim_activity_out_to_left);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupCalendar() {
        if (mPlan == null) return;

        // The range must be computed before it is handed to the calendar.
        updateRange();

        ReviewCalendar rc = findViewById(R.id.rcv_view_cal);
        rc.setPlan(mPlan);
        rc.setDepochRange(mMinDepoch, mMaxDepoch);

        mCurDepoch = STimestamp.getDepoch();

        // Example: begin 500, max depNull, today 480 gives mCurDepoch 500; today 520 stays 520
        // because there is no upper bound.
        if (!STimestamp.isDepNull(mMinDepoch)) {
            if (mCurDepoch < mMinDepoch) {
                mCurDepoch = mMinDepoch;
            }
        }
        if (!STimestamp.isDepNull(mMaxDepoch)) {
            if (mCurDepoch > mMaxDepoch) {
                mCurDepoch = mMaxDepoch;
            }
        }

        mMonthBeginDepoch = STimestamp.getMonthBeginDepoch(mCurDepoch);

        // Archived plans get no calendar selection; updateSelDate hides the card for them, and
        // updateCard returns at once while mSelTask is null.
        if (mPlan.archived) {
            updateSelDate();
            updateCard();
        } else {
            // The selection of the clamped depoch goes through the calendar instead of setting
            // mSelTask here.
            rc.select(mCurDepoch);
        }
    }

    private void updateRange() {
        if (mPlan != null) {
            mMinDepoch = mPlan.begin;
            mMaxDepoch = STimestamp.depNull();
            // An end counts only when it is strictly after begin. Example: begin 100 and end 100
            // leave mMaxDepoch depNull, so the range is open-ended.
            if (mPlan.end > mPlan.begin) {
                mMaxDepoch = mPlan.end;
            }
        }
    }

    private void update() {
        if (mPlan == null) return;

        updatePlanInfo();
        updateStat();
    }

    private void updatePlanInfo() {
        if (mPlan == null) return;

        TextView clockView = findViewById(R.id.tv_view_clock);
        TextView titleView = findViewById(R.id.tv_view_name);
        titleView.setText(mPlan.title);
        TextView dateView = findViewById(R.id.tv_view_schedule);
        // One-time plans show their dates; all other repeat types show the repeat description.
        dateView.setText(mPlan.repeat == QPlan.REPEAT_TYPE_ONE_TIME ? mPlan.getDatesString(this) : mPlan.getRepeatString(this));
        if (mPlan.remind) {
            clockView.setVisibility(View.VISIBLE);
            clockView.setText(STimestamp.getClockString(mPlan.remindClock));
        } else {
            clockView.setVisibility(View.GONE);
        }

        // Title, schedule and clock are shown even before the briefs load; only the status badge
        // waits for them.
        if (mTaskBriefs == null) return;
        int total = mTaskBriefs.size();

        int bg;
        int status;
        if (mPlan.archived) {
            status = R.string.archived;
            bg = R.drawable.xml_st_archived_bg;
        } else {
            // When isNullTask holds, bg and status are both 0 and the status view is hidden below.
            boolean isNullTask = STimestamp.isDepNull(total) && (sToday <= mPlan.begin);
            if (mPlan.repeat == QPlan.REPEAT_TYPE_ONE_TIME) { // not repeat mode
                QTask briefTask = null;
                if (mTaskBriefs.size() > 0) {
                    briefTask = mTaskBriefs.valueAt(0);
                }
                // A one-time plan shows as completed only once today is on or after begin and its
                // first brief is finished.
                if ((sToday < mPlan.begin) || (briefTask == null) || !briefTask.isFinished()) {
                    if (isNullTask) {
                        bg = 0;
                        status = 0;
                    } else {
                        bg = R.drawable.xml_st_unfinished_bg;
                        status = R.string.unfinished;
                    }
                } else {
                    bg = R.drawable.xml_st_finished_bg;
                    status = R.string.completed;
                }
            } else { // repeat mode
                QTask briefTask = mTaskBriefs.get(sToday);
                // Example with begin 10 and end 20: today 15 is in progress, today 20 with a
                // finished brief is completed, and today 21 is completed. With end 10 or less, the
                // plan is always in progress.
                if ((mPlan.end <= mPlan.begin) || (sToday <= mPlan.end) && ((sToday != mPlan.end) || (briefTask == null) || !briefTask.isFinished())) {
                    if (isNullTask) {
                        bg = 0;
                        status = 0;
                    } else {
                        bg = R.drawable.xml_st_in_progress_bg;
                        status = R.string.in_progress;
                    }
                } else {
                    bg = R.drawable.xml_st_finished_bg;
                    status = R.string.completed;
                }
            }
        }

        TextView statusView = findViewById(R.id.tv_view_status);
        if (bg == 0) {
            // INVISIBLE keeps the badge's layout space, and the clock's background is left as it
            // was.
            statusView.setVisibility(View.INVISIBLE);
        } else {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(getString(status));
            statusView.setBackgroundResource(bg);
            clockView.setBackgroundResource(bg);
        }
    }

    private void updateStat() {
        // Runs again after every done toggle, so the counts follow the reloaded briefs.
        if (mPlan == null || mTaskBriefs == null) return;

        int total = mTaskBriefs.size();
        int finished = 0;
        int unfinished = 0;
        int percent = 0;

        if (total > 0) {
            for (int idx = 0; idx < total; idx++) {
                QTask t = mTaskBriefs.valueAt(idx);
                if (t.isFinished()) {
                    finished ++;
                }
            }
            // Integer division truncates, so 2 finished of 3 gives 66. With no briefs, percent
            // stays 0.
            percent = (finished * 100) / total;
        }
        unfinished = total - finished;
        ((TextView)findViewById(R.id.tv_view_total)).setText("" + total);
        ((TextView)findViewById(R.id.tv_view_finished)).setText("" + finished);
        ((TextView)findViewById(R.id.tv_view_unfinished)).setText("" + unfinished);
        SPercentView spv = findViewById(R.id.spv_view_complet_rate);
        spv.setLabel("");
        spv.setPercent(percent);
    }

    private void updateCalHeader() {
        String title = STimestamp.getDepYearMonthString(mMonthBeginDepoch, false);
        ((TextView)findViewById(R.id.tv_view_ym)).setText(title);
    }

    private void updateSelDate() {
        View cardLay = findViewById(R.id.lay_view_card);
        TextView dateView = findViewById(R.id.tv_view_sel_date);
        TextView statusView = findViewById(R.id.tv_view_sel_status);

        // Archived or not-yet-started plans hide the card and the whole selection info row,
        // whatever day is selected.
        if ((mPlan != null) && (mPlan.archived || (mPlan.begin > sToday))) {
            cardLay.setVisibility(View.INVISIBLE);
            findViewById(R.id.v_view_sel_info_line).setVisibility(View.GONE);
            findViewById(R.id.lay_view_sel_info).setVisibility(View.GONE);
            return;
        }

        if ((mPlan == null) || (mSelTask == null)) {
            cardLay.setVisibility(View.INVISIBLE);
            dateView.setVisibility(View.INVISIBLE);
            statusView.setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.v_view_sel_info_line).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_view_sel_info).setVisibility(View.VISIBLE);
            dateView.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);
            dateView.setText(getString(R.string.selected_date) + ": " + STimestamp.getDepochDateString(mSelTask.depoch, false));
            // The status comes from SStatusController for the plan and day, not from the brief in
            // mSelTask.
            QTask.Status status = QTask.val2Status(SStatusController.major().get(mPlan.id, mSelTask.depoch));
            int color = 0;
            int text = 0;
            // For ongoing, color stays 0, which as an ARGB text color is fully transparent, and
            // the previous status text is kept.
            switch (status) {
                case delayed:
                    cardLay.setVisibility(View.VISIBLE);
                    color = ContextCompat.getColor(this, R.color.colorAlertDelayedText);
                    text = R.string.st_overdue;
                    break;
                case ongoing:
                    cardLay.setVisibility(View.VISIBLE);
                    break;
                case done:
                    cardLay.setVisibility(View.VISIBLE);
                    color = ContextCompat.getColor(this, R.color.colorStateAllDone);
                    text = R.string.plan_completed;
                    break;
                default:
                    cardLay.setVisibility(View.INVISIBLE);
                    color = ContextCompat.getColor(this, R.color.colorTitleText);
                    text = R.string.no_plan;
                    break;
            }
            statusView.setTextColor(color);
            if (text != 0) {
                statusView.setText(getString(text));
            }
        }
    }

    private void updateCard() {
        if (mSelTask == null) return;
        ImageView doneView = findViewById(R.id.iv_view_card_done);
        // onDoneChanged reloads the briefs before refreshing, so the calendar and statistics see
        // the new done state. onUpdate only redraws this card.
        mCbc.update(doneView, mSelTask, new ChkBtnController.EventHandler() {
            @Override
            public void onDoneChanged() {
                DataController.major(ViewActivity.this).queryPlanTaskBriefs(mPlan, (taskBriefs) -> {
                    mTaskBriefs = taskBriefs;

                    ReviewCalendar rc = findViewById(R.id.rcv_view_cal);
                    rc.update();
                    updateSelDate();
                    update();
                });
            }

            @Override
            public void onUpdate() {
                updateCard();
            }
        });

        // bg stays 0 when the done icon is shown or the background views are missing, and the body
        // background is then set with 0.
        int bg = 0;
        View bgIn = findViewById(R.id.v_view_card_bg_in);
        View bgOut = findViewById(R.id.v_view_card_bg_out);
        ImageView anc = findViewById(R.id.iv_view_card_anc);
        if ((bgIn != null) && (bgOut != null) && (anc != null)) {
            // Only a delayed task that is not highlighting shows both background layers and the
            // delayed anchor.
            if (mCbc.isDelayed() && !mCbc.isHighlighting()) {
                bgIn.setVisibility(View.VISIBLE);
                bgOut.setVisibility(View.VISIBLE);
                bg = mSelTask.plan.bg;
                Bg.setDelayedAnc(anc, bg);
            } else {
                bgIn.setVisibility(View.INVISIBLE);
                bgOut.setVisibility(View.INVISIBLE);
                if (!mCbc.isDone()) {
                    bg = mSelTask.plan.bg;
                    Bg.setAnc(anc, bg);
                } else {
                    anc.setImageResource(R.drawable.img_detail_anc_complete);
                }
            }
        }

        View bodyLay = findViewById(R.id.lay_view_card_body);
        if (bodyLay != null) {
            Bg.setBackground(bodyLay, bg);
        }

        STextView titleView = findViewById(R.id.stv_view_card_title);
        if (titleView != null) {
            // Done tasks are dimmed. Otherwise a plan bg of 0 picks the default text color.
            titleView.setTextColor(mCbc.isDone() ? ContextCompat.getColor(this, R.color.colorItemMainDimText) :
                    ((mSelTask.plan.bg == 0) ? ContextCompat.getColor(this, R.color.colorItemMainDefText) : ContextCompat.getColor(this, R.color.colorItemMainText)));
            String clk = mSelTask.getClockString();
            // The clock and a space go before the title only when the clock string is not empty.
            titleView.setText((!clk.isEmpty() ? (clk + " "):clk) + mSelTask.plan.title);
            titleView.setCrossOutLine(mCbc.isDone() || mCbc.isHighlighting());
            // While highlighting, the 14f base size is multiplied by HIGHLIGHT_SCALE and the title
            // is crossed out, as it is for done tasks.
            titleView.setTextSize(mCbc.isHighlighting() ? 14f * ChkBtnController.HIGHLIGHT_SCALE : 14f);
        }
    }

    private void share() {
        if (mPlan == null) return;
        ViewShareActivity.startActivity(this, mPlan.id);
    }

    /**
     * Passes the plan id as the extra that parseIntentExtra reads. A null activity starts nothing.
     */
    public static void startActivity(SActivityBase activity, int planId) {
        if (activity == null) return;
        Intent intent = new Intent(activity, ViewActivity.class);
        intent.putExtra(EXTRA_PLAN_ID, planId);
        activity.startActivity(intent);
    }

    /**
     * DEBUG is a compile-time false, so log calls print nothing.
     */
    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
