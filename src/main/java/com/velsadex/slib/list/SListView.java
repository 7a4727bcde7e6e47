package com.velsadex.slib.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of rows. Every item keeps its own row view for as long as it is listed (rows
 * are not recycled), because the rows hold state of their own: pending queries, check buttons and
 * swipe cards. Subclasses register their row types in init(), which the constructor calls, and
 * fill the rows in the update hooks. An optional tail row is a spacer after the data rows, and an
 * empty view shows the text of emptyUIConfig() while there is no data row.
 */
public abstract class SListView extends FrameLayout {
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_TAIL = -2;

    private static final long REMOVE_DURATION = 200;
    private static final long SCROLL_IDLE_DELAY = 100;
    private static final float EMPTY_TEXT_SIZE_SP = 14f;

    public interface Updater {
        void update(View v, Item item, String cmd);
    }

    public interface ItemClick {
        void onItemClick(int position, Item item);
    }

    public interface ScrollState {
        void onScrollStateChanged(boolean scrolling);
    }

    /**
     * A row: its type picks the layout and the update hook, data is the caller's payload.
     */
    public static class Item {
        private final int mType;
        private final Object mData;
        private boolean mSelected;

        public Item(Object data) {
            this(TYPE_DEFAULT, data);
        }

        public Item(int type, Object data) {
            mType = type;
            mData = data;
        }

        /**
         * The payload as c, or null when it is not a c.
         */
        public <T> T getData(Class<T> c) {
            return c.isInstance(mData) ? c.cast(mData) : null;
        }

        public boolean typeIs(int type) {
            return mType == type;
        }

        public boolean isSelected() {
            return mSelected;
        }
    }

    /**
     * What the empty view shows: an optional icon above a text.
     */
    public static class EmptyUIConfig {
        private final int mIconRes;
        private final String mText;
        private int mTextColor = Color.GRAY;
        private float mTextSizeSp;

        public EmptyUIConfig(int iconRes, String text) {
            mIconRes = iconRes;
            mText = text;
        }

        /**
         * textSizeSp 0 keeps the default size.
         */
        public void setup(int textColor, float textSizeSp) {
            mTextColor = textColor;
            mTextSizeSp = textSizeSp;
        }
    }

    private static class TypeEntry {
        final int layoutRes;
        final Updater updater;

        TypeEntry(int layoutRes, Updater updater) {
            this.layoutRes = layoutRes;
            this.updater = updater;
        }
    }

    private final SparseArray<TypeEntry> mTypes = new SparseArray<>();
    private int mTailLayoutRes = 0;
    private final Item mTailItem = new Item(TYPE_TAIL, null);
    private View mTailView;

    private final List<Item> mItems = new ArrayList<>();
    private final List<View> mViews = new ArrayList<>();

    private final ListScrollView mScrollView;
    private final LinearLayout mContainer;
    private final TextView mEmptyView;
    private final GestureDetector mGestureDetector;

    private ItemClick mItemClick;
    private View.OnClickListener mOnBlankClickListener;
    private ScrollState mScrollState;
    private boolean mScrolling;

    private final Runnable mScrollIdleCheck = new Runnable() {
        @Override
        public void run() {
            // Still scrolling while the finger is down; the next scroll step or this check ends it.
            if (mScrollView.mTouching) {
                postDelayed(this, SCROLL_IDLE_DELAY);
                return;
            }
            setScrolling(false);
        }
    };

    public SListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mScrollView = new ListScrollView(context);
        mScrollView.setFillViewport(true);
        mScrollView.setVerticalScrollBarEnabled(false);
        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        mScrollView.addView(mContainer, new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT,
                ScrollView.LayoutParams.WRAP_CONTENT));

        mEmptyView = new TextView(context);
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setVisibility(GONE);
        addView(mEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mOnBlankClickListener != null && rowAt(e.getX(), e.getY()) < 0) {
                    mOnBlankClickListener.onClick(SListView.this);
                }
                return false;
            }
        });

        init();
    }

    /*------------------------------------------------------------------------------------------*/
    /* Hooks of the subclasses */

    /**
     * Registers the row types; called from the constructor, before the subclass fields are set.
     */
    protected abstract void init();

    /**
     * The most rows that can be selected at once; 0 means none.
     */
    protected abstract int selectMax();

    protected boolean selectable(int position, Item item) {
        return true;
    }

    /**
     * Asked again on every change of the data; null shows no empty view.
     */
    protected EmptyUIConfig emptyUIConfig() {
        return null;
    }

    /**
     * Fills a row of the default type. cmd is null, or the command given to notify.
     */
    protected abstract void itemViewOnUpdate(View v, Item item, String cmd);

    protected void tailMarginItemViewOnUpdate(View v, Item item) {
    }

    /*------------------------------------------------------------------------------------------*/
    /* Helpers of the subclasses */

    protected void setDefaultItemType(int layoutRes) {
        mTypes.put(TYPE_DEFAULT, new TypeEntry(layoutRes, this::itemViewOnUpdate));
    }

    protected void setTailMarginItemType(int layoutRes) {
        mTailLayoutRes = layoutRes;
    }

    /**
     * A null updater shows the layout as it is.
     */
    protected void addItemType(int type, int layoutRes, Updater updater) {
        mTypes.put(type, new TypeEntry(layoutRes, updater));
    }

    /**
     * The position of this very item, or -1 when it is not listed.
     */
    protected int getPosition(Item item) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    protected void performItemOnClick(Item item) {
        if (mItemClick != null) {
            mItemClick.onItemClick(getPosition(item), item);
        }
    }

    /**
     * Fills the row at pos again, passing cmd to its update hook. An invalid pos is ignored.
     */
    protected void notify(int pos, String cmd) {
        if (pos < 0 || pos >= mItems.size()) {
            return;
        }
        bind(mViews.get(pos), mItems.get(pos), cmd);
    }

    /*------------------------------------------------------------------------------------------*/
    /* Public API */

    public void setItems(List<Item> items) {
        mItems.clear();
        mItems.addAll(items);
        rebuild();
    }

    /**
     * Lists each element as an item of the default type; elements that are items already are
     * listed as they are.
     */
    public void setData(List<?> dataList) {
        mItems.clear();
        for (Object data : dataList) {
            mItems.add(data instanceof Item ? (Item) data : new Item(data));
        }
        rebuild();
    }

    /**
     * Fills every row again.
     */
    public void notifyDataChanged() {
        for (int i = 0; i < mItems.size(); i++) {
            bind(mViews.get(i), mItems.get(i), null);
        }
        if (mTailView != null) {
            tailMarginItemViewOnUpdate(mTailView, mTailItem);
        }
        updateEmptyUI();
    }

    public void setItemClickCallback(ItemClick cb) {
        mItemClick = cb;
    }

    /**
     * Called on a tap that hits no data row.
     */
    public void setOnBlankClickListener(View.OnClickListener listener) {
        mOnBlankClickListener = listener;
    }

    public void setScrollStateCallback(ScrollState cb) {
        mScrollState = cb;
    }

    public void setScrollEnabled(boolean enabled) {
        mScrollView.mScrollEnabled = enabled;
    }

    /**
     * The top of the row at position, relative to this list; 0 for an invalid position.
     */
    public float getY(int position) {
        if (position < 0 || position >= mViews.size()) {
            return 0f;
        }
        View v = mViews.get(position);
        return mScrollView.getY() + mContainer.getY() + v.getY() - mScrollView.getScrollY();
    }

    /**
     * Removes the row at position; the row folds away. An invalid position is ignored.
     */
    public void removeItem(int position) {
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        mItems.remove(position);
        final View v = mViews.remove(position);
        final int height = v.getHeight();
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(REMOVE_DURATION);
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            v.setAlpha(f);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.height = (int) (height * f);
            v.setLayoutParams(lp);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mContainer.removeView(v);
            }
        });
        animator.start();
        updateEmptyUI();
    }

    /**
     * Selects only the row at position; -1 selects none.
     */
    public void setSelected(int position) {
        List<Integer> positions = new ArrayList<>();
        positions.add(position);
        setSelected(positions);
    }

    /**
     * Selects the rows at these positions, as far as selectMax() and selectable() allow.
     */
    public void setSelected(List<Integer> positions) {
        for (Item item : mItems) {
            item.mSelected = false;
        }
        int max = selectMax();
        int count = 0;
        for (Integer pos : positions) {
            if (count >= max) {
                break;
            }
            if (pos == null || pos < 0 || pos >= mItems.size()) {
                continue;
            }
            Item item = mItems.get(pos);
            if (!item.mSelected && selectable(pos, item)) {
                item.mSelected = true;
                count++;
            }
        }
        for (int i = 0; i < mItems.size(); i++) {
            bind(mViews.get(i), mItems.get(i), null);
        }
    }

    /*------------------------------------------------------------------------------------------*/

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateEmptyUI();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void rebuild() {
        mContainer.removeAllViews();
        mViews.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Item item : mItems) {
            TypeEntry entry = mTypes.get(item.mType);
            View v = inflater.inflate(entry.layoutRes, mContainer, false);
            v.setOnClickListener(view -> performItemOnClick(item));
            mContainer.addView(v);
            mViews.add(v);
            bind(v, item, null);
        }
        mTailView = null;
        if (mTailLayoutRes != 0) {
            mTailView = inflater.inflate(mTailLayoutRes, mContainer, false);
            mContainer.addView(mTailView);
            tailMarginItemViewOnUpdate(mTailView, mTailItem);
        }
        updateEmptyUI();
    }

    private void bind(View v, Item item, String cmd) {
        TypeEntry entry = mTypes.get(item.mType);
        if (entry.updater != null) {
            entry.updater.update(v, item, cmd);
        }
    }

    private void updateEmptyUI() {
        EmptyUIConfig config = mItems.isEmpty() ? emptyUIConfig() : null;
        if (config == null) {
            mEmptyView.setVisibility(GONE);
            return;
        }
        mEmptyView.setText(config.mText);
        mEmptyView.setTextColor(config.mTextColor);
        mEmptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                config.mTextSizeSp > 0 ? config.mTextSizeSp : EMPTY_TEXT_SIZE_SP);
        mEmptyView.setCompoundDrawablesWithIntrinsicBounds(0, config.mIconRes, 0, 0);
        mEmptyView.setVisibility(VISIBLE);
    }

    /**
     * The position of the data row under a point of this view, or -1.
     */
    private int rowAt(float x, float y) {
        float cy = y - mScrollView.getY() - mContainer.getY() + mScrollView.getScrollY();
        float cx = x - mScrollView.getX() - mContainer.getX();
        for (int i = 0; i < mViews.size(); i++) {
            View v = mViews.get(i);
            if (cy >= v.getY() && cy < v.getY() + v.getHeight() && cx >= v.getX() && cx < v.getX() + v.getWidth()) {
                return i;
            }
        }
        return -1;
    }

    private void setScrolling(boolean scrolling) {
        if (mScrolling == scrolling) {
            return;
        }
        mScrolling = scrolling;
        if (mScrollState != null) {
            mScrollState.onScrollStateChanged(scrolling);
        }
    }

    private void onScrolled() {
        setScrolling(true);
        removeCallbacks(mScrollIdleCheck);
        postDelayed(mScrollIdleCheck, SCROLL_IDLE_DELAY);
    }

    /**
     * The scroll view of the list: it can be locked, and it reports its scroll steps.
     */
    private class ListScrollView extends ScrollView {
        boolean mScrollEnabled = true;
        boolean mTouching;

        ListScrollView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            trackTouch(ev);
            return mScrollEnabled && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            trackTouch(ev);
            return mScrollEnabled && super.onTouchEvent(ev);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            onScrolled();
        }

        private void trackTouch(MotionEvent ev) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mTouching = true;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mTouching = false;
            }
        }
    }
}
