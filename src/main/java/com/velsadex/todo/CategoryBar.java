/*
 * Builds a horizontally scrolling tab bar: tab 0 is "All" with no category, and tab i+1 stands for
 * entry i of DataController.getCategories(false). mCurPos holds the active tab. A tap on a
 * different tab recolours the old and new tabs, moves the underline and reports the category, or
 * null for "All", to the EventHandler. The tabs are first built once the view has a positive
 * height, and update rebuilds them all with a fresh list and a requested selection.
 */
package com.velsadex.todo;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.STextView;

import java.util.List;

public class CategoryBar extends HorizontalScrollView {
    private static final boolean DEBUG = BuildConfig.DEBUG && false;
    private static final String TAG = "CategoryBar";

    /**
     * 0 means "All"; i+1 means entry i of the category list, which is also the tab's child index
     * in the container.
     */
    private int mCurPos;
    private EventHandler mEventHandler;
    /**
     * Set while the first build still waits for a layout with positive height. The layout listener
     * stays registered but acts only while this flag is true.
     */
    private boolean mLayoutPending;

    public CategoryBar(Context context) {
        this(context, null);
    }

    public CategoryBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CategoryBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.lay_category_bar, this);
        // getHeight() is zero until the view has been laid out, so the tabs are normally built
        // from the layout listener rather than here.
        if (getHeight() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }
        addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (mLayoutPending && getHeight() > 0) {
                mLayoutPending = false;
                setupViews();
            }
        });
    }

    private void setupViews() {
        setupList(null);
    }

    private Category setupList(Category sel) {
        DataController ctrl = DataController.major(getContext());
        List<Category> list = ctrl.getCategories(false);

        LinearLayout c = findViewById(R.id.lay_ctbv_container);
        c.removeAllViews();

        // The selection is found by id. If it is missing or null, sel becomes null and "All" stays
        // active; the caller receives whatever was actually applied.
        mCurPos = 0;
        if (sel != null) {
            for (int i = 0; i < list.size(); i++) {
                Category category = list.get(i);
                if (category != null && sel.id == category.id) {
                    mCurPos = i + 1;
                }
            }
        }
        if (mCurPos <= 0) {
            sel = null;
        }

        // Children are added at the same positions they represent, so getChildAt(mCurPos) returns
        // the active tab.
        addChild(c, 0, list);
        for (int i = 0; i < list.size(); i++) {
            addChild(c, i + 1, list);
        }
        return sel;
    }

    private Category getCategory(List<Category> list, int position) {
        // Position 0 maps to null, the "All" tab; any other position p maps to list entry p−1.
        return position > 0 ? list.get(position - 1) : null;
    }

    private void addChild(final LinearLayout c, final int position, List<Category> list) {
        final Category category = getCategory(list, position);

        STextView tv = new STextView(getContext());
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextSize(13);

        View line = new View(getContext());
        line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorBarLineBg));

        int wpadding = SScreen.dp2Px(18);
        LinearLayout child = new LinearLayout(getContext());
        child.setPadding(wpadding, 0, wpadding, 0);
        child.setOrientation(LinearLayout.VERTICAL);
        child.setGravity(Gravity.TOP);
        child.addView(tv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        child.addView(line, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, SScreen.dp2Px(2)));
        // The listener keeps the list from the build it belongs to, and tapping the tab that is
        // already active does nothing.
        child.setOnClickListener(v -> {
            if (mCurPos != position) {
                updateChild((LinearLayout) c.getChildAt(mCurPos), false, getCategory(list, mCurPos));
                mCurPos = position;
                updateChild((LinearLayout) c.getChildAt(position), true, getCategory(list, mCurPos));
                if (mEventHandler != null) {
                    mEventHandler.onSelected(category);
                }
            }
        });

        // Whether the tab starts active comes from mCurPos, which setupList sets before adding any
        // child.
        updateChild(child, mCurPos == position, category);
        c.addView(child, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void updateChild(LinearLayout c, boolean active, Category category) {
        if (c == null) {
            return;
        }
        STextView tv = (STextView) c.getChildAt(0);
        if (tv != null) {
            String txt = category != null ? category.getName() : "";
            // A null category, or a name that resolves to an empty string, shows the "All" label.
            if (txt.isEmpty()) {
                txt = getContext().getString(R.string.category_all);
            }
            @ColorRes int tc = active ? R.color.colorCateMajorText : R.color.colorCateSubText;
            tv.setTextColor(ContextCompat.getColor(getContext(), tc));
            tv.setText(txt);
        }
        // The underline is made INVISIBLE rather than GONE, so it keeps its space and the tab's
        // height does not change on switching.
        View line = c.getChildAt(1);
        if (line != null) {
            if (active) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns the selection that was applied, or null when sel was null or is not in the current
     * list.
     */
    public Category update(Category sel) {
        return setupList(sel);
    }

    public void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    public interface EventHandler {

        void onSelected(Category category);
    }

    private static void log(final String txt) {
        if (BuildConfig.DEBUG && DEBUG) {
            Log.d(TAG, txt);
        }
    }
}
