/*
 * A RelativeLayout that the user drags sideways, settling either closed at offset 0 or open at
 * maxPosition (negative in LTR, positive in RTL). onInterceptTouchEvent records every press and
 * takes the gesture from children only once the finger has moved past a small tolerance.
 * onTouchEvent moves mOffset with the finger, then on release either reports a click or picks a
 * target and animates toward it. startOffsetAnimator is where the open state changes and
 * onOpenedChanged fires, and updateTranslationX is where each offset is applied and reported
 * through onMoving. open and close drive the same animator from code.
 */
package com.velsadex.todo;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.velsadex.slib.utils.SScreen;

public class PlanCardView extends RelativeLayout {
    private static final String TAG = "PlanCardView";
    private static final boolean DEBUG = false;

    private static void log(String s) {
        if (DEBUG) Log.e(TAG, s);
    }

    /**
     * A click whose x lies within this distance of the right edge is reported with rightSide true.
     */
    private static final float RIGHT_AREA_SIZE = SScreen.dpToPx(40f);
    /**
     * Moves smaller than this in either direction still count as a tap.
     */
    private static final float CLICK_MOV_TOLERANCE = SScreen.dpToPx(4f);

    /**
     * Milliseconds for a move across the whole card width; shorter moves get a proportional share.
     */
    private static final int TOTAL_SPAN_TIME = 300;
    /**
     * Distance from the resting position past which a slow release flips the card open or closed.
     */
    private static final float OFFSET_TO_TOGGLE = SScreen.dpToPx(50f);
    /**
     * Compared with velocities computed with units 100, so it means pixels per 100 ms.
     */
    private static final float VELOCITY_TO_TOGGLE = 66f;
    /**
     * Default for mMaxOffset, the distance the card travels when fully open.
     */
    private static final float TOTAL_SPAN = SScreen.dpToPx(150f);

    private boolean mIsRtl;
    private boolean mOpened = false;
    /**
     * True while setupViews still waits for the card's first layout with a positive size.
     */
    private boolean mLayoutPending;

    /**
     * Finger x at ACTION_DOWN; every move is measured from it.
     */
    private float mX0;
    /**
     * Offset at ACTION_DOWN, the base that finger distance is added to.
     */
    private float mOffset0;
    /**
     * Current translation of the card, written by drags and by the animator.
     */
    private float mOffset;

    /**
     * Set once a drag exceeds CLICK_MOV_TOLERANCE; it stops the release from counting as a click
     * and makes interception return true.
     */
    private boolean mMoved = false;

    private float mOffsetToToggle = OFFSET_TO_TOGGLE;
    private float mVelocityToToggle = VELOCITY_TO_TOGGLE;
    private float mMaxOffset = TOTAL_SPAN;
    private int mTotalSpanTime = TOTAL_SPAN_TIME;
    private EventHandler mEventHandler;

    private ValueAnimator mValueAnimator;
    /**
     * Set and cleared by the animator listener; ACTION_DOWN reads it to end a running animation.
     */
    private boolean mAnimating;
    /**
     * Null only between onDetachedFromWindow and the next onAttachedToWindow.
     */
    private VelocityTracker mVt;

    /**
     * onClicked fires only for a tap on a closed, enabled card; onOpenedChanged fires when a new
     * target changes the open state; onMoving fires on every translation update.
     */
    public interface EventHandler {
        void onClicked(boolean rightSide);
        void onOpenedChanged(boolean opened);
        void onMoving(float offset, boolean rtl);
    }

    public PlanCardView(Context context) {
        this(context, null);
    }

    public PlanCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlanCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PlanCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mIsRtl = SScreen.isRTL();
        // Because the tracker is obtained here, the first onAttachedToWindow finds it non-null and
        // keeps it.
        mVt = VelocityTracker.obtain();
        // Without a size yet, setupViews waits for the layout listener, and the flag makes that
        // listener call it only once.
        if (getWidth() <= 0 || getHeight() <= 0) {
            mLayoutPending = true;
        } else {
            mLayoutPending = false;
            setupViews();
        }
        addOnLayoutChangeListener((View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) -> {
            if (mLayoutPending && getWidth() > 0 && getHeight() > 0) {
                mLayoutPending = false;
                setupViews();
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        log("onInterceptTouchEvent");
        // Touches are taken from children only after a drag passes the tolerance, so a plain tap
        // still reaches them. A child that takes the press keeps it from onTouchEvent, so the
        // press and the drag are measured here too.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            onTouchEvent(ev);
        else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mX0) > CLICK_MOV_TOLERANCE)
            mMoved = true;
        // Returning true takes the rest of the gesture from the children, so later events come to
        // onTouchEvent.
        return mMoved;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        log("onTouchEvent");
        // Always true, so the card consumes ACTION_DOWN and receives the rest of the gesture.
        boolean swipe = true;

        float x = ev.getX();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMoved = false;
                // end() jumps the animator to its target and applies it through the update
                // listener, so mOffset0 below is taken from the settled offset.
                if (mAnimating)
                    mValueAnimator.end();
                mX0 = x;
                mOffset0 = mOffset;
                // Drops samples from the previous gesture so they do not affect this gesture's
                // velocity.
                mVt.clear();
                break;

            case MotionEvent.ACTION_MOVE:
                float xMov = x - mX0;
                if (xMov > CLICK_MOV_TOLERANCE || xMov < -CLICK_MOV_TOLERANCE) {
                    mMoved = true;
                    // Once a horizontal drag is clear, parents such as a scrolling list may no
                    // longer take the gesture.
                    requestDisallowInterceptTouchEvent(true);
                }
                // Beyond either end the card follows the finger at half speed
                float nextOffset;
                if (mOffset > 0f && xMov > 0f) {
                    // The half-speed value is used only if it moves the card further out than it
                    // is now; e.g. mOffset0 30, mOffset 35, xMov 20 gives 40, used instead of the
                    // full 50.
                    nextOffset = mOffset0 + xMov / 2;
                    if (nextOffset <= mOffset)
                        nextOffset = mOffset0 + xMov;
                } else if (mOffset < -mMaxOffset && xMov < 0f) {
                    nextOffset = mOffset0 + xMov / 2;
                    if (nextOffset >= mOffset)
                        nextOffset = mOffset0 + xMov;
                } else {
                    nextOffset = mOffset0 + xMov;
                }

                mVt.addMovement(ev);
                // Velocity in pixels per 100 ms, the same unit as mVelocityToToggle.
                mVt.computeCurrentVelocity(100);
                // Ignore steps that go against the current finger velocity
                boolean filterOut = mVt.getXVelocity() > 0 != nextOffset > mOffset;

                // A step that goes against the finger velocity leaves mOffset as it is, but the
                // translation is still applied and reported.
                if (!filterOut)
                    mOffset = nextOffset;
                updateTranslationX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float w = getWidth();
                // Only a tap on a closed card counts as a click. A tap on an open card, or on a
                // disabled one, and a cancelled gesture go on to the settle logic.
                if (ev.getAction() == MotionEvent.ACTION_UP && isEnabled() && !mMoved && !mOpened && (mEventHandler != null)) {
                    // For a width of 1000 px and an area of 100 px, a tap at x 950 reports
                    // rightSide true and one at x 900 reports false.
                    if (w > RIGHT_AREA_SIZE && x > w - RIGHT_AREA_SIZE)
                        mEventHandler.onClicked(true);
                    else
                        mEventHandler.onClicked(false);
                    break;
                }
                // A zero width would divide by zero in the duration formula below.
                if (w <= 0)
                    break;
                int minSpan = 0;
                float target = 0f;
                // The card sits past its closed edge, so it goes back to 0 over the full span
                // time.
                if (isWrongDirection()) {
                    log("luvqinqin isWrongDirection ");
                    minSpan = mTotalSpanTime;
                } else if (hasExceededMax()) {
                    log("luvqinqin hasExceededMax ");
                    minSpan = mTotalSpanTime;
                    target = maxPosition();
                } else {
                    mVt.computeCurrentVelocity(100);
                    float v = mVt.getXVelocity();
                    log("luvqinqin v is " + v);
                    log("luvqinqin mOpened is " + mOpened);
                    // A fast enough fling toward the other state wins first, then a position past
                    // the toggle line; either flips the state, and otherwise the card returns to
                    // the state it was in.
                    if (isOverToggleVelocity(v)) {
                        if (!mOpened) {
                            target = maxPosition();
                        }
                    } else if (isOverToggleLine()) {
                        if (!mOpened) {
                            target = maxPosition();
                        }
                    } else {
                        if (mOpened) {
                            target = maxPosition();
                        }
                    }
                }
                if (minSpan <= 0) {
                    // Duration follows the share of the width still to travel: w 1000, mOffset
                    // -300, target -450 gives 150/1000 × 300 = 45 ms.
                    minSpan = (int)Math.abs(((mOffset - target) / w) * mTotalSpanTime);
                    // Keeps very short moves from ending in a near-instant jump.
                    if (minSpan < 30)
                        minSpan = 30;
                }
                startOffsetAnimator(target, minSpan);

                mMoved = false;
                // Lets parents intercept again for the next gesture.
                requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }

        return swipe;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Needed after a detach, which recycled the previous tracker and set the field to null.
        if (mVt == null)
            mVt = VelocityTracker.obtain();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The tracker goes back to its pool; a card attached again takes a new one.
        mVt.recycle();
        mVt = null;
    }

    /**
     * The open position lies on the side the card slides toward: left in LTR, right in RTL.
     */
    private float maxPosition() {
        return mIsRtl ? mMaxOffset : -mMaxOffset;
    }

    /**
     * True when the card was pulled past its closed edge, away from the open side.
     */
    private boolean isWrongDirection() {
        return mIsRtl ? mOffset < 0 : mOffset > 0;
    }

    private boolean hasExceededMax() {
        return mIsRtl ? mOffset > mMaxOffset : mOffset < -mMaxOffset;
    }

    /**
     * In LTR a closed card opens on a velocity of -66 or lower (leftward), and an open card closes
     * on 66 or higher.
     */
    private boolean isOverToggleVelocity(float v) {
        if (mIsRtl) {
            return (mOpened && v <= -mVelocityToToggle) || (!mOpened && v >= mVelocityToToggle);
        } else {
            return (mOpened && v >= mVelocityToToggle) || (!mOpened && v <= -mVelocityToToggle);
        }
    }

    /**
     * In LTR with a toggle line of 50 and a max of 150, a closed card opens at -50 or beyond and
     * an open card closes at -100 or nearer to 0.
     */
    private boolean isOverToggleLine() {
        if (mIsRtl) {
            return (mOpened && mOffset <= mMaxOffset - mOffsetToToggle) || (!mOpened && mOffset >= mOffsetToToggle);
        } else {
            return (mOpened && mOffset >= -mMaxOffset + mOffsetToToggle) || (!mOpened && mOffset <= -mOffsetToToggle);
        }
    }

    private void startOffsetAnimator(float targetValue, int minSpan) {
        // Any nonzero target counts as open; the handler hears of a change before the animation
        // starts, and only when the state really changes.
        boolean opened = (targetValue != 0);
        if (mOpened != opened) {
            mOpened = opened;
            if (mEventHandler != null)
                mEventHandler.onOpenedChanged(mOpened);
        }

        // Each call makes a new animator running from the current offset, so a move can start from
        // any point.
        mValueAnimator = new ValueAnimator();
        mValueAnimator.setFloatValues(mOffset, targetValue);
        mValueAnimator.setInterpolator(new DecelerateInterpolator(1f));
        mValueAnimator.setDuration(minSpan);
        // Every animated frame goes through mOffset and updateTranslationX, so handlers see each
        // step.
        mValueAnimator.addUpdateListener((ValueAnimator anim) -> {
            mOffset = (float)anim.getAnimatedValue();
            updateTranslationX();
        });
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reapplies the final offset once the animation ends or is cancelled.
                mAnimating = false;
                updateTranslationX();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mAnimating = false;
                updateTranslationX();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mValueAnimator.start();
    }

    /**
     * Applies mOffset to the view and reports it to the handler.
     */
    private void updateTranslationX() {
        setTranslationX(mOffset);
        if (mEventHandler != null) {
            float offset = mOffset;
            log("luvqinqin offset " + offset);
            mEventHandler.onMoving(offset, mIsRtl);
        }
    }

    public void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    /**
     * These values are read during the next gesture or animation; nothing already in progress
     * changes.
     */
    public void setOffsetToToggle(float offset) { mOffsetToToggle = offset; }
    public void setVelocityToToggle(float v) {
        mVelocityToToggle = v;
    }
    public void setMaxOffset(float offset) {
        mMaxOffset = offset;
    }
    public void setTotalSpanTime(int ms) {
        mTotalSpanTime = ms;
    }

    public void open() {
        float w = getWidth();
        // Does nothing before layout, because the duration depends on the width.
        if (w <= 0)
            return;
        // Same rule as a release: e.g. from 0 to -450 at width 1000 gives 135 ms, and never less
        // than 30.
        int span = (int)Math.abs(((mOffset - maxPosition()) / w) * mTotalSpanTime);
        if (span < 30)
            span = 30;
        startOffsetAnimator(maxPosition(), span);
    }

    public void close() {
        float w = getWidth();
        if (w <= 0)
            return;
        // Duration is the share of the width between the current offset and 0, with the same 30 ms
        // floor.
        int span = (int)Math.abs(((mOffset) / w) * mTotalSpanTime);
        if (span < 30)
            span = 30;
        startOffsetAnimator(0f, span);
    }

    /**
     * Called once the card first has a positive size, from init or from the layout listener.
     */
    private void setupViews() {

    }
}
