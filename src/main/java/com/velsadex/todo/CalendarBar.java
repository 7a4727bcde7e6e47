/*
 * Calendar header showing the year and month of the visible page, a today button and a toggle
 * between week and month view, wrapped around a calendar view. It tracks the selected day in
 * mCurDepoch and the first day of the visible page in mPageBeginDepoch. Page changes update the
 * title and ask SStatusController to check the new page, and selections are forwarded to the
 * handler. Inside a ViewPager2 it stops ancestors from intercepting touches, so horizontal swipes
 * reach the calendar instead of the pager.
 */
package com.velsadex.todo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.velsadex.slib.calendar.SCalendarView;
import com.velsadex.slib.calendar.SStatusController;
import com.velsadex.slib.calendar.STimestamp;

public class CalendarBar extends RelativeLayout {
    private static final String TAG = "CalendarBar";
    private static final boolean DEBUG = false;

    private int mCurDepoch;
    /**
     * Holds depNull until the first page change, and while it does the title's today icon stays
     * hidden.
     */
    private int mPageBeginDepoch;

    private boolean mLayoutPending;

    private CalendarView mCalendarView;

    private EventHandler mEventHandler;

    public interface EventHandler {
        void onSelected(int depoch);
    }

    /**
     * Returns false so child views still receive the gesture; the disallow request is passed up to
     * the ancestors, including the pager.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        log("onInterceptTouchEvent");
        ViewPager2 vp = getParentViewPager();
        if (vp != null) {
            requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }

    /**
     * Walks up the parents and returns the first ViewPager2 found, or null when the chain ends or
     * reaches a parent that is not a View.
     */
    private ViewPager2 getParentViewPager() {
        log("getParentViewPager IN");
        View p = CalendarBar.this;
        while (p.getParent() != null) {
            log("================> PARENT check");
            if (p.getParent() instanceof ViewPager2) {
                log("getParentViewPager FOUND");
                return (ViewPager2)(p.getParent());
            } else {
                if (p.getParent() != null && p.getParent() instanceof View) {
                    p = (View)p.getParent();
                } else {
                    log("getParentViewPager FAIL1");
                    return null;
                }
            }
        }
        log("getParentViewPager FAIL2");
        return null;
    }

    public CalendarBar(Context context) {
        this(context, null);
    }

    public CalendarBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CalendarBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The selected day starts at today, and the calendar is told to select it in week mode.
        mCurDepoch = STimestamp.getDepoch();
        mPageBeginDepoch = STimestamp.depNull();
        inflate(getContext(), R.layout.lay_calendar_bar, this);
        mCalendarView = findViewById(R.id.cal_cb_calendar);
        mCalendarView.select(mCurDepoch);
        mCalendarView.setWeekMode(true);
        mCalendarView.setEventHandler(new SCalendarView.EventHandler() {
            @Override
            public void onPageChanged(int depoch) {
                log("onPageChanged " + depoch);
                mPageBeginDepoch = depoch;
                updateTitle();
                SStatusController statusController = SStatusController.major();
                // The status check is requested for the new page's first day with no callback.
                statusController.check(mPageBeginDepoch, null);
            }

            @Override
            public boolean onSelected(int depoch, int row, int column) {
                log("onSelected " + depoch);
                mCurDepoch = depoch;
                if (mEventHandler != null) {
                    mEventHandler.onSelected(mCurDepoch);
                }
                updateTitle();
                return true;
            }

            @Override
            public void onBlankClicked() {
                log("onBlankClicked");
            }

            @Override
            public void onScrollStatusChanged(boolean isScrolling) {
                log("onScrollStatusChanged " + isScrolling);
            }
        });
        findViewById(R.id.tv_cb_title).setOnClickListener(v -> returnCurDepoch());
        findViewById(R.id.iv_cb_today).setOnClickListener(v -> returnCurDepoch());
        updateBtn();
        findViewById(R.id.sib_cb_btn).setOnClickListener(v -> {
            if (mCalendarView == null) {
                return;
            }
            // The toggle flips the mode; updateBtn then turns the arrow to 0 degrees for week view
            // and 180 for month view.
            boolean isWeekMode = !mCalendarView.isWeekMode();
            mCalendarView.setWeekMode(isWeekMode);
            updateBtn();
            invalidate();
        });
        updateTitle();
    }

    private void updateTitle() {
        TextView title = findViewById(R.id.tv_cb_title);
        title.setText(STimestamp.getDepYearMonthString(mPageBeginDepoch, false));
        View today = findViewById(R.id.iv_cb_today);
        // The today icon appears only when a page is known and today is not on it.
        if (!STimestamp.isDepNull(mPageBeginDepoch) && !mCalendarView.isTodayInCurPage()) {
            today.setVisibility(View.VISIBLE);
        } else {
            today.setVisibility(View.GONE);
        }
    }

    private void returnCurDepoch() {
        // Title and icon taps do nothing when today is already on the visible page.
        if (mCalendarView != null && !mCalendarView.isTodayInCurPage()) {
            mCalendarView.returnToday();
        }
    }

    private void updateBtn() {
        if (mCalendarView == null) {
            return;
        }
        ImageView btn = findViewById(R.id.sib_cb_btn);
        if (mCalendarView.isWeekMode()) {
            btn.setRotation(0);
        } else {
            btn.setRotation(180);
        }
    }

    public void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    public void returnToday() {
        if (mCalendarView == null) {
            return;
        }
        // Unlike the tap path, this always returns to today and refreshes the title directly.
        mCalendarView.returnToday();
        updateTitle();
    }

    public void update() {
        if (mCalendarView == null) {
            return;
        }
        mCalendarView.update();
    }

    private static void log(String s) {
        if (DEBUG) {
            Log.d(TAG, s);
        }
    }
}
