/*
 * Covers the view with one colour and cuts a see-through window out of it, shaped as a rectangle,
 * rounded rectangle or circle, and reports clicks only inside that window. The geometry waits for
 * the first layout with a non-zero width, which arrives through a LayoutChangeDispatcher of kind
 * 17 that calls layoutChanged. Until then, mLayoutPending makes drawing and touch handling do
 * nothing. Taps go through SGestureDetector, whose click callback tests the point before calling
 * the stored listener.
 */
package com.velsadex.slib.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.velsadex.slib.android.SGestureDetector;
import com.velsadex.slib.graphics.SCanvas;
import com.velsadex.slib.utils.SScreen;

public class SWindowView extends View {
    private static final String TAG = "SWindowView";

    public static final boolean DEBUG = false;

    /**
     * Any other shape value draws and hit-tests as a rectangle.
     */
    public static final int SHAPE_RECT = 0;
    public static final int SHAPE_ROUND_RECT = 1;
    public static final int SHAPE_CIRCLE = 2;

    private RectF mWindowRect = new RectF();
    private SGestureDetector mGestureDetector;
    private Paint mMaskPaint;
    private OnClickListener mOnClickListener;
    private int mBgColor = Color.WHITE;
    private int mShape = SHAPE_CIRCLE;
    /**
     * The defaults of 30 lie outside the ratio ranges, so they count as dp.
     */
    private float mMarginW = 30;
    private float mMarginTop = 30;
    private boolean mLayoutPending;
    /**
     * Half the window's side, used both as the circle radius and as the round-rect corner radius.
     */
    private float mRadius;

    private static void log(String log) {
        if (DEBUG)
            Log.d(TAG, log);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout no window exists, so the event is left for other views.
        if (mLayoutPending)
            return false;

        if (!isEnabled())
            return true;

        log("onTouchEvent " + event.getX() + ", " + event.getY());
        // The log string is built even when DEBUG is false, so this line is what feeds each event
        // to the detector. Returning true also skips the base View touch handling.
        log("mGestureDetector " + mGestureDetector.onTouchEvent(event));

        return true;
    }

    public SWindowView(Context context) {
        this(context, null, 0);
    }

    public SWindowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public SWindowView(Context context, AttributeSet attrs,
                       int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    // Click listener installed on the super view; clicks are dispatched by the gesture detector instead.
    public static void consumeClick(View view) {
        // ClickDispatcher kind 8 lands here, and ignoreClick is empty, so this route does nothing.
        ignoreClick(view);
    }

    public static void onLayoutChanged(SWindowView windowView, View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        windowView.layoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }

    private void drawWindow(Canvas canvas) {
        // The offscreen layer lets the DST_OUT paint erase only this view's own fill before
        // restoreToCount composites the result.
        int count = SCanvas.saveLayer(canvas, 0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(mBgColor);
        switch (mShape) {
            default:
            case SHAPE_RECT:
                canvas.drawRect(mWindowRect, mMaskPaint);
                break;
            case SHAPE_ROUND_RECT:
                canvas.drawRoundRect(mWindowRect, mRadius, mRadius, mMaskPaint);
                break;
            case SHAPE_CIRCLE:
                canvas.drawOval(mWindowRect, mMaskPaint);
                break;
        }
        canvas.restoreToCount(count);
    }

    private void init() {
        // DST_OUT keeps the destination scaled by one minus the paint's alpha, so this opaque
        // paint turns the drawn shape into a fully transparent hole.
        mMaskPaint = new Paint(Paint.DITHER_FLAG);
        mMaskPaint.setColor(Color.WHITE);
        mMaskPaint.setStyle(Paint.Style.FILL);
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }

        mGestureDetector = new SGestureDetector();
        mGestureDetector.setOnBasicGestureListener(new SGestureDetector.OnBasicGestureListener() {
            @Override
            public void onClicked(float x, float y) {
                log("onClicked " + x + ", " + y);
                // performClick reaches only the placeholder listener, so the stored listener is
                // called directly and runs once per click inside the window.
                if (insideWindow(x, y)) {
                    performClick();
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(SWindowView.this);
                    }
                }
            }

            @Override
            public void onDoubleClicked(float x, float y) {
                log("onDoubleClicked " + x + ", " + y);
            }

            @Override
            public void onPinched(float cx, float cy, float dx, float dy, float scale) {
                log("onPinched " + cx);
            }

            @Override
            public void onSwipe(SGestureDetector.SwipeDirection firstDirection, SGestureDetector.SwipeDirection finalDirection) {
                log("onSwipe");
            }
        });

        addOnLayoutChangeListener(new LayoutChangeDispatcher(17, this));
    }

    private void initViewRect() {
        final int w = getWidth();
        final int h = getHeight();

        // Margins inside (0, 0.5) resp. (0, 1) are ratios of the view size, otherwise dp.
        float margin_x, margin_y;
        if (mMarginW > 0 && mMarginW < 0.5f) {
            margin_x = w * mMarginW;
        } else {
            margin_x = SScreen.dpToPx(mMarginW);
        }
        if (mMarginTop > 0 && mMarginTop < 1f) {
            margin_y = h * mMarginTop;
        } else {
            margin_y = SScreen.dpToPx(mMarginTop);
        }

        // The window is a square of side w minus twice margin_x, whatever the height. For example,
        // width 600 and mMarginW 0.1 give margin_x 60, size 480, mRadius 240, and x from 60 to
        // 540.
        float size = w - 2 * margin_x;
        mRadius = size / 2;
        mWindowRect = new RectF(margin_x, margin_y, margin_x + size, margin_y + size);
    }

    private boolean insideWindow(float x, float y) {
        if (mShape == SHAPE_CIRCLE) {
            // A circle needs the point's distance to the centre to be below the radius. Other
            // shapes, round rect included, test the whole rectangle, corners too.
            return Math.hypot(x - (mWindowRect.left + mRadius), y - (mWindowRect.top + mRadius)) < mRadius;
        } else {
            return mWindowRect.contains(x, y);
        }
    }

    private void layoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Nothing here sets mLayoutPending again, so this runs once, and later resizes alone do
        // not rebuild the rect.
        if (mLayoutPending && getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
            invalidate();
        }
    }

    private static void ignoreClick(View view) {
    }

    private void setupViews() {
        initViewRect();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mLayoutPending)
            return;
        canvas.drawColor(0x00FFFFFF);
        drawWindow(canvas);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
        // Installing ClickDispatcher 8 instead of l keeps the real listener behind the window
        // test, and null clears both.
        super.setOnClickListener(l == null ? null : new ClickDispatcher(8));
    }

    /**
     * Before layout the values are only stored for layoutChanged to apply. After layout the rect
     * is rebuilt at once.
     */
    public void setup(int bgColor, int shape, float margin_x, float margin_top) {
        mBgColor = bgColor;
        mShape = shape;
        mMarginW = margin_x;
        mMarginTop = margin_top;

        if (!mLayoutPending)
            setupViews();
    }

}
