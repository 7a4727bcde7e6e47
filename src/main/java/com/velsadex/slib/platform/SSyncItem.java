/*
 * One selectable row in the sync list, holding a fixed id, a description and a selected flag and
 * drawing them into a row view. A tap on the row body is passed to the registered handler, which
 * the sync screen uses to toggle selection. The flag changes only through setSelected, so the icon
 * follows it only after setupView runs again, as when the list view is notified.
 */
package com.velsadex.slib.platform;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.widget.listview.SListViewItem;

public class SSyncItem extends SListViewItem {
    private static final String TAG = "SSyncItem";
    private static final boolean DEBUG = false;

    /**
     * The only view type; getLayoutResMap maps it to the row layout.
     */
    private static final int ITEM_TYPE_RECORD = 1;

    private final int mId;
    private String mDesc;
    private boolean mSelected;

    private static void log(String msg) {
    }

    public SSyncItem(int id) {
        ViewType = ITEM_TYPE_RECORD;
        mId = id;
        mDesc = "";
        mSelected = false;
    }

    /**
     * With no handler registered the tap is ignored.
     */
    private void handleClick(View v) {
        if (mEventHandler != null)
            mEventHandler.onClick(this);
    }

    public int getId() {
        return mId;
    }

    public void setDesc(String desc) {
        mDesc = desc;
        // Null becomes empty so setupView never sets null text.
        if (mDesc == null) mDesc = "";
        log("setDesc: " + mDesc);
    }

    public void setSelected(boolean isSelected) {
        mSelected = isSelected;
        log("setSelected: " + mSelected);
    }

    public static SparseIntArray getLayoutResMap() {
        SparseIntArray map = new SparseIntArray();
        map.put(ITEM_TYPE_RECORD, R.layout.slib_item_sync_recrod);
        return map;
    }

    public interface EventHandler {
        void onClick(SSyncItem item);
    }

    private EventHandler mEventHandler;

    public void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    @Override
    public void setupView(View v) {
        // A null view is ignored, and each missing child view is skipped on its own.
        if (v == null) return;

        View body = v.findViewById(R.id.item_lay_body);
        // The listener is set again on every bind, since row views may be reused.
        if (body != null)
            body.setOnClickListener(vi -> handleClick(vi));

        TextView tvDesc = v.findViewById(R.id.item_tv_desc);
        if (tvDesc != null)
            tvDesc.setText(mDesc);

        ImageView ivSelected = v.findViewById(R.id.item_iv_selected);
        if (ivSelected != null) {
            int resId = R.drawable.img_sync_unselected;
            if (mSelected) resId = R.drawable.img_sync_selected;
            ivSelected.setImageResource(resId);
        }
    }
}
