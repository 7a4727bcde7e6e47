/*
 * Defines a category list with four registered row types plus a default type, each bound to its
 * own layout and update callback. Static factories wrap a Category in ItemData together with a
 * deletable flag, and getData unwraps it for binders and click handlers. Default, menu and edit
 * rows share doItemViewOnUpdate, which fills in the name, the remove button and the sn badge and
 * wires both option callbacks. The two append types carry no data and get no binding. setSelMax
 * supplies the selection limit, and menu-append rows are excluded from selection.
 */
package com.velsadex.todo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.list.SListView;

public class CategoryListView extends SListView {
    private static final String TAG = "CategoryListView";
    private static final boolean DEBUG = false;

    /**
     * These ids tie the factories' Items to the layouts registered in init. newItem uses the
     * default type instead.
     */
    private static final int ITEM_TYPE_MENU = 1;
    private static final int ITEM_TYPE_EDIT = 2;
    private static final int ITEM_TYPE_APPEND = 3;
    private static final int ITEM_TYPE_MENU_APPEND = 4;

    /**
     * These option codes are passed to OptionCallback.onOption by the remove button and the sn
     * area respectively.
     */
    static final int OPT_DELETE = 0;
    static final int OPT_SN = 1;

    interface OptionCallback {
        void onOption(int option, Item item);
    }

    private OptionCallback mOptionCallback;
    /**
     * selectMax returns this value, which is 0 until setSelMax is called. CategoryBubble sets it
     * to 1.
     */
    private int mSelMax = 0;

    public CategoryListView(Context context) {
        this(context, null);
    }

    public CategoryListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        setDefaultItemType(R.layout.item_category_unit);
        addItemType(ITEM_TYPE_MENU, R.layout.item_category_menu, this::menuItemViewOnUpdate);
        addItemType(ITEM_TYPE_EDIT, R.layout.item_category_edit, this::editItemViewOnUpdate);
        addItemType(ITEM_TYPE_APPEND, R.layout.item_category_append, this::appendItemViewOnUpdate);
        addItemType(ITEM_TYPE_MENU_APPEND, R.layout.item_category_menu_append, this::appendItemViewOnUpdate);
    }

    @Override
    protected int selectMax() {
        return mSelMax;
    }

    /**
     * Menu-append rows are never selectable; every other type defers to SListView.
     */
    @Override
    protected boolean selectable(int position, Item item) {
        if(item != null) {
            if(item.typeIs(ITEM_TYPE_MENU_APPEND)) {
                return false;
            }
        }
        return super.selectable(position, item);
    }

    @Override
    protected void itemViewOnUpdate(View itemView, Item item, String value) {
        doItemViewOnUpdate(itemView, item, false);
    }

    protected void menuItemViewOnUpdate(View itemView, Item item, String value) {
        log("menuItemViewOnUpdate");
        doItemViewOnUpdate(itemView, item, true);
    }

    protected void editItemViewOnUpdate(View itemView, Item item, String value) {
        log("editItemViewOnUpdate");
        doItemViewOnUpdate(itemView, item, false);
    }

    /**
     * Append rows have no category data, so there is nothing to bind.
     */
    protected void appendItemViewOnUpdate(View itemView, Item item, String value) {
        log("menuItemViewOnUpdate");
    }

    private void doItemViewOnUpdate(View itemView, Item item, boolean isMenu) {
        log("itemViewOnUpdate");

        ItemData id = getData(item);
        Category cat = null;
        boolean deletable = true;
        if(id != null) {
            cat = id.cat;
            deletable = id.deletable;
        }
        // A row without ItemData or a category is left as it is.
        if(itemView == null || cat == null) {
            return;
        }

        boolean isSelected = item.isSelected();
        TextView tvName = itemView.findViewById(R.id.item_tv_name);
        if(tvName != null) {
            log("name: " + cat.getName());
            // Only menu rows recolor the name, using the accent color when selected and the menu
            // text color otherwise.
            if(isMenu) {
                if(isSelected) {
                    tvName.setTextColor(ContextCompat.getColor(tvName.getContext(),
                            R.color.colorAccentLight));
                } else {
                    tvName.setTextColor(ContextCompat.getColor(tvName.getContext(),
                            R.color.colorCatMenuText));
                }
            }

            String name = cat.getName();
            // An empty name, such as that of CategoryBubble's id-0 default entry, shows the
            // localized default string.
            tvName.setText(name.isEmpty() ? itemView.getContext().getString(R.string.slib_default) : name);
        }

        View remove = itemView.findViewById(R.id.item_sib_remove);
        if(remove != null) {
            // The listeners are rebound on every update and capture the current item, so a reused
            // view reports the item it now shows.
            remove.setOnClickListener(v -> {
                if(mOptionCallback != null) {
                    mOptionCallback.onOption(OPT_DELETE, item);
                }
            });
            // INVISIBLE hides the button but keeps its space, so rows stay aligned. ItemData built
            // without the flag has deletable set to false.
            if(deletable) {
                remove.setVisibility(VISIBLE);
            } else {
                remove.setVisibility(INVISIBLE);
            }
        }

        View lay = itemView.findViewById(R.id.item_lay_sn);
        if(lay != null) {
            lay.setOnClickListener(v -> {
                if(mOptionCallback != null) {
                    mOptionCallback.onOption(OPT_SN, item);
                }
            });
        }

        TextView tvSn = itemView.findViewById(R.id.item_tv_sn);
        if(tvSn != null) {
            // A positive sn is shown as a number and anything else as "?". For example, sn 3 shows
            // "3", while 0 or -1 shows "?".
            String x = cat.sn > 0 ? "" + cat.sn : "?";
            int bg, tc;
            // Selection switches the badge's text color and background drawable together.
            if(isSelected) {
                tc = ContextCompat.getColor(itemView.getContext(), R.color.colorSelMajorText);
                bg = R.drawable.xml_item_bg_s;
            } else {
                tc = ContextCompat.getColor(itemView.getContext(), R.color.colorSelSubText);
                bg = R.drawable.xml_item_bg_d;
            }
            tvSn.setBackgroundResource(bg);
            tvSn.setTextColor(tc);
            tvSn.setText(x);
        }
    }

    void setOptionCallback(OptionCallback cb) {
        mOptionCallback = cb;
    }

    void setSelMax(int max) {
        mSelMax = max;
    }

    /**
     * The default row type is used, and deletable is false.
     */
    static Item newItem(Category cat) {
        ItemData id = new ItemData(cat);
        return new Item(id);
    }

    static Item newMenuItem(Category cat) {
        ItemData id = new ItemData(cat);
        return new Item(ITEM_TYPE_MENU, id);
    }

    /**
     * Only edit rows take an explicit deletable flag; the menu and default factories always pass
     * false.
     */
    static Item newEditItem(Category cat, boolean deletable) {
        ItemData id = new ItemData(cat, deletable);
        return new Item(ITEM_TYPE_EDIT, id);
    }

    /**
     * Both append variants carry null data, so getData callers must handle a missing category.
     */
    static Item newAppendItem(boolean isMenuItem) {
        if(isMenuItem) {
            return new Item(ITEM_TYPE_MENU_APPEND, null);
        }
        return new Item(ITEM_TYPE_APPEND, null);
    }

    static ItemData getData(Item item) {
        // A null item yields null instead of going through Item.getData.
        if(item == null) return null;
        return item.getData(ItemData.class);
    }

    public static class ItemData {
        Category cat;
        boolean deletable;

        ItemData(Category cat) {
            this.cat = cat;
            deletable = false;
        }

        ItemData(Category cat, boolean deletable) {
            this.cat = cat;
            this.deletable = deletable;
        }
    }

    private static void log(String msg) {
        if(DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
