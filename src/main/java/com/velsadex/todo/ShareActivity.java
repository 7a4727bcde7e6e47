/*
 * A share screen that shows the path list for one day, with that day's number passed in as an
 * extra. startActivity stores the number, onCreate reads it back, and update fills the list with a
 * header item first and the last item marked as tail. getInfoString gives the caption text based
 * on the with-you day count.
 */
package com.velsadex.todo;

import android.content.Intent;
import android.os.Bundle;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SShareActivityBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.listview.SListView;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends SShareActivityBase {
    private static final String TAG = "ShareActivity";
    private static final boolean DEBUG = false;

    private static final String EXTRA_DEPOCH = "EXTRA_DEPOCH";

    /**
     * Stays 0 if the intent has no extras.
     */
    private int mDepoch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parseIntentExtra();
    }

    protected int getLayoutRes() {
        return R.layout.lay_path_share;
    }

    protected void hideBeforeShare() {

    }

    protected void showAfterShare() {

    }

    private void parseIntentExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mDepoch = bundle.getInt(EXTRA_DEPOCH, 0);
        }
    }

    protected void update() {
        // The static today value is set before any PathItem is built for the list.
        PathItem.sToday = SDateTime.getDepoch(0);

        DataController dataController = DataController.getInstance(this);

        SListView slv = findViewById(R.id.slv_psh_list);
        List<PathItem> pathItems;
        // With no with-you days the list holds one item with status 0; otherwise the day's tasks
        // follow a status item placed at index 0.
        if (dataController.getWithYouDays() <= 0) {
            pathItems = new ArrayList<>();
            pathItems.add(new PathItem(mDepoch, 0));
        }else {
            pathItems = dataController.getPathTasks(mDepoch);
            log("list size: " + pathItems.size());
            log("mDepoch: " + mDepoch);
            int dayStatus = StatusController.getInstance().getDayStatus(this, mDepoch);
            pathItems.add(0, new PathItem(mDepoch, dayStatus));
        }
        // Both branches leave at least one item, so the tail lookup always has an element.
        pathItems.get(pathItems.size() - 1).setTail(true);

        slv.init(pathItems, PathItem.getLayoutResMap());
    }

    protected String getInfoString() {
        DataController dataController = DataController.getInstance(this);
        int withYouDays = dataController.getWithYouDays();
        String infoText;
        // At 0 or 1 day the logo text is used; at 12 days "XX" in the info string becomes "12".
        if (withYouDays <= 1) {
            infoText = getString(R.string.text_logo);
        }else {
            infoText = getString(R.string.slib_with_you_info).replace("XX", "" + withYouDays);
        }

        return infoText;
    }

    public static void startActivity(SActivityBase activity, int depoch) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra(ShareActivity.EXTRA_DEPOCH, depoch);
        startActivityForResult(activity, intent);
    }

    private static void log(String log) {}
}
