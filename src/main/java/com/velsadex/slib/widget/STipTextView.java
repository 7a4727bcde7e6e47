package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tip that fades in, stays for a while and fades out again. It starts hidden, GONE unless the
 * layout made it INVISIBLE.
 */
public class STipTextView extends TextView {
    private static final int FADE_MS = 200;

    private final int mHiddenVisibility;
    private int mTimesLeft;
    private int mDurationMs;
    private final Runnable mHideRunnable = this::fadeOut;

    public STipTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public STipTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHiddenVisibility = getVisibility() == INVISIBLE ? INVISIBLE : GONE;
        setVisibility(mHiddenVisibility);
    }

    /**
     * Shows the tip times times in a row, each time for durationMs.
     */
    public void show(int times, int durationMs) {
        removeCallbacks(mHideRunnable);
        mTimesLeft = times - 1;
        mDurationMs = durationMs;
        fadeIn();
    }

    /**
     * Drops the pending steps and hides the tip at once.
     */
    public void release() {
        removeCallbacks(mHideRunnable);
        mTimesLeft = 0;
        animate().cancel();
        setVisibility(mHiddenVisibility);
    }

    private void fadeIn() {
        animate().cancel();
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(FADE_MS).start();
        postDelayed(mHideRunnable, mDurationMs);
    }

    private void fadeOut() {
        removeCallbacks(mHideRunnable);
        animate().cancel();
        animate().alpha(0f).setDuration(FADE_MS).withEndAction(() -> {
            setVisibility(mHiddenVisibility);
            if (mTimesLeft > 0) {
                mTimesLeft--;
                fadeIn();
            }
        }).start();
    }
}
