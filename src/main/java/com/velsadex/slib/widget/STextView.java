package com.velsadex.slib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that can draw a line through its text (done rows).
 */
public class STextView extends TextView {
    private boolean mCrossOutLine;
    private Paint mLinePaint;

    public STextView(Context context) {
        this(context, null);
    }

    public STextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public STextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Draws (true) or removes (false) a line through every line of the text, in the text colour.
     */
    public void setCrossOutLine(boolean crossOut) {
        if (mCrossOutLine == crossOut)
            return;
        mCrossOutLine = crossOut;
        invalidate();
    }

    public static void setUnderline(TextView tv, boolean underline) {
        int flags = tv.getPaintFlags();
        if (underline) {
            flags |= Paint.UNDERLINE_TEXT_FLAG;
        } else {
            flags &= ~Paint.UNDERLINE_TEXT_FLAG;
        }
        tv.setPaintFlags(flags);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mCrossOutLine)
            return;
        Layout layout = getLayout();
        if (layout == null)
            return;

        Paint textPaint = getPaint();
        mLinePaint.setColor(getCurrentTextColor());
        mLinePaint.setStrokeWidth(Math.max(1f, getTextSize() / 14f));
        // The line runs through the middle of the font box, from the start to the end of the
        // visible text of each line.
        float middle = (textPaint.ascent() + textPaint.descent()) / 2f;
        float left = getTotalPaddingLeft();
        float top = getTotalPaddingTop();
        float maxRight = getWidth() - getTotalPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            float x0 = left + layout.getLineLeft(i);
            float x1 = Math.min(left + layout.getLineRight(i), maxRight);
            if (x1 <= x0)
                continue;
            float y = top + layout.getLineBaseline(i) + middle;
            canvas.drawLine(x0, y, x1, y, mLinePaint);
        }
    }
}
