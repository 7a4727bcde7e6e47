package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;

/**
 * A pop-up bubble placed in a layout. The view itself is the bubble's body: it starts hidden, and
 * show() sizes it to getBodyParams(), fills it once with getItemLayout() and moves it to the given
 * point. It should sit in a parent that covers the area it may show in (a FrameLayout or
 * RelativeLayout), above the views it covers.
 */
public abstract class SBubbleBase extends FrameLayout {
    private static final float ELEVATION_DP = 8f;

    public static class BodyParams {
        public int width;
        public int height;
    }

    private boolean mInflated;
    private float mBodyX;
    private float mBodyY;

    public SBubbleBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SBubbleBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.slib_widgets_bubble_bg);
        }
        setElevation(SScreen.dpToPx(ELEVATION_DP));
        setVisibility(GONE);
    }

    /**
     * Size of the body in px.
     */
    protected abstract BodyParams getBodyParams();

    /**
     * The body keeps at least this far (px) from the left and right edges of the parent.
     */
    protected abstract float parentPaddingHorizontal();

    /**
     * The content, inflated into the body before the first goingToShow().
     */
    protected abstract int getItemLayout();

    /**
     * The kind of bubble; 0 is the plain body, the only kind there is.
     */
    protected abstract int getType();

    protected abstract void goingToShow();

    protected abstract void goingToHide();

    /**
     * Shows the body with its start edge x px from the anchor's start edge (its left edge, or its
     * right edge in a right-to-left layout) and its top y px below the anchor's top, kept inside
     * the parent horizontally.
     */
    public void show(View anchor, float x, float y) {
        if (!mInflated) {
            LayoutInflater.from(getContext()).inflate(getItemLayout(), this, true);
            mInflated = true;
        }
        BodyParams bp = getBodyParams();
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = bp.width;
        lp.height = bp.height;
        setLayoutParams(lp);

        View parent = (View) getParent();
        int[] anchorLoc = new int[2];
        int[] parentLoc = new int[2];
        anchor.getLocationInWindow(anchorLoc);
        parent.getLocationInWindow(parentLoc);
        float anchorX = anchorLoc[0] - parentLoc[0];
        float anchorY = anchorLoc[1] - parentLoc[1];

        float left;
        if (anchor.getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            left = anchorX + anchor.getWidth() - x - bp.width;
        } else {
            left = anchorX + x;
        }
        float padding = parentPaddingHorizontal();
        float maxLeft = parent.getWidth() - padding - bp.width;
        if (left > maxLeft)
            left = maxLeft;
        if (left < padding)
            left = padding;
        mBodyX = left;
        mBodyY = anchorY + y;

        goingToShow();
        setVisibility(VISIBLE);
        placeBody();
    }

    public void hide() {
        if (!isShowing())
            return;
        goingToHide();
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The layout position may move with the new size, so the body is placed again.
        if (isShowing()) {
            placeBody();
        }
    }

    private void placeBody() {
        setX(mBodyX);
        setY(mBodyY);
    }
}
