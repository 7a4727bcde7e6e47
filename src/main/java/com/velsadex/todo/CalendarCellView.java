/*
 * Draws one day cell of the calendar. update() runs the base update and then, in week mode or when
 * fm equals tm, sets the day-number colour from today/future/past and the status-dot colour from
 * the day's status. drawBg() reads those paints. When the cell is selected, it first stacks three
 * filled shapes: stroke colour, then page background, then selection fill. It then draws the small
 * status dot on every cell. In week mode the selection is a tab-shaped column. Otherwise it is a
 * rounded square around the number.
 */
package com.velsadex.todo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.calendarview.SCalendarCellView;

public class CalendarCellView extends SCalendarCellView {
    private static final String TAG = "CalendarCellView";
    private static final boolean DEBUG = false;
    /**
     * Shared scratch rectangle, reset before each rect or rounded-rect draw, so drawing makes no
     * new RectF.
     */
    private final RectF mRectF = new RectF();
    /**
     * mPaintSel is recoloured before each selection layer. mPaintDot gets its colour only in
     * update(), so it stays transparent, and the dot invisible, until update() sets a status
     * colour.
     */
    private Paint mPaintSel, mPaintDot;

    public CalendarCellView(Context context) {
        super(context);
    }

    @Override
    protected void initPaints() {
        super.initPaints();
        textPaint.setTextSize(SScreen.dpToPx(15));
        mPaintSel = new Paint();
        mPaintSel.setAntiAlias(true);
        mPaintSel.setStyle(Paint.Style.FILL);
        mPaintDot = new Paint();
        mPaintDot.setAntiAlias(true);
        mPaintDot.setStyle(Paint.Style.FILL);
        mPaintDot.setColor(Color.TRANSPARENT);
    }

    @Override
    protected void drawBg(Canvas canvas, float width, float height) {
        log("selected: " + selected);

        // rd is half of 28dp. x and y are the top-left of a 28dp square centred in the cell. For
        // example, at 2px per dp in a 100px-wide cell, rd = 28 and x = (100 - 56) / 2 = 22.
        float rd = SScreen.dpToPx(28) / 2;
        float x = (width - rd * 2) / 2;
        float y = (height - rd * 2) / 2;

        float dotRd = SScreen.dpToPx(2);
        // The dot's radius is 2dp. Its centre is 14dp from the top in week mode. Otherwise it sits
        // 6dp below the top of the centred square.
        float dotCy = isWeekMode() ? SScreen.dpToPx(12) + dotRd : y + SScreen.dpToPx(4) + dotRd;
        // The layers must be painted in this order. Each later, smaller layer covers the middle of
        // the one before, which leaves a thin stroke ring, then a gap in the page colour, then the
        // fill.
        if (selected) {
            if (isWeekMode()) {
                int colorSS = ContextCompat.getColor(getContext(), R.color.colorCalSelStroke);
                mPaintSel.setColor(colorSS);
                drawBgLayer(canvas, width, 0);

                int colorBg = ContextCompat.getColor(getContext(), R.color.colorBg);
                mPaintSel.setColor(colorBg);
                drawBgLayer(canvas, width, 1);

                int colorSB = ContextCompat.getColor(getContext(), R.color.colorCalSelBg);
                mPaintSel.setColor(colorSB);
                drawBgLayer(canvas, width, 3);
            } else {
                // The insets of 3dp, 2dp and 0dp grow the 28dp square by 6dp, 4dp and 0dp. This
                // gives a 1dp stroke ring outside a 2dp background gap.
                float dr = SScreen.dpToPx(3);
                int colorSS = ContextCompat.getColor(getContext(), R.color.colorCalSelStroke);
                mPaintSel.setColor(colorSS);
                mRectF.set(x - dr, y - dr, x + rd * 2 + dr, y + rd * 2 + dr);
                // The corner radius is 40% of the rect's own width, so each layer keeps the same
                // rounded-square look whatever its size.
                float rx = mRectF.width() * 0.4f;
                canvas.drawRoundRect(mRectF, rx, rx, mPaintSel);

                dr = SScreen.dpToPx(2);
                int colorBg = ContextCompat.getColor(getContext(), R.color.colorBg);
                mPaintSel.setColor(colorBg);
                mRectF.set(x - dr, y - dr, x + rd * 2 + dr, y + rd * 2 + dr);
                rx = mRectF.width() * 0.4f;
                canvas.drawRoundRect(mRectF, rx, rx, mPaintSel);

                dr = SScreen.dpToPx(0);
                int colorSB = ContextCompat.getColor(getContext(), R.color.colorCalSelBg);
                mPaintSel.setColor(colorSB);
                mRectF.set(x - dr, y - dr, x + rd * 2 + dr, y + rd * 2 + dr);
                rx = mRectF.width() * 0.4f;
                canvas.drawRoundRect(mRectF, rx, rx, mPaintSel);
            }
        }

        // The dot is drawn whether or not the cell is selected. Its x is inset 2dp from the right
        // edge of the 28dp square.
        canvas.drawCircle(x + rd * 2 - SScreen.dpToPx(2) - dotRd, dotCy, dotRd, mPaintDot);
    }

    /**
     * The layer is a circle whose top half is covered by a rect reaching up to y = 0, which makes
     * a tab with a rounded bottom. Indexes 0, 1 and 3 give diameters of 36, 34 and 30dp, with
     * bottoms at 41, 40 and 38dp. So the stroke shows 1dp and the gap 2dp.
     */
    private void drawBgLayer(Canvas canvas, float width, int index) {
        float rd = SScreen.dpToPx(36 - index * 2) / 2;
        float x = (width - rd * 2) / 2;
        float y = SScreen.dpToPx(41 - index) - rd;
        canvas.drawCircle(x + rd, y, rd, mPaintSel);
        mRectF.set(x, 0, x + rd * 2, y);
        canvas.drawRect(mRectF, mPaintSel);
    }

    @Override
    protected void update(int depoch, int fm, int tm) {
        super.update(depoch, fm, tm);
        // In any other case, both paints keep the colours set by the last update that passed this
        // check.
        if (isWeekMode() || fm == tm) {
            int color;
            if (isToday(depoch)) {
                color = ContextCompat.getColor(getContext(), R.color.colorCalTodayText);
            } else {
                if (inFuture(depoch)) {
                    color = ContextCompat.getColor(getContext(), R.color.colorCalFutureText);
                } else {
                    color = ContextCompat.getColor(getContext(), R.color.colorCalPastText);
                }
            }
            textPaint.setColor(color);

            // The status is fetched on every update, so the dot follows the latest data for this
            // depoch.
            int status = StatusController.getInstance().getDayStatus(getContext(), depoch);
            // Day statuses NONE, PARTIAL and ALL_DONE pick the none, partial and all-done colours;
            // any other value makes the dot transparent.
            switch (status) {
                case QTask.DAY_STATUS_NONE:
                    color = ContextCompat.getColor(getContext(), R.color.colorStateNone);
                    break;
                case QTask.DAY_STATUS_PARTIAL:
                    color = ContextCompat.getColor(getContext(), R.color.colorStatePartial);
                    break;
                case QTask.DAY_STATUS_ALL_DONE:
                    color = ContextCompat.getColor(getContext(), R.color.colorStateAllDone);
                    break;
                default:
                    color = Color.TRANSPARENT;
                    break;
            }
            mPaintDot.setColor(color);
        }
    }

    private static void log(String msg) {
    }
}
