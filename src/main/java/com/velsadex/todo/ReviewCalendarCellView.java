/*
 * A day cell for the review calendar. update asks StatusController for the day's plan status and
 * sets the text, background and stroke colours. drawBg then draws a rounded cell with those
 * paints, plus an inset fill when the cell is selected. selectable allows only in-range,
 * non-future days while the plan is not archived.
 */
package com.velsadex.todo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.calendarview.SCalendarCellView;

public class ReviewCalendarCellView extends SCalendarCellView {
    private static final String TAG = "ReviewCalendarCellView";
    private static final boolean DEBUG = false;

    /**
     * mPaintSel keeps its selection colour; update sets mPaintBg and mPaintStroke again for each
     * day.
     */
    private Paint mPaintSel;
    private Paint mPaintBg;
    private Paint mPaintStroke;

    private final RectF mRectF = new RectF();

    public ReviewCalendarCellView(Context context) {
        super(context);
    }

    /**
     * Background and stroke start as colour 0, which is fully transparent, until update gives them
     * a day's colours.
     */
    protected void initPaints() {
        super.initPaints();

        textPaint.setTextSize(SScreen.dpToPx(12f));

        mPaintSel = new Paint();
        mPaintSel.setAntiAlias(true);
        mPaintSel.setStyle(Paint.Style.FILL);
        mPaintSel.setColor(ContextCompat.getColor(getContext(), R.color.colorReviewCalSelBg));

        mPaintBg = new Paint();
        mPaintBg.setAntiAlias(true);
        mPaintBg.setStyle(Paint.Style.FILL);
        mPaintBg.setColor(0);

        mPaintStroke = new Paint();
        mPaintStroke.setAntiAlias(true);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(0);
        mPaintStroke.setStrokeWidth(SScreen.dpToPx(1));
    }

    /**
     * The cell is inset 10 dp on each side and 1.5 dp at top and bottom, with 6 dp corners. A
     * 48x40 dp cell gives a rect from (10, 1.5) to (38, 38.5).
     */
    protected void drawBg(Canvas canvas, float width, float height) {
        log("selected: " + selected);

        float pad = SScreen.dpToPx(10);
        float tb = SScreen.dpToPx(1.5f);
        float l = pad;
        float t = tb;
        float r = width - pad;
        float b = height - tb;
        mRectF.set(l, t, r, b);
        float cr = SScreen.dpToPx(6);
        // The stroke is drawn first and the fill on the same rect after it, so an opaque fill
        // covers the inner half of the stroke.
        canvas.drawRoundRect(mRectF, cr, cr, mPaintStroke);
        canvas.drawRoundRect(mRectF, cr, cr, mPaintBg);

        // The selection fill is inset by the 1 dp stroke width, and its corner radius drops from 6
        // to 5 dp so its curve follows the outline.
        if (selected) {
            float stroke = SScreen.dpToPx(1);
            l = l + stroke;
            t = t + stroke;
            r = r - stroke;
            b = b - stroke;
            mRectF.set(l, t, r, b);
            cr = cr - stroke;
            canvas.drawRoundRect(mRectF, cr, cr, mPaintSel);
        }
    }

    protected void update(int ymd, int targetYmd, int baseYmd) {
        super.update(ymd, targetYmd, baseYmd);
        // Status colours apply only when targetYmd equals baseYmd; otherwise only what
        // super.update set stays.
        if (targetYmd != baseYmd)
            return;

        StatusController sc = StatusController.getInstance();
        int dayStatus = sc.getPlanDayStatus(getContext(), ymd);

        int bgColor, strokeColor, textColor;
        // textColor holds a resource id resolved at the end, while bgColor and strokeColor are
        // already resolved colours. Statuses NONE and PARTIAL share the delayed look.
        switch (dayStatus) {
            case QTask.DAY_STATUS_NONE:
            case QTask.DAY_STATUS_PARTIAL:
                bgColor = ContextCompat.getColor(getContext(), R.color.colorReviewCalDelayedBg);
                strokeColor = ContextCompat.getColor(getContext(), R.color.colorReviewCalDelayedStroke);
                textColor = R.color.colorReviewCalArrangedText;
                break;
            case QTask.DAY_STATUS_ALL_DONE:
                bgColor = ContextCompat.getColor(getContext(), R.color.colorReviewCalDoneBg);
                strokeColor = ContextCompat.getColor(getContext(), R.color.colorReviewCalDoneStroke);
                textColor = R.color.colorReviewCalArrangedText;
                break;
            case QTask.DAY_STATUS_EMPTY:
                bgColor = 0;
                strokeColor = 0;
                textColor = R.color.colorReviewCalEmptyText;
                break;
            default:
                bgColor = 0;
                strokeColor = 0;
                textColor = R.color.colorReviewCalNaText;
                break;
        }
        // These overrides run in order and each later one wins, so today's colour beats selection
        // and selection beats the out-of-range colour.
        if (!inRange(ymd)) {
            textColor = R.color.colorReviewCalNaText;
        }
        if (selected) {
            textColor = R.color.colorReviewCalSelText;
        }
        if (isToday(ymd)) {
            textColor = R.color.colorReviewCalTodayText;
        }

        textPaint.setColor(ContextCompat.getColor(getContext(), textColor));
        mPaintBg.setColor(bgColor);
        mPaintStroke.setColor(strokeColor);
    }

    @Override
    protected boolean selectable(int ymd) {
        StatusController sc = StatusController.getInstance();

        // Days in the future, days out of range and every day of an archived plan cannot be
        // selected.
        return !sc.planIsArchived() && inRange(ymd) && !inFuture(ymd);
    }

    private static void log(String log) {}
}
