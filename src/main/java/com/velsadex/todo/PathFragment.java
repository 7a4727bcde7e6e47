/*
 * Shows the timeline page for one day, held in mDepoch: the calendar bar changes the day, and
 * updateTasks queries that day's tasks and rebuilds the list with a header item on top. Changes
 * from the bar, the system date and update() all end in updateTasks, while the top button opens
 * sharing for the selected day.
 */
package com.velsadex.todo;

import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.list.SListView;

import java.util.ArrayList;
import java.util.List;

public class PathFragment extends PageFragment {
    private static final String TAG = "PathFragment";
    private static final boolean DEBUG = false;

    @Override
    final String name() {
        return TAG;
    }

    /**
     * Selected day; starts as the null day so init can tell whether one was already chosen.
     */
    private int mDepoch = STimestamp.depNull();

    public PathFragment() {
        super(R.layout.page_path);
    }

    @Override
    protected void init() {
        log("init");

        // Keeps a day picked earlier and only falls back to today when none is set.
        if (STimestamp.isDepNull(mDepoch))
            mDepoch = STimestamp.getDepoch();

        setupBar();

        PathListView listView = findViewById(R.id.slv_path_list);

        // Starts with an empty list, so the list view's empty UI shows until update loads the
        // tasks.
        List<SListView.Item> items = new ArrayList<>();
        listView.setItems(items);
    }

    @Override
    public void update() {
        if (notCurPage())
            return;

        log("update");

        MainActivity activity = (MainActivity) getHost();
        if (null != activity)
            activity.setDefaultCategory(null);

        updateBar();
        updateTasks();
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
    public boolean onBackPressed() {
        log("onBackPressed");

        return super.onBackPressed();
    }

    /**
     * The selected day is kept; only the list is rebuilt, which also refreshes
     * PathListView.sToday.
     */
    @Override
    public void onSystemDateChanged(int newDepoch) {
        updateTasks();
    }

    @Override
    public void onTopBtnClick() {
        MainActivity activity = (MainActivity) getHost();
        if (null == activity)
            return;

        PathShareActivity.startActivity(activity, mDepoch);
    }

    private void setupBar() {
        MainActivity activity = (MainActivity) getHost();
        if (null == activity)
            return;

        CalendarBar calBar = findViewById(R.id.cb_path_bar);
        calBar.setEventHandler(depoch -> {
            mDepoch = depoch;
            updateTasks();
        });
    }

    private void updateBar() {
        MainActivity activity = (MainActivity) getHost();
        if (null == activity)
            return;

        CalendarBar calBar = findViewById(R.id.cb_path_bar);
        calBar.update();
    }

    private void updateTasks() {
        MainActivity activity = (MainActivity) getHost();
        if (null == activity)
            return;

        // Stores today for PathListView, whose rows compare task days against it to choose status
        // and dimming.
        PathListView.sToday = STimestamp.getDepoch();
        DataController.major(activity).queryTasks(mDepoch, null, tasks -> {
            boolean noPlansYet = true;
            List<SListView.Item> items = new ArrayList<>();
            if (null == tasks) {
                log("noPlansYet");
            } else {
                log("tasks size: " + tasks.size());
                log("mDepoch: " + mDepoch);
                if (!tasks.isEmpty()) {
                    for (int i = 0; i < tasks.size(); i++) {
                        // Only the last index counts as tail, so 3 tasks give header, t0, t1, t2
                        // (tail); if the last entry is null, no row is marked tail.
                        boolean isTail = tasks.size() - 1 <= i;
                        QTask tsk = tasks.get(i);
                        if (null == tsk)
                            continue;

                        items.add(PathListView.newItem(tsk, mDepoch, isTail));
                    }
                    // A non-empty list counts as having plans even when every entry was null and
                    // skipped.
                    noPlansYet = false;
                }
            }
            // The header always goes first, and its tail flag is noPlansYet, so it draws no
            // connecting line when the day has no tasks.
            items.add(0, PathListView.newItem(mDepoch, noPlansYet));

            PathListView listView = findViewById(R.id.slv_path_list);
            listView.setItems(items);
        });
    }

    private static void log(String s) {
    }
}
