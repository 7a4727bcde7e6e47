/*
 * Draws a calendar strip cell that is drawn only in week mode when selected. It stacks three
 * filled layers anchored at the bottom edge (stroke colour, page background, selection fill), and
 * each later, smaller layer covers the middle of the one before. update() sets the text colour
 * from whether the depoch field is today, in the future or in the past, and uses the past colour
 * outside week mode.
 */
package com.velsadex.todo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.calendarview.SCalendarWeekView;

public class CalendarWeekView extends SCalendarWeekView {
    private static final String TAG = "CalendarWeekView";
    private static final boolean DEBUG = false;
    private final RectF mRectF = new RectF();
    private Paint mPaintSel;

    public CalendarWeekView(Context context) {
        super(context);
    }

    @Override
    protected void initPaints() {
        super.initPaints();
        textPaint.setTextSize(SScreen.dpToPx(12));
        mPaintSel = new Paint();
        mPaintSel.setAntiAlias(true);
        mPaintSel.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void drawBg(Canvas canvas, float width, float height) {
        // Outside week mode, or when not selected, no background is drawn at all.
        if (isWeekMode() && selected) {
            int colorSS = ContextCompat.getColor(getContext(), R.color.colorCalSelStroke);
            mPaintSel.setColor(colorSS);
            drawBgLayer(canvas, width, height, 0);

            int colorBg = ContextCompat.getColor(getContext(), R.color.colorBg);
            mPaintSel.setColor(colorBg);
            drawBgLayer(canvas, width, height, 1);

            int colorSB = ContextCompat.getColor(getContext(), R.color.colorCalSelBg);
            mPaintSel.setColor(colorSB);
            drawBgLayer(canvas, width, height, 3);
        }
    }

    /**
     * The circle's top sits (25 - index) dp above the bottom edge, and the rect fills from the
     * circle's centre down to the bottom. This makes a tab with a rounded top. Indexes 0, 1 and 3
     * give 36, 34 and 30dp widths with tops at 25, 24 and 22dp, so the stroke shows 1dp and the
     * gap 2dp.
     */
    private void drawBgLayer(Canvas canvas, float width, float height, int index) {
        float rd = SScreen.dpToPx(36 - index * 2) / 2;
        float x = (width - rd * 2) / 2;
        float y = SScreen.dpToPx(25 - index);
        canvas.drawCircle(x + rd, height - y + rd, rd, mPaintSel);
        mRectF.set(x, height - y + rd, x + rd * 2, height);
        canvas.drawRect(mRectF, mPaintSel);
    }

    @Override
    protected float getTxtMarginTop() {
        // The text is placed 11dp below the top of the cell.
        return SScreen.dpToPx(11);
    }

    @Override
    protected void update(int index) {
        int color;
        if (isWeekMode()) {
            if (isToday(depoch)) {
                color = ContextCompat.getColor(getContext(), R.color.colorCalTodayText);
            } else {
                if (inFuture(depoch)) {
                    color = ContextCompat.getColor(getContext(), R.color.colorCalFutureText);
                } else {
                    color = ContextCompat.getColor(getContext(), R.color.colorCalPastText);
                }
            }
        } else {
            color = ContextCompat.getColor(getContext(), R.color.colorCalPastText);
        }
        textPaint.setColor(color);
    }

    private static void log(String msg) {
    }
}
