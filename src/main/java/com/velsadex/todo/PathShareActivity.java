/*
 * Receives one day value (depoch) through an intent extra and shows that day's tasks on a share
 * screen, with a short info line. startActivity puts the value in the intent, and onCreate reads
 * it back and starts the list empty. update queries the tasks for that day, builds the list with a
 * leading day item, and only then calls the base update with its callback. updateInfo turns the
 * count from getWithYouDays into the info text handed to its callback.
 */
package com.velsadex.todo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SShareActivityBase;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.list.SListView;

import java.util.ArrayList;
import java.util.List;

public class PathShareActivity extends SShareActivityBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "PathShareActivity";

    /**
     * Key written by startActivity and read by parseIntentExtra; both sides must use the same key.
     */
    private static final String EXTRA_DEPOCH = "EXTRA_DEPOCH";

    /**
     * Keeps the int default when the intent carries no extras, because parseIntentExtra assigns
     * only inside its null check.
     */
    private int mDepoch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list gets an empty item list here, so it shows nothing until update fills it.
        parseIntentExtra();
        ((PathListView)findViewById(R.id.slv_psh_list))
                .setItems(new ArrayList<>());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.lay_path_share;
    }

    @Override
    protected void hideBeforeShare() {
    }

    @Override
    protected void showAfterShare() {
    }

    private void parseIntentExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key yields depNull, which makes update return before querying.
            mDepoch = extras.getInt(EXTRA_DEPOCH, STimestamp.depNull());
        }
    }

    @Override
    protected void update(SShareActivityBase.UpdateCallback callback) {
        // With no day value nothing is queried and super.update is not reached, so the callback is
        // not passed on from here.
        if (STimestamp.isDepNull(mDepoch))
            return;
        // This is a static field, so it is set before any item is built and affects every
        // PathListView.
        PathListView.sToday = STimestamp.getDepoch();

        DataController.major(this).queryTasks(mDepoch, null, tasks -> {
            List<SListView.Item> items = new ArrayList<>();
            boolean noPlansYet;
            // A null result and an empty list both set noPlansYet; they differ only in what is
            // logged.
            if (tasks == null) {
                log("noPlansYet");
                noPlansYet = true;
            } else {
                log("tasks size: " + tasks.size());
                log("mDepoch: " + mDepoch);
                if (tasks.isEmpty()) {
                    noPlansYet = true;
                } else {
                    noPlansYet = false;
                    for (int i = 0; i < tasks.size(); i++) {
                        // Only the last raw index is the tail, as on the Recap tab.
                        boolean isTail = (i == (tasks.size() - 1));
                        QTask task = tasks.get(i);
                        // Null entries are skipped but still count toward the tail index: for
                        // tasks [a, null], a is not the tail and no item is marked as tail.
                        if (task != null)
                            items.add(PathListView.newItem(task, mDepoch, isTail));
                    }
                }
            }
            // Inserted at index 0 after the loop, so every task item moves down one place.
            items.add(0, PathListView.newItem(mDepoch, noPlansYet));
            ((PathListView) findViewById(R.id.slv_psh_list)).setItems(items);

            // Runs inside the query callback, so the base update only starts once the list holds
            // its items.
            super.update(callback);
        });
    }

    @Override
    protected void updateInfo(UpdateInfoCallback callback) {
        DataController.major(this).getWithYouDays(days -> {
            String info;
            // Zero, negative and one day all show the logo text; for 12 days "XX" in the info
            // string becomes "12".
            if (days <= 1)
                info = getString(R.string.text_logo);
            else
                info = getString(R.string.slib_with_you_info).replace("XX", "" + days);
            // The info string is built even when no callback is given.
            if (callback != null)
                callback.doUpdate(info);
        });
    }

    private static void log(String s) {
        if (DEBUG) Log.d(TAG, s);
    }

    /**
     * Launches this screen for a result, carrying the day value under EXTRA_DEPOCH.
     */
    public static void startActivity(SActivityBase base, int depoch) {
        Intent intent = new Intent(base, PathShareActivity.class);
        intent.putExtra(EXTRA_DEPOCH, depoch);
        startActivityForResult(base, intent);
    }
}
