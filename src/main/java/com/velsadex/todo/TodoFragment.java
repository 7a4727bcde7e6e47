/*
 * Drives the to-do page: a category bar, a week-mode calendar and a TaskListView with the tasks of
 * the selected day. mDepoch holds the selected day and mCategory the filter; calendar selection,
 * bar events, done toggles and system date changes all end in updateTasks, which asks
 * DataController for that day's tasks and replaces the list contents in its callback.
 * mPageBeginDepoch follows the calendar's visible page and feeds the year-month title. init wires
 * every handler and seeds mDepoch with today, and update refreshes bar, title, calendar and tasks
 * only while this is the current page.
 */
package com.velsadex.todo;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.calendar.SCalendarView;
import com.velsadex.slib.calendar.SStatusController;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.dialog.SDatePicker;

import java.util.ArrayList;
import java.util.List;

public class TodoFragment extends PageFragment {
    private static final boolean DEBUG = false;
    private static final String TAG = "TodoFragment";

    /**
     * Selected day as a depoch; it starts as depNull and init sets it to today only while still
     * null, so calling init again keeps an earlier selection.
     */
    private int mDepoch;
    /**
     * First day of the calendar's visible page, set in onPageChanged and depNull until the first
     * page event.
     */
    private int mPageBeginDepoch;
    /**
     * Current category filter; null is kept and passed on as is to the activity and the task
     * query.
     */
    private Category mCategory;

    public TodoFragment() {
        super(R.layout.page_todo);

        mDepoch = STimestamp.depNull();
        mPageBeginDepoch = STimestamp.depNull();
    }

    @Override
    final String name() {
        return TAG;
    }

    @Override
    protected void init() {
        log("init");

        int d = STimestamp.getDepoch();
        if (STimestamp.isDepNull(mDepoch)) {
            mDepoch = d;
        }

        CategoryBar bar = findViewById(R.id.ctb_todo_bar);
        bar.setEventHandler(category -> {
            // Events that don't change the filter are ignored: both null, or both set with equal
            // ids, so another Category object with the same id counts as no change.
            if (category == null && mCategory == null) return;
            if (category != null && mCategory != null && mCategory.id == category.id) return;
            mCategory = category;
            // Without a host only the default-category step is skipped; updateTasks still runs and
            // returns early on its own.
            MainActivity activity = (MainActivity) getHost();
            if (activity != null) {
                activity.setDefaultCategory(mCategory);
            }
            updateTasks();
        });

        setupCalendar();
        findViewById(R.id.tv_todo_today).setOnClickListener(v -> {
            CalendarView calView = findViewById(R.id.cv_todo_cal);
            calView.returnToday();
        });

        TaskListView lv = findViewById(R.id.slv_todo_list);
        // Puts the list in its loading state before any query result arrives.
        lv.setInitData();
        lv.setItemClickCallback((position, item) -> {
            TaskListView.ItemData data = TaskListView.getData(item);
            // A row without ItemData passes null, which openDetailsDialog ignores.
            openDetailsDialog(data == null ? null : data.tsk);
        });
        lv.setDoneChangedCallback(doneTask -> {
            // After a done toggle the calendar page is redrawn and the day is queried again, so
            // the list is rebuilt with fresh ItemData.
            updateCalCurPage();
            updateTasks();
        });
    }

    @Override
    public void update() {
        if (notCurPage()) return;
        log("update");

        // Runs first because bar.update may replace mCategory, and the new value is what the
        // activity and the task query then receive.
        updateBar();

        MainActivity activity = (MainActivity) getHost();
        if (activity != null) {
            activity.setDefaultCategory(mCategory);
        }
        updateSelectDate();
        updateCalCurPage();
        updateTasks();
    }

    @Override
    public void updatePerMinute() {
        log("updatePerMinute");
        TaskListView lv = findViewById(R.id.slv_todo_list);
        if (lv != null) {
            // Re-binds the current rows without a new query, so per-row text such as
            // getClockString is redrawn each minute.
            lv.notifyDataChanged();
        }
    }

    @Override
    public void onPause() {
        log("onPause");
        super.onPause();
    }

    @Override
    public void onRelease() {
        log("onRelease");
        super.onRelease();
    }

    @Override
    public void onTitleClick() {
        MainActivity activity = (MainActivity) getHost();
        if (activity == null) return;
        // The picker opens on the start of the selected day.
        SDatePicker.showDialog(activity, STimestamp.getConfigDateString(STimestamp.getDayBeginEpoch(mDepoch)),
            null, null, (year, month, dayOfMonth) -> {
                // The callback's month is shifted by one before getDepoch, so a month of 2 becomes
                // 3.
                int depoch = STimestamp.getDepoch(year, month + 1, dayOfMonth);
                CalendarView calView = findViewById(R.id.cv_todo_cal);
                // No task query here; mDepoch changes only if the calendar's onSelected handler
                // runs.
                calView.select(depoch);
                calView.scrollTo(depoch);
            }
        );
    }

    @Override
    public void onTopBtnClick() {
        MainActivity activity = (MainActivity) getHost();
        if (activity == null) return;
        StatActivity.startActivity(activity);
    }

    @Override
    public void onSystemDateChanged(int todayDepoch) {
        CalendarView calendarView = findViewById(R.id.cv_todo_cal);
        // The query uses mDepoch, whatever the selection handler last stored.
        calendarView.returnToday();
        updateTasks();
    }

    private void updateBar() {
        CategoryBar bar = findViewById(R.id.ctb_todo_bar);
        // The bar returns the category to keep, which may differ from the one passed in.
        mCategory = bar.update(mCategory);
    }

    private void setupCalendar() {
        CalendarView calView = findViewById(R.id.cv_todo_cal);
        calView.select(mDepoch);
        calView.setWeekMode(true);
        calView.setEventHandler(new SCalendarView.EventHandler() {
            @Override
            public void onPageChanged(int beginDepoch) {
                log("onPageChanged " + beginDepoch);
                // Stored before updateCalTitle, which reads it.
                mPageBeginDepoch = beginDepoch;
                updateCalTitle();
                updateCalCurPage();
                SStatusController.major().check(mPageBeginDepoch, null);
            }

            @Override
            public boolean onSelected(int depoch, int row, int col) {
                log("onSelected " + depoch);
                mDepoch = depoch;
                updateSelectDate();
                updateTasks();
                return true;
            }

            @Override
            public void onBlankClicked() {
                log("onBlankClicked");
            }

            @Override
            public void onScrollStatusChanged(boolean isStart) {
                log("onScrollStatusChanged " + isStart);
            }
        });
    }

    private void updateCalTitle() {
        // The title uses the page's first day, so a week spanning two months is titled by the
        // earlier month.
        String str = STimestamp.getDepYearMonthString(mPageBeginDepoch, false);
        TextView tv = findViewById(R.id.tv_todo_ym);
        tv.setText(str);
    }

    private void updateCalCurPage() {
        CalendarView calView = findViewById(R.id.cv_todo_cal);
        calView.updateCurPage();
    }

    private void updateSelectDate() {
        MainActivity activity = (MainActivity) getHost();
        if (activity == null) return;

        String str = STimestamp.getDepochDateString(mDepoch, true);
        activity.setTitleStr(this, str);

        int today = STimestamp.getDepoch();
        View tv = findViewById(R.id.tv_todo_today);
        // Compares plain day numbers; the today shortcut is only hidden, keeping its space, when
        // the selected day is today.
        if (mDepoch == today) {
            tv.setVisibility(View.INVISIBLE);
        } else {
            tv.setVisibility(View.VISIBLE);
        }
    }

    private void updateTasks() {
        // No query until a day is selected, and none without a host activity to reach
        // DataController.
        if (STimestamp.isDepNull(mDepoch)) return;
        MainActivity activity = (MainActivity) getHost();
        if (activity == null) return;

        // The callback rebuilds the whole list: a null taskList gives an empty list, which after
        // setTaskData shows not-found rather than loading, and each task gets a fresh ItemData and
        // so a fresh ChkBtnController.
        DataController.major(activity).queryTasks(mDepoch, mCategory, taskList -> {
            List<TaskListView.ItemData> dataList = new ArrayList<>();
            if (taskList != null) {
                log("size: " + taskList.size());
                for (QTask task : taskList) {
                    TaskListView.ItemData data = new TaskListView.ItemData(task);
                    dataList.add(data);
                }
            }
            TaskListView lv = findViewById(R.id.slv_todo_list);
            lv.setTaskData(dataList);
        });
    }

    private void openDetailsDialog(QTask task) {
        if (task == null) return;
        MainActivity activity = (MainActivity) getHost();
        // Details open by plan id, so a task without a plan, or a missing host, does nothing.
        if (activity == null || task.plan == null) return;

        ViewActivity.startActivity(activity, task.plan.id);
    }

    private static void log(String msg) {
        // Logs only when the build is a debug build and the DEBUG constant is true.
        if (BuildConfig.DEBUG && DEBUG) {
            Log.i(TAG, msg);
        }
    }
}
