/*
 * Horizontal strip of background swatches for picking a Bg index. Building waits until the bar has
 * a height, because each swatch is a square cell as wide as the bar is tall. The panel holds a
 * leading spacer followed by one swatch per index, so swatch i is panel child i + 1, and setBg
 * relies on that. A tap on a different swatch moves the selection mark and reports the new index;
 * setBg moves the mark without reporting.
 */
package com.velsadex.todo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velsadex.slib.utils.SScreen;

public class BgSelBar extends HorizontalScrollView {
    private static final String TAG = "BgSelBar";
    private static final boolean DEBUG = false;

    private static final float EMPTY_UNIT_WIDTH_DP = 18;
    private static final float UNIT_PADDING_DP = 6;

    /**
     * Selected background index, 0 by default; addChild reads it to decide which swatch starts
     * marked.
     */
    private int mBg;

    private EventHandler mEventHandler;

    /**
     * True until the swatches have been built once.
     */
    private boolean mLayoutPending;

    public BgSelBar(Context context) {
        this(context, null);
    }

    public BgSelBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BgSelBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BgSelBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mBg = 0;

        // A newly built view has not been laid out and usually has height 0, so building is put
        // off to the first layout with a positive height; the flag keeps the still-attached
        // listener from rebuilding.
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
        int i;
        // HorizontalScrollView takes a single direct child, so any earlier panel is removed first.
        removeAllViews();
        LinearLayout panel = new LinearLayout(getContext());
        addView(panel, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        int panelHeight = getHeight();
        panel.removeAllViews();
        // Index -1 adds the spacer and 0 to max()-1 add swatches, e.g. 7 backgrounds give 8 panel
        // children.
        for (i = -1; i < Bg.max(); i++) {
            if (i < 0) {
                addEmptyChild(panel);
            } else {
                addChild(panel, panelHeight, i);
            }
        }
    }

    private void addEmptyChild(LinearLayout panel) {
        LinearLayout child = new LinearLayout(getContext());
        int w = SScreen.dp2Px(EMPTY_UNIT_WIDTH_DP);
        panel.addView(child, new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void addChild(LinearLayout panel, int panelHeight, final int bg) {
        ImageView iv = new ImageView(BgSelBar.this.getContext());
        iv.setScaleType(ImageView.ScaleType.CENTER);
        Bg.show(iv, bg, mBg == bg);
        int padding = SScreen.dp2Px(UNIT_PADDING_DP);
        LinearLayout layout = new LinearLayout(BgSelBar.this.getContext());
        layout.setPadding(padding, padding, padding, padding);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.TOP);
        layout.addView(iv, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layout.setOnClickListener(v -> {
            if (mBg != bg) {
                setBg(bg);
                if (mEventHandler != null) {
                    mEventHandler.onSelected(mBg);
                }
            }
        });
        // Cell width equals panel height, e.g. a 120px bar gives 120x120 cells with 6dp padding
        // around each image.
        panel.addView(layout, new FrameLayout.LayoutParams(panelHeight, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public interface EventHandler {
        void onSelected(int bg);
    }

    /**
     * Calling with the current value does nothing. Before the panel exists only mBg is stored, and
     * building reads it later. Otherwise the old swatch loses its mark and the new one gains it,
     * e.g. going from 2 to 5 clears child 3 and marks child 6.
     */
    public void setBg(int bg) {
        if (mBg == bg) {
            return;
        }
        LinearLayout panel = (LinearLayout) getChildAt(0);
        if (panel == null) {
            mBg = bg;
            return;
        }
        LinearLayout lastLayout = (LinearLayout) panel.getChildAt(mBg + 1);
        ImageView lastIv = (ImageView) lastLayout.getChildAt(0);
        Bg.show(lastIv, mBg, false);
        mBg = bg;
        LinearLayout layout = (LinearLayout) panel.getChildAt(mBg + 1);
        ImageView iv = (ImageView) layout.getChildAt(0);
        Bg.show(iv, mBg, true);
    }

    public void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    private static void log(String s) {
        if (DEBUG) {
            Log.d(TAG, s);
        }
    }
}
