/*
 * Keeps a PlanCardView's animating flag in step with an animator: set on start, cleared on end or
 * on cancel, and applyOffset then runs in both cases, so a cancelled animation settles the card
 * the same way a finished one does.
 */
package app.plan;

import android.animation.Animator;

import com.velsadex.todo.PlanCardView;

public final class PlanCardAnimatorListener implements Animator.AnimatorListener {
    public final PlanCardView view;

    public PlanCardAnimatorListener(PlanCardView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        view.animating = true;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        view.animating = false;
        view.applyOffset();
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        view.animating = false;
        view.applyOffset();
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }
}
