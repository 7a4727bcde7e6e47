/*
 * Relays each ValueAnimator frame to the view fixed at construction, and kind decides how that
 * view is cast: 0 treats it as an SNumSlider and hands over the animator, while any other kind
 * treats it as a PlanCardView.
 */
package com.velsadex.slib.widget;

import android.animation.ValueAnimator;
import android.view.View;

import com.velsadex.todo.PlanCardView;

public final class AnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final View view;

    public AnimUpdateListener(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 0:
                SNumSlider.onSlideAnimUpdate((SNumSlider) this.view, valueAnimator);
                return;
            default:
                // The animator must yield Float values, as one built with ValueAnimator.ofFloat
                // does, or this cast throws.
                PlanCardView planCardView = (PlanCardView) this.view;
                planCardView.offset = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                planCardView.applyOffset();
                return;
        }
    }
}
