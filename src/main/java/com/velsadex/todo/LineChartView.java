/*
 * Draws a line chart of up to two integer series against a shared row of text labels: setup stores
 * the labels and series, setColors stores the two series colours, and both then request a redraw.
 * onDraw lays out an L-shaped frame inside fixed dp margins and spaces the labels evenly along the
 * bottom axis. It then picks a level step so that at most six levels cover the larger series
 * maximum, and plots each series as dots joined by lines. The frame and both series share the one
 * stroke paint mPaint, so its colour is reset before each of them is drawn.
 */
package com.velsadex.todo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.velsadex.slib.utils.SScreen;

import java.util.List;

public class LineChartView extends View {
    private static final boolean DEBUG = false;
    private static final String TAG = "LineChartView";
    public static final float INNER_MARGIN_W_DP = 5f;
    private static final float LEVEL_TEXT_SIZE_DP = 10f;
    private static final float LAB_TEXT_SIZE_DP = 10f;
    public static final float FRAME_MARGIN_LEFT_DP = 33f;
    public static final float FRAME_MARGIN_RIGHT_DP = 24f;
    public static final float FRAME_MARGIN_BOTTOM_DP = 27f;
    public static final float LEVEL_TEXT_PADDING_RIGHT_DP = 4f;
    public static final float LINE_STRIKE_SIZE_DP = 1f;
    private static final float DOT_SIZE_DP = 5f;
    private static final int LEVEL_MAX = 6;
    /**
     * Frame bounds, rebuilt on every onDraw; the top edge is always 0.
     */
    private final RectF mRectFrame = new RectF();
    private Paint mPaint, mPaintLevel, mPaintLab, mPaintDot;
    private List<String> mLabs;
    private List<Integer> mData1, mData2;
    private int mColor1 = Color.RED, mColor2 = Color.GREEN;

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public LineChartView(Context context) {
        this(context, null, 0);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the four paints once per view, converting text sizes and stroke width from dp through
     * SScreen. The dot colour set here is replaced by a series colour on every onDraw.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(SScreen.dpToPx(LINE_STRIKE_SIZE_DP));

        mPaintDot = new Paint();
        mPaintDot.setAntiAlias(true);
        mPaintDot.setStyle(Paint.Style.FILL);
        int color = ContextCompat.getColor(getContext(), R.color.colorStatCompleteLine);
        mPaintDot.setColor(color);

        mPaintLevel = new Paint();
        mPaintLevel.setAntiAlias(true);
        mPaintLevel.setStyle(Paint.Style.FILL);
        mPaintLevel.setTextAlign(Paint.Align.RIGHT);
        mPaintLevel.setTextSize(SScreen.dpToPx(LEVEL_TEXT_SIZE_DP));
        mPaintLevel.setTypeface(Typeface.DEFAULT_BOLD);
        color = ContextCompat.getColor(getContext(), R.color.colorLineChartText);
        mPaintLevel.setColor(color);

        mPaintLab = new Paint();
        mPaintLab.setAntiAlias(true);
        mPaintLab.setStyle(Paint.Style.FILL);
        mPaintLab.setTextAlign(Paint.Align.CENTER);
        mPaintLab.setTextSize(SScreen.dpToPx(LAB_TEXT_SIZE_DP));
        color = ContextCompat.getColor(getContext(), R.color.colorLineChartText);
        mPaintLab.setColor(color);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // Nothing is drawn until layout has given the view a size.
        if (width <= 0 || height <= 0) return;
        float frameLeft = SScreen.dpToPx(FRAME_MARGIN_LEFT_DP);
        float frameBottom = height - SScreen.dpToPx(FRAME_MARGIN_BOTTOM_DP);
        float dataWidth = width - frameLeft - SScreen.dpToPx(FRAME_MARGIN_RIGHT_DP);
        mRectFrame.set(frameLeft, 0, frameLeft + dataWidth, frameBottom);
        drawFrame(canvas);
        // At least two labels are needed, because the spacing divides by the label count minus
        // one; with fewer, only the frame is drawn.
        if (mLabs == null || mLabs.size() <= 1) return;
        float innerMarginW = SScreen.dpToPx(INNER_MARGIN_W_DP);
        float x = frameLeft + innerMarginW;
        // Example: a 300 px data width, a 10 px inner margin and 5 labels give dx = (300 - 20) / 4
        // = 70 px, so points sit at x, x + 70, up to x + 280.
        float dx = (dataWidth - innerMarginW * 2) / (mLabs.size() - 1);
        drawLabels(canvas, x, frameBottom, dx);
        // A null or empty series keeps a maximum of -1, which marks it as absent; negative values
        // never raise it.
        int data1Max = -1;
        if (!(mData1 == null || mData1.isEmpty())) {
            for (int v : mData1) {
                if (v > data1Max) data1Max = v;
            }
        }
        int data2Max = -1;
        if (!(mData2 == null || mData2.isEmpty())) {
            for (int v : mData2) {
                if (v > data2Max) data2Max = v;
            }
        }
        // If neither series has a value of at least zero, only the frame and labels are shown.
        if (data1Max < 0 && data2Max < 0) return;
        int max = Math.max(data1Max, data2Max);
        // The step grows by 10 until the rounded-up level count is at most LEVEL_MAX. Example: max
        // 75 gives 8 levels at step 10, which is too many, then (75 + 19) / 20 = 4 at step 20, so
        // the axis reads 0 to 80. A max of 0 gives 0 levels.
        int lvStep = 10;
        int lvCount;
        while (true) {
            lvCount = (max + lvStep - 1) / lvStep;
            if (lvCount > LEVEL_MAX) {
                lvStep += 10;
            } else {
                break;
            }
        }
        if (lvCount < 0) return;
        // 12 dp is left above the top level; with 0 levels the level height stays 0 instead of
        // dividing by zero, and only the label 0 is drawn.
        float dataHeight = frameBottom - SScreen.dpToPx(12f);
        float levelHeight = lvCount > 0 ? dataHeight / lvCount : 0;
        drawLevels(canvas, frameLeft, frameBottom, lvCount, lvStep, levelHeight);
        // The plotting height is stretched by half the level text size, so the scale top, lvCount
        // * lvStep, lands that much above the top level label's baseline.
        float dataCenterOffset = SScreen.dpToPx(LEVEL_TEXT_SIZE_DP) / 2;
        dataHeight += dataCenterOffset;
        // Series colours go into both paints right before each series, after drawFrame has left
        // the frame colour in mPaint; the second series is drawn over the first.
        mPaint.setColor(mColor1);
        mPaintDot.setColor(mColor1);
        drawData(canvas, x, frameBottom, dx, lvCount * lvStep, dataHeight, mData1);
        mPaint.setColor(mColor2);
        mPaintDot.setColor(mColor2);
        drawData(canvas, x, frameBottom, dx, lvCount * lvStep, dataHeight, mData2);
    }

    /**
     * Draws only the left and bottom axis lines, and leaves mPaint holding the frame colour.
     */
    private void drawFrame(Canvas canvas) {
        int color = ContextCompat.getColor(getContext(), R.color.colorLineChartFrame);
        mPaint.setColor(color);
        canvas.drawLine(mRectFrame.left, mRectFrame.top, mRectFrame.left, mRectFrame.bottom, mPaint);
        canvas.drawLine(mRectFrame.left, mRectFrame.bottom, mRectFrame.right, mRectFrame.bottom, mPaint);
    }

    private void drawLabels(Canvas canvas, float x, float frameBottom, float dx) {
        // Label baselines sit 14 dp below the frame bottom, and each label is centred on its
        // point's x.
        float y = frameBottom + SScreen.dpToPx(LAB_TEXT_SIZE_DP + 4);
        for (int i = 0; i < mLabs.size(); i++) {
            canvas.drawText(mLabs.get(i), x, y, mPaintLab);
            x += dx;
        }
    }

    /**
     * Draws lvCount + 1 right-aligned values (0, lvStep, 2 * lvStep and so on) from the frame
     * bottom upward, with baselines levelHeight apart.
     */
    private void drawLevels(Canvas canvas, float frameLeft, float frameBottom, float lvCount, int lvStep, float levelHeight) {
        float x = frameLeft - SScreen.dpToPx(LEVEL_TEXT_PADDING_RIGHT_DP);
        float y = frameBottom;
        for (int i = 0; i <= lvCount; i++) {
            canvas.drawText("" + (i * lvStep), x, y, mPaintLevel);
            y -= levelHeight;
        }
    }

    private void drawData(Canvas canvas, float x, float frameBottom, float dx,
                          int maxValue, float dataHeight, List<Integer> data) {
        if (data == null || data.size() <= 0) return;
        float r = SScreen.dpToPx(DOT_SIZE_DP) / 2;
        float lastX = -1, lastY = -1;
        float y;
        // Points beyond the label count are dropped, and a series shorter than the labels ends
        // early. Example: maxValue 80, dataHeight 200 px and value 40 give y = frameBottom - 100.
        for (int i = 0; i < data.size() && i < mLabs.size(); i++) {
            y = frameBottom;
            // A scale top of zero puts every point on the frame bottom instead of dividing by
            // zero.
            if (maxValue > 0) {
                float rate = (float) (data.get(i)) / maxValue;
                y = frameBottom - rate * dataHeight;
            }
            // The -1 start values mean no earlier point exists, so the first point gets only a
            // dot; real points always have positive x and y.
            if (lastX >= 0 && lastY >= 0) {
                canvas.drawLine(lastX, lastY, x, y, mPaint);
            }
            canvas.drawCircle(x, y, r, mPaintDot);
            lastX = x;
            lastY = y;
            x += dx;
        }
    }

    public void setColors(int color1, int color2) {
        mColor1 = color1;
        mColor2 = color2;
        invalidate();
    }

    /**
     * Keeps the given lists by reference, so later changes to them show at the next redraw;
     * passing null for a series hides it.
     */
    public void setup(List<String> labs, List<Integer> data1, List<Integer> data2) {
        mLabs = labs;
        mData1 = data1;
        mData2 = data2;
        invalidate();
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
