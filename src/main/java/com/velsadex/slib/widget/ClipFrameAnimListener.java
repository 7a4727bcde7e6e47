/*
 * Relays frames from an SClipFrame animator to that frame's static handlers: kind 0 goes to
 * onOpenAnimUpdate, and any other value goes to onCloseAnimUpdate. The frame and the animator are
 * passed through as they are.
 */
package com.velsadex.slib.widget;

import android.animation.ValueAnimator;

public final class ClipFrameAnimListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final SClipFrame frame;

    public ClipFrameAnimListener(SClipFrame frame, int kind) {
        this.kind = kind;
        this.frame = frame;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 0:
                SClipFrame.onOpenAnimUpdate(this.frame, valueAnimator);
                return;
            default:
                SClipFrame.onCloseAnimUpdate(this.frame, valueAnimator);
                return;
        }
    }
}
