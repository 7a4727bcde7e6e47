/*
 * Drives a task's check-box image. update() derives a state from the task (ready, delayed,
 * highlighting or done) and sets the matching image and scale. A click toggles doneAt, saves the
 * task and then notifies the EventHandler. When the saved task reports finished, the highlight
 * flag is left on so the next update draws the highlighted image, and a runnable clears it 150 ms
 * later before firing onUpdate and onDoneChanged. Unchecking cancels that runnable and fires
 * onDoneChanged at once. The is* queries read the state cached by the last update and compute it
 * only while it is still na.
 */
package com.velsadex.todo;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.velsadex.slib.android.SNotifySounds;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.core.SHandler;

class ChkBtnController {
    private static final String TAG = "ChkBtnController";
    private static final boolean DEBUG = false;
    /**
     * The highlighted check box is scaled by 10% on both axes; all other states reset the scale to
     * 1.
     */
    static final float HIGHLIGHT_SCALE = 1.10f;

    private enum State {
        na,
        ready,
        delayed,
        highlighting,
        done,
    }

    interface EventHandler {
        void onUpdate();
        void onDoneChanged();
    }

    private QTask mTask;
    private State mState;
    /**
     * This is set when a task is checked and cleared when it is unchecked or when mRunnableDone
     * runs. It only affects tasks that report finished.
     */
    private boolean mHighlighting;

    private EventHandler mEventHandler;

    /**
     * This handler delivers mRunnableDone after its delay.
     */
    private final SHandler mHandler = new SHandler();

    ChkBtnController() {
        log("a mHighlighting = false");
        mHighlighting = false;
        mState = State.na;
    }

    void update(ImageView ivChk, QTask task, EventHandler ev) {
        // A null task is ignored, and the previous task, handler and state are kept.
        if(task == null) return;
        mTask = task;
        mEventHandler = ev;

        mState = getState();
        log("state: " + mState);

        int resId;
        switch (mState) {
            case highlighting:
                resId = R.drawable.img_task_done_h;
                break;
            case done:
                resId = R.drawable.img_task_done_g;
                break;
            default:
                resId = R.drawable.img_task_chkbox;
                break;
        }
        if(ivChk != null) {
            // The listener is replaced on every update, so toggle always acts on the task given
            // most recently.
            ivChk.setOnClickListener(v -> toggle(ivChk));
            ivChk.setImageResource(resId);
            if (mState == State.highlighting) {
                ivChk.setScaleX(HIGHLIGHT_SCALE);
                ivChk.setScaleY(HIGHLIGHT_SCALE);
            } else {
                ivChk.setScaleX(1);
                ivChk.setScaleY(1);
            }
        }
    }

    private void toggle(View v) {
        if(mTask == null || v == null) {
            return;
        }

        // A null doneAt means unchecked, so a click stamps the current epoch. Otherwise the click
        // clears doneAt.
        if(STimestamp.ISNULL(mTask.doneAt)) {
            mTask.doneAt = STimestamp.getCurEpoch();
            mHighlighting = true;
        } else {
            mTask.doneAt = STimestamp.NULL();
            mHighlighting = false;
            log("b mHighlighting = false");
        }

        DataController dc = DataController.major(v.getContext());
        // The callback runs after the save. Widgets refresh first, then onUpdate lets the view
        // redraw, which shows the highlight state while mHighlighting is still true.
        dc.saveTask(mTask, () -> {
            DataController.updateWidgets(v.getContext());
            if(mEventHandler != null) {
                mEventHandler.onUpdate();
            }
            if (mTask.isFinished()) {
                SNotifySounds.getInstance().play(4, 0.1f);
                // The done notification is delayed 150 ms so the highlighted image stays visible
                // briefly.
                mHandler.postDelayed(mRunnableDone, 150);
            } else {
                // Unchecking within 150 ms cancels the pending highlight end, so onDoneChanged
                // fires only once.
                mHandler.removeCallbacks(mRunnableDone);
                if(mEventHandler != null) {
                    mEventHandler.onDoneChanged();
                }
            }
        });
    }

    private final Runnable mRunnableDone = () -> {
        log("c mHighlighting = false");
        mHighlighting = false;
        if(mEventHandler != null) {
            mEventHandler.onUpdate();
            mEventHandler.onDoneChanged();
        }
    };

    private State getState() {
        State state;

        if(mTask != null) {
            if (!mTask.isFinished()) {
                if (isTaskDelayed(mTask)) {
                    state = State.delayed;
                } else {
                    state = State.ready;
                }
            } else {
                if (mHighlighting) {
                    state = State.highlighting;
                } else {
                    state = State.done;
                }
            }
        } else {
            state = State.na;
        }
        return state;
    }

    /**
     * A task is delayed when its day has passed, or on its own day when a reminder is enabled and
     * its clock has passed. With task depoch 100, today 101 counts as delayed. On day 100,
     * remindClock 900 against clock 930 counts as delayed. Without a plan or reminder, the task is
     * never delayed on its own day.
     */
    static boolean isTaskDelayed(QTask task) {
        if(task != null && !task.isFinished()) {
            long epoch = STimestamp.getCurEpoch();
            int depoch = STimestamp.getDepoch(epoch);
            int clock = STimestamp.getClock(epoch);
            return depoch > task.depoch ||
                    (depoch == task.depoch && task.plan != null && task.plan.remind && task.plan.remindClock < clock);
        }
        return false;
    }

    /**
     * The cached state is recomputed only while it is na, so it reflects the last update() and not
     * later changes to the task.
     */
    boolean isDone() {
        if(mState == State.na) {
            mState = getState();
        }
        return mState == State.done;
    }

    boolean isDelayed() {
        if(mState == State.na) {
            mState = getState();
        }
        return mState == State.delayed;
    }

    boolean isHighlighting() {
        if(mState == State.na) {
            mState = getState();
        }
        return mState == State.highlighting;
    }

    private static void log(String msg) {
        if(DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
