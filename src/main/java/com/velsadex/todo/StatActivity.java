/*
 * Shows completion statistics in a StatListView, with one card per category followed by a card for
 * all categories. onCreate sets the base activity's options, installs the layout and the back
 * button, then fills the list once. onResume does not rebuild the list, so cards keep the data
 * they were built with.
 */
package com.velsadex.todo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;

import java.util.ArrayList;
import java.util.List;

public class StatActivity extends SActivityBase {
    private static final boolean DEBUG = false;

    private static final String TAG = "StatActivity";

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG + Thread.currentThread().getStackTrace()[3].getLineNumber(), msg);
        }
    }

    /*----------------------------------------------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        passwordProtectLayResId = R.id.lay_stat_password_protect;
        containInterstitialAds = true;
        overrideOpenTransition(R.anim.anim_activity_in_from_right,
                R.anim.anim_activity_out_to_left);
        setContentView(R.layout.activity_stat, R.id.stat_main_view);

        findViewById(R.id.sib_stat_back).setOnClickListener(v -> StatActivity.this.finish());

        setupList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause () {
        super.onPause();
        // The close transition is registered on every pause, not only when the activity finishes.
        overrideCloseTransition(R.anim.anim_activity_stay_put,
                R.anim.anim_activity_out_to_left);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*----------------------------------------------------------------------------------------*/
    private void setupList() {
        List<Category> cats = DataController.major(this).getCategories(false);
        // Each entry is a StatListView.ItemData that wraps one category and starts on the week
        // view.
        List itemList = new ArrayList<>();
        for (Category cat: cats) {
            itemList.add(new StatListView.ItemData(cat));
        }
        // The trailing entry has id 0 and an empty name. StatListView labels an empty name with
        // the category_all string, and id 0 is the category id passed to its statistics query.
        Category cat = new Category();
        cat.id = 0;
        cat.name = "";
        itemList.add(new StatListView.ItemData(cat));
        StatListView statListView = findViewById(R.id.slv_stat_list);
        statListView.setData(itemList);
    }

    /*----------------------------------------------------------------------------------------*/
    public static void startActivity(SActivityBase activity) {
        // A null caller is ignored rather than failing.
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, StatActivity.class));
    }
}
