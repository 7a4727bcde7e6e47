package com.velsadex.slib.calendar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SScreen;

/**
 * A self-drawn calendar of pages, swiped sideways. A page is one week (week mode) or one month
 * (month mode, six week rows; days of other months stay blank). On top sits a row of weekday
 * cells (the week cells), below it the rows of day cells. Weeks begin on Sunday. The subclass
 * sizes the rows in dims() and paints each cell in the hooks, in this order per cell: update the
 * paints, draw the background, the text, then the foreground.
 *
 * Hook arguments: for a week cell (depoch, column, todayDepoch), where depoch is the day of that
 * column in the first row; for a day cell update (depoch, row, todayDepoch) and draw (depoch, row,
 * column), where row counts from 1.
 */
public abstract class SCalendarView extends View {
    private static final int MONTH_ROWS = 6;
    private static final long SETTLE_DURATION = 250;
    private static final float FLING_VELOCITY_DP = 400f;

    private static final int DEF_TEXT_COLOR = Color.GRAY;

    public static class Dims {
        public float weekHeightDp;
        public float cellHeightDp;
        public float wPaddingDp;

        public Dims() {
        }
    }

    public interface EventHandler {
        /**
         * pageBeginDepoch is the first day of the week page, or the first day of the month.
         */
        void onPageChanged(int pageBeginDepoch);

        /**
         * Returns true to take the selection.
         */
        boolean onSelected(int depoch, int row, int column);

        void onBlankClicked();

        void onScrollStatusChanged(boolean scrolling);
    }

    private boolean mWeekMode = false;
    private int mPageBegin;
    private int mSelectedDepoch = STimestamp.depNull();
    private int mMinDepoch = STimestamp.depNull();
    private int mMaxDepoch = STimestamp.depNull();
    private EventHandler mEventHandler;
    private boolean mFirstPageReported = false;

    private final Paint mWeekPaint = new Paint();
    private final Paint mDayPaint = new Paint();
    private final String[] mWeekdayNames = new String[7];

    /**
     * Horizontal shift of the current page while it is dragged or settles; the neighbour page is
     * drawn next to it.
     */
    private float mOffsetX = 0f;
    private ValueAnimator mAnimator;

    /**
     * Redraws the calendar when new statuses arrive; the subclasses read them while drawing.
     */
    private final SStatusController.OnUpdatedListener mStatusListener = this::update;

    private final int mTouchSlop;
    private VelocityTracker mVt;
    private float mDownX, mDownY;
    private boolean mDragging;
    private boolean mTracking;

    public SCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mWeekPaint.setAntiAlias(true);
        mWeekPaint.setTextAlign(Paint.Align.CENTER);
        mDayPaint.setAntiAlias(true);
        mDayPaint.setTextAlign(Paint.Align.CENTER);
        for (int w = 0; w < 7; w++) {
            mWeekdayNames[w] = context.getString(SDateTime.getWeekdayNameResId(w));
        }
        mPageBegin = pageBeginOf(STimestamp.getDepoch());
    }

    /*------------------------------------------------------------------------------------------*/
    /* Hooks of the subclasses */

    protected abstract Dims dims();

    /**
     * The top of the weekday text in a week cell, in px.
     */
    protected abstract float weekCellTxtMarginTop();

    protected abstract void updateWeekCellPaints(Paint textPaint, int depoch, int column, int todayDepoch);

    protected abstract void drawWeekCellBg(Canvas canvas, float cellWidth, float cellHeight, int depoch, int column, int todayDepoch);

    protected abstract void drawWeekCellFg(Canvas canvas, float cellWidth, float cellHeight, int depoch, int column, int todayDepoch);

    protected abstract void updateDayCellPaints(Paint textPaint, int depoch, int row, int todayDepoch);

    protected abstract void drawDayCellBg(Canvas canvas, float cellWidth, float cellHeight, int depoch, int row, int column);

    protected abstract void drawDayCellFg(Canvas canvas, float cellWidth, float cellHeight, int depoch, int row, int column);

    protected boolean cellSelectable(int depoch, int todayDepoch) {
        return !STimestamp.isDepNull(depoch) && inDepochRange(depoch);
    }

    protected int getSelectedDepoch() {
        return mSelectedDepoch;
    }

    /**
     * A null bound leaves that side open.
     */
    protected boolean inDepochRange(int depoch) {
        return (STimestamp.isDepNull(mMinDepoch) || depoch >= mMinDepoch) &&
                (STimestamp.isDepNull(mMaxDepoch) || depoch <= mMaxDepoch);
    }

    /*------------------------------------------------------------------------------------------*/
    /* Public API */

    /**
     * Switching keeps the selected day in sight when it is on the current page, else today, else
     * the page's first day.
     */
    public void setWeekMode(boolean weekMode) {
        if (mWeekMode == weekMode) {
            return;
        }
        int anchor = mPageBegin;
        int today = STimestamp.getDepoch();
        if (inPage(mSelectedDepoch, mPageBegin)) {
            anchor = mSelectedDepoch;
        } else if (inPage(today, mPageBegin)) {
            anchor = today;
        }
        stopAnimation();
        mWeekMode = weekMode;
        mPageBegin = pageBeginOf(anchor);
        requestLayout();
        invalidate();
        firePageChanged();
    }

    public boolean isWeekMode() {
        return mWeekMode;
    }

    /**
     * Selects the day and tells the event handler; the page stays as it is.
     */
    public void select(int depoch) {
        doSelect(depoch, 0, 0);
    }

    /**
     * Shows the page that holds the day.
     */
    public void scrollTo(int depoch) {
        stopAnimation();
        mPageBegin = pageBeginOf(depoch);
        invalidate();
        firePageChanged();
    }

    /**
     * Shows today's page and selects today.
     */
    public void returnToday() {
        int today = STimestamp.getDepoch();
        scrollTo(today);
        select(today);
    }

    public boolean isTodayInCurPage() {
        return inPage(STimestamp.getDepoch(), mPageBegin);
    }

    public void update() {
        invalidate();
    }

    public void updateCurPage() {
        invalidate();
    }

    public void prevMonth() {
        int target = STimestamp.getMonthBeginDepoch(STimestamp.getMonthBeginDepoch(mPageBegin) - 1);
        turnTo(pageBeginOf(target), -1);
    }

    public void nextMonth() {
        int target = STimestamp.getMonthEndDepoch(mPageBegin) + 1;
        turnTo(pageBeginOf(target), 1);
    }

    /**
     * Limits selection and paging to [minDepoch, maxDepoch]; depNull leaves a side open. A page
     * outside the range moves to the range's nearest end.
     */
    public void setDepochRange(int minDepoch, int maxDepoch) {
        mMinDepoch = minDepoch;
        mMaxDepoch = maxDepoch;
        int page = mPageBegin;
        if (!STimestamp.isDepNull(mMinDepoch) && pageEndOf(page) < mMinDepoch) {
            page = pageBeginOf(mMinDepoch);
        }
        if (!STimestamp.isDepNull(mMaxDepoch) && page > mMaxDepoch) {
            page = pageBeginOf(mMaxDepoch);
        }
        if (page != mPageBegin) {
            stopAnimation();
            mPageBegin = page;
            firePageChanged();
        }
        invalidate();
    }

    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    /*------------------------------------------------------------------------------------------*/

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SStatusController.major().addOnUpdatedListener(mStatusListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SStatusController.major().removeOnUpdatedListener(mStatusListener);
        stopAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Dims dims = dims();
        int rows = mWeekMode ? 1 : MONTH_ROWS;
        int h = (int) Math.ceil(SScreen.dpToPx(dims.weekHeightDp) + rows * SScreen.dpToPx(dims.cellHeightDp));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The first page is reported once the view has its size.
        if (!mFirstPageReported) {
            mFirstPageReported = true;
            post(this::firePageChanged);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        drawPage(canvas, mPageBegin, mOffsetX);
        if (mOffsetX > 0) {
            drawPage(canvas, prevPageOf(mPageBegin), mOffsetX - w);
        } else if (mOffsetX < 0) {
            drawPage(canvas, nextPageOf(mPageBegin), mOffsetX + w);
        }
    }

    private void drawPage(Canvas canvas, int pageBegin, float offsetX) {
        Dims dims = dims();
        float pad = SScreen.dpToPx(dims.wPaddingDp);
        float weekH = SScreen.dpToPx(dims.weekHeightDp);
        float cellH = SScreen.dpToPx(dims.cellHeightDp);
        float cellW = (getWidth() - 2 * pad) / 7f;
        int today = STimestamp.getDepoch();
        int gridBegin = STimestamp.getWeekBeginDepoch(pageBegin);
        int rows = mWeekMode ? 1 : MONTH_ROWS;
        int pageEnd = pageEndOf(pageBegin);
        float top = getPaddingTop();

        canvas.save();
        canvas.translate(offsetX, 0);
        float txtTop = weekCellTxtMarginTop();
        for (int col = 0; col < 7; col++) {
            int depoch = gridBegin + col;
            canvas.save();
            canvas.translate(pad + col * cellW, top);
            resetPaint(mWeekPaint);
            updateWeekCellPaints(mWeekPaint, depoch, col, today);
            drawWeekCellBg(canvas, cellW, weekH, depoch, col, today);
            canvas.drawText(mWeekdayNames[col], cellW / 2, txtTop - mWeekPaint.ascent(), mWeekPaint);
            drawWeekCellFg(canvas, cellW, weekH, depoch, col, today);
            canvas.restore();
        }

        int monthBegin = STimestamp.getMonthBeginDepoch(gridBegin);
        int monthEnd = STimestamp.getMonthEndDepoch(gridBegin);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < 7; col++) {
                int depoch = gridBegin + row * 7 + col;
                if (depoch > monthEnd) {
                    monthBegin = monthEnd + 1;
                    monthEnd = STimestamp.getMonthEndDepoch(monthBegin);
                }
                if (depoch < pageBegin || depoch > pageEnd) {
                    continue;
                }
                canvas.save();
                canvas.translate(pad + col * cellW, top + weekH + row * cellH);
                resetPaint(mDayPaint);
                updateDayCellPaints(mDayPaint, depoch, row + 1, today);
                drawDayCellBg(canvas, cellW, cellH, depoch, row + 1, col);
                float baseline = cellH / 2 - (mDayPaint.ascent() + mDayPaint.descent()) / 2;
                canvas.drawText(String.valueOf(depoch - monthBegin + 1), cellW / 2, baseline, mDayPaint);
                drawDayCellFg(canvas, cellW, cellH, depoch, row + 1, col);
                canvas.restore();
            }
        }
        canvas.restore();
    }

    private void resetPaint(Paint paint) {
        paint.setColor(DEF_TEXT_COLOR);
        paint.setTextSize(SScreen.dpToPx(12));
    }

    /*------------------------------------------------------------------------------------------*/
    /* Touch: a sideways drag turns the page, a tap selects a day */

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                mDownX = x;
                mDownY = y;
                mDragging = false;
                mTracking = true;
                mVt = VelocityTracker.obtain();
                mVt.addMovement(ev);
                setParentIntercept(false);
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!mTracking) {
                    return false;
                }
                mVt.addMovement(ev);
                float dx = x - mDownX;
                float dy = y - mDownY;
                if (!mDragging) {
                    if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                        // A vertical drag belongs to the parents.
                        mTracking = false;
                        setParentIntercept(true);
                        return false;
                    }
                    if (Math.abs(dx) > mTouchSlop) {
                        mDragging = true;
                        mDownX = x;
                        dx = 0;
                        fireScrollStatus(true);
                    }
                }
                if (mDragging) {
                    if ((dx > 0 && !canTurn(-1)) || (dx < 0 && !canTurn(1))) {
                        dx = 0;
                    }
                    mOffsetX = dx;
                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_UP:
                if (!mTracking) {
                    return false;
                }
                mTracking = false;
                setParentIntercept(true);
                if (mDragging) {
                    mVt.addMovement(ev);
                    mVt.computeCurrentVelocity(1000);
                    settle(mVt.getXVelocity());
                } else {
                    onTap(x, y);
                }
                releaseVt();
                return true;

            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                setParentIntercept(true);
                if (mDragging) {
                    settle(0);
                }
                releaseVt();
                return true;

            default:
                return true;
        }
    }

    private void onTap(float x, float y) {
        Dims dims = dims();
        float pad = SScreen.dpToPx(dims.wPaddingDp);
        float weekH = SScreen.dpToPx(dims.weekHeightDp);
        float cellH = SScreen.dpToPx(dims.cellHeightDp);
        float cellW = (getWidth() - 2 * pad) / 7f;
        int rows = mWeekMode ? 1 : MONTH_ROWS;
        float top = getPaddingTop();

        int col = (int) Math.floor((x - pad) / cellW);
        int row;
        if (y >= top + weekH) {
            row = (int) Math.floor((y - top - weekH) / cellH);
        } else if (mWeekMode && y >= top) {
            // In week mode the weekday cell and the day cell form one tap target.
            row = 0;
        } else {
            row = -1;
        }
        int depoch = STimestamp.getWeekBeginDepoch(mPageBegin) + row * 7 + col;
        if (col < 0 || col > 6 || row < 0 || row >= rows ||
                depoch < mPageBegin || depoch > pageEndOf(mPageBegin)) {
            if (mEventHandler != null) {
                mEventHandler.onBlankClicked();
            }
            return;
        }
        if (cellSelectable(depoch, STimestamp.getDepoch())) {
            doSelect(depoch, row + 1, col);
        }
    }

    /**
     * Ends a drag: a drag of a third of the width, or a fling, turns the page; the page then
     * slides into place.
     */
    private void settle(float velocity) {
        float w = getWidth();
        float flingV = SScreen.dpToPx(FLING_VELOCITY_DP);
        int dir = 0;
        if (mOffsetX < 0 && (mOffsetX < -w / 3 || velocity < -flingV)) {
            dir = 1;
        } else if (mOffsetX > 0 && (mOffsetX > w / 3 || velocity > flingV)) {
            dir = -1;
        }
        if (dir != 0) {
            mPageBegin = dir > 0 ? nextPageOf(mPageBegin) : prevPageOf(mPageBegin);
            mOffsetX += dir * w;
            firePageChanged();
        }
        animateOffset(true);
    }

    /**
     * Turns to the page that begins at target, sliding in from the side of dir.
     */
    private void turnTo(int target, int dir) {
        if (!canTurn(dir)) {
            return;
        }
        stopAnimation();
        mPageBegin = target;
        mOffsetX = dir * getWidth();
        firePageChanged();
        animateOffset(false);
    }

    private void animateOffset(final boolean fromDrag) {
        mAnimator = ValueAnimator.ofFloat(mOffsetX, 0f);
        mAnimator.setDuration(SETTLE_DURATION);
        mAnimator.addUpdateListener(animation -> {
            mOffsetX = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mOffsetX = 0f;
                mAnimator = null;
                invalidate();
                if (fromDrag) {
                    fireScrollStatus(false);
                }
            }
        });
        mAnimator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.end();
        }
    }

    private void releaseVt() {
        if (mVt != null) {
            mVt.recycle();
            mVt = null;
        }
    }

    private void setParentIntercept(boolean allow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(!allow);
        }
    }

    /*------------------------------------------------------------------------------------------*/

    private void doSelect(int depoch, int row, int col) {
        int old = mSelectedDepoch;
        mSelectedDepoch = depoch;
        if (mEventHandler != null && !mEventHandler.onSelected(depoch, row, col)) {
            mSelectedDepoch = old;
        }
        invalidate();
    }

    private void firePageChanged() {
        if (mEventHandler != null) {
            mEventHandler.onPageChanged(mPageBegin);
        }
    }

    private void fireScrollStatus(boolean scrolling) {
        if (mEventHandler != null) {
            mEventHandler.onScrollStatusChanged(scrolling);
        }
    }

    /**
     * Whether the page next to the current one (dir 1) or before it (dir -1) is in range.
     */
    private boolean canTurn(int dir) {
        if (dir > 0) {
            return STimestamp.isDepNull(mMaxDepoch) || nextPageOf(mPageBegin) <= mMaxDepoch;
        }
        return STimestamp.isDepNull(mMinDepoch) || mPageBegin - 1 >= mMinDepoch;
    }

    private int pageBeginOf(int depoch) {
        return mWeekMode ? STimestamp.getWeekBeginDepoch(depoch) : STimestamp.getMonthBeginDepoch(depoch);
    }

    private int pageEndOf(int pageBegin) {
        return mWeekMode ? pageBegin + 6 : STimestamp.getMonthEndDepoch(pageBegin);
    }

    private int nextPageOf(int pageBegin) {
        return pageEndOf(pageBegin) + 1;
    }

    private int prevPageOf(int pageBegin) {
        return pageBeginOf(pageBegin - 1);
    }

    private boolean inPage(int depoch, int pageBegin) {
        return !STimestamp.isDepNull(depoch) && depoch >= pageBegin && depoch <= pageEndOf(pageBegin);
    }
}
