/*
 * Paints a two-state switch by hand: mSideA holds the state, onDraw draws a rounded track and a
 * round knob from it, and invalidate() after each change schedules the repaint. A tap reaches
 * performClick through View's touch handling, which flips the state and then notifies the
 * listener; setToSideA and setToSideB go through setSide and never notify.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;

/**
 * A two-sided switch. Side A is off (grey track, knob at the start) and side B is on (accent
 * track, knob at the end). A tap flips the side and tells the listener the new side; setToSideA
 * and setToSideB change it silently.
 */
public class SImageSwitcher extends View {
    private static final float DEF_WIDTH_DP = 50f;
    private static final float DEF_HEIGHT_DP = 30f;
    /**
     * Track width over track height; onDraw keeps this shape whatever size the view gets.
     */
    private static final float TRACK_RATIO = 1.7f;
    private static final float KNOB_INSET_DP = 3f;

    public interface OnSideChangedListener {
        void sideChanged(boolean isSideA);
    }

    private OnSideChangedListener mOnSideChangedListener;
    private boolean mSideA = true;
    private final Paint mPaint;
    private final RectF mTrackRect = new RectF();
    private final int mColorSideA;
    private final int mColorSideB;
    private final int mColorKnob;
    private final float mKnobInset;

    public SImageSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SImageSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorSideA = ContextCompat.getColor(context, R.color.slib_wv_switch_off);
        mColorSideB = ContextCompat.getColor(context, R.color.slib_wv_accent);
        mColorKnob = ContextCompat.getColor(context, R.color.slib_wv_switch_knob);
        mKnobInset = SScreen.dpToPx(KNOB_INSET_DP);
        // Lets View's touch handling turn a tap into performClick.
        setClickable(true);
    }

    public void setOnSideChangedListener(OnSideChangedListener listener) {
        mOnSideChangedListener = listener;
    }

    public void setToSideA() {
        setSide(true);
    }

    public void setToSideB() {
        setSide(false);
    }

    private void setSide(boolean sideA) {
        // An unchanged side returns early, so there is no needless repaint.
        if (mSideA == sideA)
            return;
        mSideA = sideA;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // Plain click listeners and accessibility run first; the side listener then gets the new
        // side, false meaning side B.
        super.performClick();
        mSideA = !mSideA;
        invalidate();
        if (mOnSideChangedListener != null) {
            mOnSideChangedListener.sideChanged(mSideA);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size is 50 by 30 dp plus padding; resolveSize yields to an exact or smaller
        // limit from the parent.
        int w = (int) SScreen.dpToPx(DEF_WIDTH_DP) + getPaddingLeft() + getPaddingRight();
        int h = (int) SScreen.dpToPx(DEF_HEIGHT_DP) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() - getPaddingLeft() - getPaddingRight();
        float ch = getHeight() - getPaddingTop() - getPaddingBottom();
        // The track is the largest 1.7-ratio shape that fits, centred: a 100 by 60 px content area
        // gives trackH = min(60, 100 / 1.7 ≈ 58.8) = 58.8, trackW = 100, and a 0.6 px top offset.
        float trackH = Math.min(ch, cw / TRACK_RATIO);
        float trackW = trackH * TRACK_RATIO;
        float left = getPaddingLeft() + (cw - trackW) / 2f;
        float top = getPaddingTop() + (ch - trackH) / 2f;
        mTrackRect.set(left, top, left + trackW, top + trackH);
        float r = trackH / 2f;

        mPaint.setColor(mSideA ? mColorSideA : mColorSideB);
        canvas.drawRoundRect(mTrackRect, r, r, mPaint);

        // The knob sits at the start on side A and at the end on side B.
        boolean atRight = mSideA == (getLayoutDirection() == LAYOUT_DIRECTION_RTL);
        // atRight is true for side A in a right-to-left layout or side B in a left-to-right one;
        // the knob centre sits one radius in from that end, flush with the rounded cap.
        float cx = atRight ? mTrackRect.right - r : mTrackRect.left + r;
        mPaint.setColor(mColorKnob);
        // mKnobInset leaves a ring of track colour around the knob.
        canvas.drawCircle(cx, mTrackRect.centerY(), r - mKnobInset, mPaint);
    }
}
