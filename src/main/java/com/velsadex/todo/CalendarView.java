/*
 * Draws a calendar on top of SCalendarView by supplying its sizes, text paints and cell
 * backgrounds for week-label cells and day cells. Text colours come from comparing each cell's
 * epoch with todayEpoch. A selected cell gets three stacked shapes painted with mPaintSel: a
 * stroke colour, then the background colour, then the selection fill, each drawn smaller than the
 * one before. updateDayCellPaints looks up the day's status and leaves its colour in mPaintDot,
 * and drawDayCellBg later paints the status dot with whatever colour that paint holds at the time.
 */
package com.velsadex.todo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.velsadex.slib.calendar.SCalendarView;
import com.velsadex.slib.calendar.SStatusController;
import com.velsadex.slib.utils.SScreen;

public class CalendarView extends SCalendarView {
    private static final boolean DEBUG = BuildConfig.DEBUG && false;
    private static final String TAG = "CalendarView";

    /**
     * One Dims object is shared by every instance, and dims() rewrites the same three fields on
     * each call before returning it.
     */
    private final static Dims sDims = new Dims();

    /**
     * mPaintSel is reused for every selection layer, so its colour is set again before each layer
     * is drawn.
     */
    private Paint mPaintSel;
    /**
     * mPaintDot carries the status colour from updateDayCellPaints to the dot drawn in
     * drawDayCellBg.
     */
    private Paint mPaintDot;
    /**
     * A scratch rectangle shared by all background drawing, which avoids allocating one on every
     * draw.
     */
    private final RectF mRectF = new RectF();

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaintSel = new Paint();
        mPaintSel.setAntiAlias(true);
        mPaintSel.setStyle(Paint.Style.FILL);
        mPaintDot = new Paint();
        mPaintDot.setAntiAlias(true);
        mPaintDot.setStyle(Paint.Style.FILL);
        // The dot starts transparent, so a dot drawn before any status lookup is invisible.
        mPaintDot.setColor(Color.TRANSPARENT);
    }

    @Override
    protected Dims dims() {
        // All three values are in dp.
        sDims.weekHeightDp = 28;
        sDims.cellHeightDp = 44;
        sDims.wPaddingDp = 5;
        return sDims;
    }

    @Override
    protected float weekCellTxtMarginTop() {
        return SScreen.dpToPx(11);
    }

    @Override
    protected void updateWeekCellPaints(Paint paint, int epoch, int wOffset, int todayEpoch) {
        paint.setTextSize(SScreen.dpToPx(12));
        int color;
        // Only week mode colours week labels by today, future and past; in the other mode every
        // label uses the past colour.
        if (isWeekMode()) {
            if (epoch == todayEpoch) {
                color = ContextCompat.getColor(getContext(), R.color.colorCalTodayText);
            } else if (epoch > todayEpoch) {
                color = ContextCompat.getColor(getContext(), R.color.colorCalFutureText);
            } else {
                color = ContextCompat.getColor(getContext(), R.color.colorCalPastText);
            }
        } else {
            color = ContextCompat.getColor(getContext(), R.color.colorCalPastText);
        }
        paint.setColor(color);
    }

    @Override
    protected void drawWeekCellBg(Canvas canvas, float cellWidth, float cellHeight, int epoch, int wOffset, int todayEpoch) {
        // A week label is highlighted only in week mode, and only the one whose epoch equals the
        // selected depoch.
        if (isWeekMode() && getSelectedDepoch() == epoch) {
            int color = ContextCompat.getColor(getContext(), R.color.colorCalSelStroke);
            mPaintSel.setColor(color);
            // Insets 0, 1 and 3 give widths of 36, 34 and 30 dp, leaving a 1 dp stroke ring and
            // then a 2 dp background gap around the fill.
            drawWeekCellBgLayer(canvas, cellWidth, cellHeight, 0);
            color = ContextCompat.getColor(getContext(), R.color.colorBg);
            mPaintSel.setColor(color);
            drawWeekCellBgLayer(canvas, cellWidth, cellHeight, 1);
            color = ContextCompat.getColor(getContext(), R.color.colorCalSelBg);
            mPaintSel.setColor(color);
            drawWeekCellBgLayer(canvas, cellWidth, cellHeight, 3);
        }
    }

    /**
     * Draws a tab that is rounded at the top and square at the cell's bottom edge: a circle plus a
     * rectangle running from the circle's centre down to cellHeight. Its top lies boundLen above
     * the bottom. For inset 0, the width is 36 dp and the radius 18 dp, and the top is 25 dp above
     * the bottom, so circleY is cellHeight minus 7 dp. Inset 1 moves the top 1 dp lower and each
     * side 1 dp inward.
     */
    private void drawWeekCellBgLayer(Canvas canvas, float cellWidth, float cellHeight, int inflate) {
        float width = SScreen.dpToPx(36 - inflate * 2);
        float boundLen = SScreen.dpToPx(25 - inflate);
        float radius = width / 2;
        float left = (cellWidth - width) / 2;
        float circleY = cellHeight - boundLen + radius;
        canvas.drawCircle(left + radius, circleY, radius, mPaintSel);
        mRectF.set(left, circleY, left + width, cellHeight);
        canvas.drawRect(mRectF, mPaintSel);
    }

    @Override
    protected void updateDayCellPaints(Paint paint, int epoch, int wOffset, int todayEpoch) {
        // Unlike week labels, day numbers use the today, future and past colours in both modes.
        paint.setTextSize(SScreen.dpToPx(15));
        int color;
        if (epoch == todayEpoch) {
            color = ContextCompat.getColor(getContext(), R.color.colorCalTodayText);
        } else if (epoch > todayEpoch) {
            color = ContextCompat.getColor(getContext(), R.color.colorCalFutureText);
        } else {
            color = ContextCompat.getColor(getContext(), R.color.colorCalPastText);
        }
        paint.setColor(color);

        // Day statuses NONE, PARTIAL and ALL_DONE select the None, Partial and AllDone colors. Any
        // other value leaves the dot transparent.
        int status = SStatusController.major().get(epoch);
        switch (status) {
            case QTask.DAY_STATUS_PARTIAL:
                color = ContextCompat.getColor(getContext(), R.color.colorStatePartial);
                break;

            case QTask.DAY_STATUS_ALL_DONE:
                color = ContextCompat.getColor(getContext(), R.color.colorStateAllDone);
                break;

            case QTask.DAY_STATUS_NONE:
                color = ContextCompat.getColor(getContext(), R.color.colorStateNone);
                break;

            default:
                color = Color.TRANSPARENT;
                break;
        }
        // Only the paint is updated here; the dot itself is drawn in drawDayCellBg.
        mPaintDot.setColor(color);
    }

    @Override
    protected void drawDayCellBg(Canvas canvas, float cellWidth, float cellHeight, int epoch, int wOffset, int dOffset) {
        // The day box is 28 dp wide and centred horizontally. The dot has a 2 dp radius, and its
        // centre sits 4 dp inside the box's right edge. In week mode the dot's centre is 14 dp
        // below the cell top. In the other mode it is 4 dp below the box top plus the radius; with
        // the 44 dp cell height from dims(), the box top is 8 dp down, which also gives 14 dp.
        float width = SScreen.dpToPx(28);
        float left = (cellWidth - width) / 2;
        float right = left + width;
        float dotSize = SScreen.dpToPx(2);
        float dotX = right - SScreen.dpToPx(2) - dotSize;
        float dotY = (isWeekMode() ? SScreen.dpToPx(12) : SScreen.dpToPx(4) + (cellHeight - width) / 2) + dotSize;

        if (getSelectedDepoch() == epoch) {
            // Week mode draws a shape that is open at the top. The other mode draws three
            // concentric rounded squares.
            if (isWeekMode()) {
                int color = ContextCompat.getColor(getContext(), R.color.colorCalSelStroke);
                mPaintSel.setColor(color);
                drawDayCellBgLayer(canvas, cellWidth, 0);
                color = ContextCompat.getColor(getContext(), R.color.colorBg);
                mPaintSel.setColor(color);
                drawDayCellBgLayer(canvas, cellWidth, 1);
                color = ContextCompat.getColor(getContext(), R.color.colorCalSelBg);
                mPaintSel.setColor(color);
                drawDayCellBgLayer(canvas, cellWidth, 3);
            } else {
                // The box is inset by 3, 2 and 0 dp, with corner radius 0.4 times the current
                // width. For example, the 34 dp stroke square gets a 13.6 dp radius. This leaves a
                // 1 dp stroke and a 2 dp gap around the 28 dp fill.
                float top = (cellHeight - width) / 2;
                float bottom = top + width;
                float radius, inflate;

                inflate = SScreen.dpToPx(3);
                int color = ContextCompat.getColor(getContext(), R.color.colorCalSelStroke);
                mPaintSel.setColor(color);
                mRectF.set(left - inflate, top - inflate, right + inflate, bottom + inflate);
                radius = mRectF.width() * 0.4f;
                canvas.drawRoundRect(mRectF, radius, radius, mPaintSel);

                inflate = SScreen.dpToPx(2);
                color = ContextCompat.getColor(getContext(), R.color.colorBg);
                mPaintSel.setColor(color);
                mRectF.set(left - inflate, top - inflate, right + inflate, bottom + inflate);
                radius = mRectF.width() * 0.4f;
                canvas.drawRoundRect(mRectF, radius, radius, mPaintSel);

                inflate = SScreen.dpToPx(0);
                color = ContextCompat.getColor(getContext(), R.color.colorCalSelBg);
                mPaintSel.setColor(color);
                mRectF.set(left - inflate, top - inflate, right + inflate, bottom + inflate);
                radius = mRectF.width() * 0.4f;
                canvas.drawRoundRect(mRectF, radius, radius, mPaintSel);
            }
        }

        //draw dot
        canvas.drawCircle(dotX, dotY, dotSize, mPaintDot);
    }

    /**
     * This is the mirror image of drawWeekCellBgLayer: square at the cell top and rounded at the
     * bottom, which lies boundLen below the top. For inset 0, the radius is 18 dp and circleY is
     * 41 − 18 = 23 dp, and the rectangle runs from 0 to 23 dp. The flat edges let this shape and
     * the week tab meet without a seam when they are drawn edge to edge.
     */
    private void drawDayCellBgLayer(Canvas canvas, float cellWidth, int inflate) {
        float width = SScreen.dpToPx(36 - inflate * 2);
        float boundLen = SScreen.dpToPx(41 - inflate);
        float radius = width / 2;
        float left = (cellWidth - width) / 2;
        float circleY = boundLen - radius;
        canvas.drawCircle(left + radius, circleY, radius, mPaintSel);
        mRectF.set(left, 0, left + width, circleY);
        canvas.drawRect(mRectF, mPaintSel);
    }

    /**
     * No foreground is drawn over day cells.
     */
    @Override
    protected void drawDayCellFg(Canvas canvas, float cellWidth, float cellHeight, int epoch, int wOffset, int dOffset) {

    }

    /**
     * No foreground is drawn over week-label cells.
     */
    @Override
    protected void drawWeekCellFg(Canvas canvas, float cellWidth, float cellHeight, int epoch, int wOffset, int dOffset) {

    }

    private static void log(final String txt) {
        if (DEBUG) {
            Log.d(TAG, txt);
        }
    }
}
