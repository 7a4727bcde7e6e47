/*
 * Draws a progress ring whose arc grows clockwise from the top with the percentage, with the
 * number and an optional label centred inside. setPercent and setLabel only store the value and
 * call invalidate. onMeasure asks for a square of 80 dp plus padding. On each draw, onDraw derives
 * the ring, its stroke and both text sizes from the smaller side of the padded content box, so
 * everything scales with the view's actual size.
 */
package com.velsadex.slib.widget.chart;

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
 * A ring that fills clockwise from the top with the percentage, the number in its middle and an
 * optional label under the number.
 */
public class SPercentView extends View {
    private static final float DEF_SIZE_DP = 80f;

    /**
     * Stored as given, with no clamping; onDraw draws an arc only when it is above 0, at 3.6
     * degrees per unit, so 25 gives a 90 degree quarter ring.
     */
    private int mPercent;
    /**
     * Empty means no label, and onDraw then centres the number alone.
     */
    private String mLabel = "";
    private final Paint mRingPaint;
    private final Paint mArcPaint;
    private final Paint mPercentPaint;
    private final Paint mLabelPaint;
    private final RectF mRect = new RectF();

    public SPercentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SPercentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(ContextCompat.getColor(context, R.color.slib_wv_ring_bg));
        mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(ContextCompat.getColor(context, R.color.slib_wv_accent));
        mPercentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPercentPaint.setTextAlign(Paint.Align.CENTER);
        mPercentPaint.setColor(ContextCompat.getColor(context, R.color.slib_wv_text));
        mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mLabelPaint.setColor(ContextCompat.getColor(context, R.color.slib_wv_sub_text));
    }

    public void setLabel(String label) {
        mLabel = label;
        invalidate();
    }

    /**
     * percent runs from 0 to 100.
     */
    public void setPercent(int percent) {
        mPercent = percent;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize returns the exact size for EXACTLY, the smaller of this request and the
        // parent's limit for AT_MOST, and the request itself for UNSPECIFIED.
        int size = (int) SScreen.dpToPx(DEF_SIZE_DP);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() - getPaddingLeft() - getPaddingRight();
        float ch = getHeight() - getPaddingTop() - getPaddingBottom();
        // The ring fits the smaller side, so a view that is not square still gets a circle centred
        // in the content box.
        float size = Math.min(cw, ch);
        if (size <= 0)
            return;
        float cx = getPaddingLeft() + cw / 2f;
        float cy = getPaddingTop() + ch / 2f;
        // The stroke is 8% of the size, and the radius leaves room for half of it on each side so
        // the stroke's outer edge touches the box: size 200 gives stroke 16, r 92 and an outer
        // edge at 100.
        float stroke = size * 0.08f;
        float r = (size - stroke) / 2f;
        mRect.set(cx - r, cy - r, cx + r, cy + r);

        mRingPaint.setStrokeWidth(stroke);
        canvas.drawOval(mRect, mRingPaint);
        if (mPercent > 0) {
            mArcPaint.setStrokeWidth(stroke);
            // -90 degrees is the top, and a positive sweep runs clockwise.
            canvas.drawArc(mRect, -90f, 360f * mPercent / 100f, false, mArcPaint);
        }

        mPercentPaint.setTextSize(size * 0.22f);
        mLabelPaint.setTextSize(size * 0.11f);
        String text = mPercent + "%";
        // Baselines: the number alone is centred; with a label the pair is centred together.
        float numH = -mPercentPaint.ascent();
        if (mLabel.isEmpty()) {
            // Moving the baseline down by 35% of the ascent puts the digits roughly centred on cy.
            canvas.drawText(text, cx, cy + numH * 0.35f, mPercentPaint);
        } else {
            float labelH = -mLabelPaint.ascent();
            float gap = size * 0.04f;
            // 0.75 of each ascent stands for that line's glyph height. The two blocks plus the gap
            // are centred on cy, and each baseline sits at the bottom of its block.
            float total = numH * 0.75f + gap + labelH * 0.75f;
            float top = cy - total / 2f;
            canvas.drawText(text, cx, top + numH * 0.75f, mPercentPaint);
            canvas.drawText(mLabel, cx, top + numH * 0.75f + gap + labelH * 0.75f, mLabelPaint);
        }
    }
}
