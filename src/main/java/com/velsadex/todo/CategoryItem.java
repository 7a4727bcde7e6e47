/*
 * Binds one row of a category list. The row is either a category shown as a menu entry, a list row
 * or an edit row, or else a bare "append" row with no category, in menu or list form.
 * getLayoutResMap() tells the list which layout to inflate for each view type. setupView() then
 * fills that layout from the category and the selection and deletable flags. Taps are sent back
 * through two callbacks. EventHandler gets taps on the whole row. OptHandler gets the delete and
 * sn actions along with this item. The handlers are read when the tap happens, so they can be set
 * before or after binding.
 */
package com.velsadex.todo;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.widget.listview.SListViewItem;

class CategoryItem extends SListViewItem {
    private static final String TAG = "CategoryItem";
    private static final boolean DEBUG = false;
    /**
     * The three view types open to the category constructor. The two append types are private and
     * reached only through the boolean constructor.
     */
    static final int ITEM_TYPE_MENU = 1;
    static final int ITEM_TYPE_LIST = 2;
    static final int ITEM_TYPE_EDIT = 3;
    private static final int ITEM_TYPE_APPEND = 4;
    private static final int ITEM_TYPE_MAPPEND = 5;
    interface EventHandler {
        void onClick(CategoryItem item, View view);
    }
    interface OptHandler {
        void onClick(int opt, CategoryItem item);
    }
    /**
     * Codes passed to OptHandler.onClick to tell a remove-button tap from a tap on the sn area.
     */
    static final int OPT_DELETE = 0;
    static final int OPT_SN = 1;

    private final Category mCategory;
    private boolean mSelected;
    private boolean mDeletable;

    private EventHandler mEventHandler;
    private OptHandler mOptHandler;

    /**
     * Builds a new map on each call, from all five view types to their layouts. Every ViewType a
     * constructor can set has an entry here.
     */
    static SparseIntArray getLayoutResMap() {
        SparseIntArray layoutResMap = new SparseIntArray();
        layoutResMap.put(ITEM_TYPE_MENU, R.layout.item_category_menu);
        layoutResMap.put(ITEM_TYPE_LIST, R.layout.item_category_unit);
        layoutResMap.put(ITEM_TYPE_EDIT, R.layout.item_category_edit);
        layoutResMap.put(ITEM_TYPE_APPEND, R.layout.item_category_append);
        layoutResMap.put(ITEM_TYPE_MAPPEND, R.layout.item_category_menu_append);
        return layoutResMap;
    }

    CategoryItem(Category category, int itemType) {
        // Any type other than menu, list or edit, including the two append types, falls back to a
        // list row.
        switch (itemType) {
            case ITEM_TYPE_MENU:
            case ITEM_TYPE_LIST:
            case ITEM_TYPE_EDIT:
                this.ViewType = itemType;
                break;
            default:
                this.ViewType = ITEM_TYPE_LIST;
                break;
        }
        mCategory = category;
        mSelected = false;
        mDeletable = true;
    }

    /**
     * Append rows carry no category. So setupView() binds only the row click for them, and
     * mDeletable stays false.
     */
    CategoryItem(boolean isMenu) {
        if (isMenu) {
            this.ViewType = ITEM_TYPE_MAPPEND;
        } else {
            this.ViewType = ITEM_TYPE_APPEND;
        }
        mCategory = null;
        mSelected = false;
    }

    @Override
    protected void setupView(View cell) {
        if (cell != null) {
            // The listener passes the whole cell, not just the tapped view, so the handler can
            // reach any child of the row.
            View itemLayItem = cell.findViewById(R.id.item_lay_item);
            if (itemLayItem != null) {
                log("item_lay_item found! " + mSelected);
                itemLayItem.setOnClickListener(view -> {
                    log("onclick: " + mSelected);
                    if (mEventHandler != null) {
                        mEventHandler.onClick(this, cell);
                    }
                });
            }

            log("type: " + ViewType);
            if (mCategory != null) {
                TextView tv = cell.findViewById(R.id.item_tv_name);
                if (tv != null) {
                    log("name: " + mCategory.getName());
                    int color = getNameTextColor(tv);
                    // A result of 0 means no colour was chosen, and the layout's own text colour
                    // is kept.
                    if (color != 0) {
                        tv.setTextColor(color);
                    }
                    String name = mCategory.getName();
                    // An empty category name is shown as the default label.
                    if (name.isEmpty()) {
                        name = cell.getContext().getString(R.string.slib_default);
                    }
                    tv.setText(name);
                }

                View remove = cell.findViewById(R.id.item_sib_remove);
                if (remove != null) {
                    remove.setOnClickListener(view -> {
                        if (mOptHandler != null) {
                            mOptHandler.onClick(OPT_DELETE, this);
                        }
                    });
                    // INVISIBLE rather than GONE keeps the button's space, so row layout does not
                    // shift between deletable and fixed categories.
                    if (mDeletable) {
                        remove.setVisibility(View.VISIBLE);
                    } else {
                        remove.setVisibility(View.INVISIBLE);
                    }
                }

                View lay = cell.findViewById(R.id.item_lay_sn);
                if (lay != null) {
                    lay.setOnClickListener(view -> {
                        if (mOptHandler != null) {
                            mOptHandler.onClick(OPT_SN, this);
                        }
                    });
                }

                tv = cell.findViewById(R.id.item_tv_sn);
                if (tv != null) {
                    int color, backgroundRes;
                    String num;
                    // Only a positive sn is shown as a number. Zero or a negative value shows "?".
                    if (mCategory.sn > 0) {
                        num = "" + mCategory.sn;
                    } else {
                        num = "?";
                    }
                    // Selection switches both the number's text colour and its background drawable
                    // together.
                    if (mSelected) {
                        color = ContextCompat.getColor(cell.getContext(), R.color.colorSelMajorText);
                        backgroundRes = R.drawable.xml_item_bg_s;
                    } else {
                        color = ContextCompat.getColor(cell.getContext(), R.color.colorSelSubText);
                        backgroundRes = R.drawable.xml_item_bg_d;
                    }
                    tv.setBackgroundResource(backgroundRes);
                    tv.setTextColor(color);
                    tv.setText(num);
                }
            }
        }
    }

    /**
     * Only menu rows get a colour here, accent-light when selected and the menu text colour
     * otherwise. All other types return 0.
     */
    private int getNameTextColor(TextView tv) {
        int color = 0;
        if (ViewType == ITEM_TYPE_MENU) {
            if (mSelected) {
                color = ContextCompat.getColor(tv.getContext(), R.color.colorAccentLight);
            } else {
                color = ContextCompat.getColor(tv.getContext(), R.color.colorCatMenuText);
            }
        }
        return color;
    }

    void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    void setOptHandler(OptHandler optHandler) {
        mOptHandler = optHandler;
    }

    Category getCategory() {
        return mCategory;
    }

    boolean isSelected() {
        return mSelected;
    }

    void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    void setDeletable(boolean deletable) {
        this.mDeletable = deletable;
    }

    private static void log(@SuppressWarnings("SameParameterValue") String msg) {
    }
}
