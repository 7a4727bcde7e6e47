/*
 * Draws a compact calendar of one plan's review history, where each day up to today that lies in
 * range shows a rounded tile colored by the status SStatusController stores for the plan and that
 * day. updateDayCellPaints picks the text color and loads the tile colors into the shared mPaintBg
 * and mPaintStroke. drawDayCellBg then draws with those paints, so it relies on
 * updateDayCellPaints having just run for the same cell. cellSelectable limits taps to in-range
 * days up to today of a plan that is not archived.
 */
package com.velsadex.todo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.calendar.SCalendarView;
import com.velsadex.slib.calendar.SStatusController;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.utils.SScreen;

public class ReviewCalendar extends SCalendarView {
    private static final boolean DEBUG = false;

    private static final String TAG = "ReviewCalendar";

    /**
     * One Dims instance is shared by every ReviewCalendar, and dims() writes the same values into
     * it on each call, so all instances get identical sizes.
     */
    private static final Dims sDims = new Dims();

    /**
     * mPaintBg and mPaintStroke carry per-cell state: updateDayCellPaints rewrites their colors
     * for each day cell and drawDayCellBg reads them back. mPaintSel keeps one fixed color.
     */
    private Paint mPaintSel, mPaintBg, mPaintStroke;

    /**
     * Reused for every rounded rectangle so drawing allocates nothing per cell.
     */
    private final RectF mRectF = new RectF();

    private QPlan mPlan;

    public ReviewCalendar(Context context) {
        this(context, null, 0);
    }

    public ReviewCalendar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReviewCalendar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG + Thread.currentThread().getStackTrace()[3].getLineNumber(), msg);
        }
    }

    private void init() {
        mPaintSel = new Paint();
        mPaintSel.setAntiAlias(true);
        mPaintSel.setStyle(Paint.Style.FILL);
        mPaintSel.setColor(ContextCompat.getColor(getContext(), R.color.colorReviewCalSelBg));

        mPaintBg = new Paint();
        mPaintBg.setAntiAlias(true);
        mPaintBg.setStyle(Paint.Style.FILL);
        // Color 0 is fully transparent, so a tile shows nothing until a status sets a color.
        mPaintBg.setColor(0);

        mPaintStroke = new Paint();
        mPaintStroke.setAntiAlias(true);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(0);
        float sw = SScreen.dpToPx(1.0f);
        mPaintStroke.setStrokeWidth(sw);
    }

    @Override
    protected Dims dims() {
        sDims.weekHeightDp = 29.0f;
        sDims.cellHeightDp = 29.0f;
        sDims.wPaddingDp = 0.0f;
        return sDims;
    }

    @Override
    protected void updateWeekCellPaints(Paint paint, int index, int weekIndex, int weekNum) {
        paint.setTextSize(SScreen.dpToPx(12.0f));
    }

    @Override
    protected void drawWeekCellBg(Canvas canvas, float width, float height, int index, int weekIndex, int weekNum) {

    }

    @Override
    protected void drawWeekCellFg(Canvas canvas, float width, float height, int index, int weekIndex, int weekNum) {

    }

    @Override
    protected void updateDayCellPaints(Paint paint, int index, int weekIndex, int todayDepoch) {
        paint.setTextSize(SScreen.dpToPx(12.0f));

        // Header cells (weekIndex 0 or below) and a calendar with no plan get only the text size,
        // and their text and tile colors are left unchanged.
        if (weekIndex <= 0 || mPlan == null) {
            return;
        }

        // Days after today or outside the depoch range are not looked up, and 0 is passed to
        // val2Status instead.
        boolean dayInRange = (index <= todayDepoch) && inDepochRange(index);
        int storedStatus = dayInRange ? SStatusController.major().get(mPlan.id, index) : 0;
        QTask.Status status = QTask.val2Status(storedStatus);

        int textColor = R.color.colorReviewCalArrangedText;
        int bg = 0;
        int stroke;
        // Only done and delayed days get a tile. Every other status keeps bg and stroke at 0
        // (transparent) and uses the empty-day text color.
        switch (status) {
            case done:
                bg = ContextCompat.getColor(getContext(), R.color.colorReviewCalDoneBg);
                stroke = ContextCompat.getColor(getContext(), R.color.colorReviewCalDoneStroke);
                break;
            case delayed:
                bg = ContextCompat.getColor(getContext(), R.color.colorReviewCalDelayedBg);
                stroke = ContextCompat.getColor(getContext(), R.color.colorReviewCalDelayedStroke);
                break;
            default:
                textColor = R.color.colorReviewCalEmptyText;
                stroke = 0;
                break;
        }

        // Text color precedence runs today, then selected, then status, so a selected day that is
        // also today uses the today color.
        if (getSelectedDepoch() == index) {
            textColor = R.color.colorReviewCalSelText;
        }

        if (index == todayDepoch) {
            textColor = R.color.colorReviewCalTodayText;
        }

        // textColor holds a resource id up to this point and is resolved to a color here.
        paint.setColor(ContextCompat.getColor(getContext(), textColor));

        mPaintBg.setColor(bg);
        mPaintStroke.setColor(stroke);
    }

    @Override
    protected float weekCellTxtMarginTop() {
        return SScreen.dpToPx(11.0f);
    }

    @Override
    protected void drawDayCellBg(Canvas canvas, float width, float height, int index, int weekIndex, int weekNum) {
        // The tile is inset 10dp from each side and 1.5dp from top and bottom, with 6dp corners.
        // The stroke is drawn first and the fill over it, so the fill covers the inner half of the
        // 1dp stroke.
        float l = SScreen.dpToPx(10.0f);
        float r = width - l;
        float t = SScreen.dpToPx(1.5f);
        float b = height - t;
        mRectF.set(l, t, r, b);
        float radius = SScreen.dpToPx(6.0f);
        canvas.drawRoundRect(mRectF, radius, radius, mPaintStroke);
        canvas.drawRoundRect(mRectF, radius, radius, mPaintBg);

        // The selection highlight is a second rect inset by the stroke width, with its radius
        // reduced by the same amount so its corners stay concentric with the tile.
        if (getSelectedDepoch() == index) {
            float sw = SScreen.dpToPx(1.0f);
            mRectF.set(l + sw, t + sw, r - sw, b - sw);
            canvas.drawRoundRect(mRectF, radius - sw, radius - sw, mPaintSel);
        }
    }

    @Override
    protected void drawDayCellFg(Canvas canvas, float width, float height, int index, int weekIndex, int weekNum) {

    }

    @Override
    protected boolean cellSelectable(int depoch, int todayDepoch) {
        // A null plan counts as not archived. The day must also be a real depoch, lie in range and
        // not be after today.
        boolean archived = mPlan != null && mPlan.archived;
        return !STimestamp.isDepNull(depoch) && !archived && inDepochRange(depoch) &&
                depoch <= todayDepoch;
    }

    /*----------------------------------------------------------------------------*/
    void setPlan(QPlan plan) {
        // The new plan is used on the next paint pass, because this method does not redraw the
        // view itself.
        mPlan = plan;
    }

}
