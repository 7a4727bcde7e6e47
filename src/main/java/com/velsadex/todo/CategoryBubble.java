/*
 * Shows a popup bubble listing the categories loaded from DataController, with a default entry
 * added at the top and a menu-style append row added at the bottom. The row whose name matches the
 * current category is preselected. Callers use show(Category, anchor, x, anchorWidth, y), which
 * stores the category and shifts x for right-to-left layouts; the overridden show then adds the dp
 * gaps before handing off to the base class. goingToShow rebuilds the list from mCategory, so the
 * category must be set before the bubble appears. A row click reports its category to the
 * EventHandler and then hides the bubble.
 */
package com.velsadex.todo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.velsadex.slib.list.SListView;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SBubbleBase;

import java.util.ArrayList;
import java.util.List;

public class CategoryBubble extends SBubbleBase {
    private static final String TAG = "CategoryBubble";
    private static final boolean DEBUG = false;

    /**
     * These dp offsets are added to the show position. PADDING_START is used only in left-to-right
     * layouts.
     */
    private static final int PADDING_START = 21;
    private static final int GAP_X_IN_DP = 60;
    private static final int GAP_Y_IN_DP = 28;

    public interface EventHandler {
        void onItemClick(Category cat);
    }

    private EventHandler mEventHandler;
    private Category mCategory;
    /**
     * This is read once at construction, and it picks which branch show() takes.
     */
    private boolean mIsRTL;

    public CategoryBubble(Context context) {
        this(context, null);
    }

    public CategoryBubble(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryBubble(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CategoryBubble(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mIsRTL = SScreen.isRTL();
    }

    @Override
    protected BodyParams getBodyParams() {
        BodyParams bp = new BodyParams();
        bp.width = SScreen.dp2Px(150);
        bp.height = SScreen.dp2Px(170);
        return bp;
    }

    @Override
    protected float parentPaddingHorizontal() {
        return SScreen.dpToPx(10);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.lay_category_bubble;
    }

    @Override
    protected int getType() {
        return 0;
    }

    @Override
    protected void goingToShow() {
        // The empty listener makes the bubble body clickable, so taps on it are consumed instead
        // of falling through.
        setOnClickListener(v -> {});
        setupList();
    }

    @Override
    protected void goingToHide() {

    }

    private void setupList() {
        DataController dc = DataController.major(getContext());
        List<Category> cats = dc.getCategories(false);
        // The default entry has id 0 and an empty name, which CategoryListView displays as the
        // localized default label.
        Category defCat = new Category();
        defCat.id = 0;
        defCat.name = "";
        cats.add(0, defCat); // prepend a default category

        List<SListView.Item> lst = new ArrayList<>();
        int position = 0;
        int sel = -1;
        // position counts only non-null categories, so sel matches the index in lst. For example,
        // [default, null, Work] puts Work at index 1.
        for(Category cat : cats) {
            if(cat != null) {
                lst.add(CategoryListView.newMenuItem(cat));
                // The match is by name, not id. A later duplicate name overwrites sel, an
                // mCategory with an empty name selects the default entry, and no match leaves sel
                // at -1.
                if(cat.name != null && cat.name.equals(mCategory.name)) {
                    sel = position;
                }
                position++;
            }
        }
        // The menu-append row goes last and is never selectable, as CategoryListView.selectable
        // decides.
        lst.add(CategoryListView.newAppendItem(true));

        CategoryListView slv = findViewById(R.id.slv_ctb_list);
        // Only one row can be selected at a time.
        slv.setSelMax(1);
        slv.setItems(lst);
        slv.setSelected(sel);

        slv.setItemClickCallback((index, item) -> {
            CategoryListView.ItemData id = CategoryListView.getData(item);
            // The append row carries no ItemData, so clicking it reports a null category.
            Category cat = id == null ? null : id.cat;

            if(mEventHandler != null) {
                mEventHandler.onItemClick(cat);
            }

            hide();
        });
    }

    @Override
    public void show(View anchorView, float x, float y) {
        float px;
        if(mIsRTL) {
            // In RTL, x is turned into a distance from the anchor's right edge. With anchor width
            // 1000, x = 300 and dpToPx(60) = 60, px is 240 and x becomes 760.
            px = x - SScreen.dpToPx(GAP_X_IN_DP);
            x = anchorView.getWidth() - px;
            y += SScreen.dpToPx(GAP_Y_IN_DP);
        } else {
            x += SScreen.dpToPx(GAP_X_IN_DP + PADDING_START);
            y += SScreen.dpToPx(GAP_Y_IN_DP);
        }
        super.show(anchorView, x, y);
    }

    public void show(Category cat, View anchorView, float x, float anchorWidth, float y) {
        mCategory = cat;
        if(mIsRTL) {
            // In RTL, the anchor width is added first so that the gap is measured from the item's
            // far edge.
            x += anchorWidth;
        }
        show(anchorView, x, y);
    }

    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    private static void log(String msg) {
        if(DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
