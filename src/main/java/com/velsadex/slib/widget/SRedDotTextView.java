/*
 * Draws a small red dot past the end of the first text line, on top of what TextView draws. The
 * constructor widens the end padding once by the dot's gap plus diameter, so wrapping already
 * leaves that room; setRedDot only toggles drawing and repaints on a real change.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;

/**
 * A TextView with a red dot right after the end of its first line. Room for the dot is kept as
 * extra end padding, so the dot fits also when the text fills the view.
 */
public class SRedDotTextView extends TextView {
    private static final float DOT_RADIUS_DP = 3.5f;
    private static final float DOT_GAP_DP = 4f;

    private final Paint mDotPaint;
    private final float mDotRadius;
    private final float mDotGap;
    private boolean mRedDot;

    public SRedDotTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SRedDotTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDotRadius = SScreen.dpToPx(DOT_RADIUS_DP);
        mDotGap = SScreen.dpToPx(DOT_GAP_DP);
        mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDotPaint.setColor(ContextCompat.getColor(context, R.color.slib_wv_red_dot));
        // At density 2 the gap is 8 px and the radius 7 px, so the end padding grows by ceil(8 +
        // 14) = 22 px.
        setPaddingRelative(getPaddingStart(), getPaddingTop(),
                getPaddingEnd() + (int) Math.ceil(mDotGap + mDotRadius * 2), getPaddingBottom());
    }

    public void setText(String text, int textSizeSp, int colorResId) {
        setText(text);
        // The size is in sp, so it follows the font scale; colorResId is a colour resource id, not
        // a colour.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    public void setRedDot(boolean show) {
        if (mRedDot == show)
            return;
        mRedDot = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mRedDot)
            return;
        Layout layout = getLayout();
        // Before the first layout there is no line to place the dot after.
        if (layout == null || layout.getLineCount() == 0)
            return;

        float left = getTotalPaddingLeft();
        float cx;
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            // In a right-to-left layout the first line ends at its left edge, so the dot goes to
            // its left.
            cx = left + layout.getLineLeft(0) - mDotGap - mDotRadius;
        } else {
            cx = left + layout.getLineRight(0) + mDotGap + mDotRadius;
        }
        // Level with the top of the letters.
        float cy = getTotalPaddingTop() + layout.getLineBaseline(0) + getPaint().ascent() * 0.7f + mDotRadius;
        // ascent() is negative, so cy minus the radius lies 0.7 of the ascent above the baseline;
        // that is where the dot's top edge sits.
        canvas.drawCircle(cx, cy, mDotRadius, mDotPaint);
    }
}
