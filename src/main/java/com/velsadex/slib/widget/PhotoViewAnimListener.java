/*
 * Relays SPhotoView animator frames to that view's static handlers, with kind choosing one: 0 goes
 * to onZoomAnimUpdate, 1 to onPanAnimUpdate, and any other value to onFlingAnimUpdate. The view
 * from construction and the animator pass through as they are.
 */
package com.velsadex.slib.widget;

import android.animation.ValueAnimator;

public final class PhotoViewAnimListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final SPhotoView photoView;

    public PhotoViewAnimListener(SPhotoView photoView, int kind) {
        this.kind = kind;
        this.photoView = photoView;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 0:
                SPhotoView.onZoomAnimUpdate(this.photoView, valueAnimator);
                return;
            case 1:
                SPhotoView.onPanAnimUpdate(this.photoView, valueAnimator);
                return;
            default:
                SPhotoView.onFlingAnimUpdate(this.photoView, valueAnimator);
                return;
        }
    }
}
