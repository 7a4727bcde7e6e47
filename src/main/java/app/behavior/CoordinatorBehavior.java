/*
 * Base class for per-child behaviors in which every hook has a default: no action, false, or an
 * empty saved state. Subclasses override only the hooks they need. onLayoutChild is the one
 * abstract method and must be supplied.
 */
package app.behavior;

import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class CoordinatorBehavior {
    public CoordinatorBehavior() {
    }

    /**
     * The int argument is ignored.
     */
    public CoordinatorBehavior(int i) {
    }

    public boolean onDependentViewChanged(View dependency) {
        return false;
    }

    public void onDependentViewRemoved(View dependency) {
    }

    public void onAttachedToLayoutParams(ChildLayoutParams params) {
    }

    public boolean layoutDependsOn(View child, View dependency) {
        return false;
    }

    public void onDetachedFromLayoutParams() {
    }

    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        return false;
    }

    /**
     * Every subclass has to implement this.
     */
    public abstract boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection);

    public boolean blocksInteractionBelow(CoordinatorLayout parent, View child) {
        return false;
    }

    public boolean onMeasureChild(View child) {
        return false;
    }

    public void onNestedPreScroll(View child, View target, int dy, int[] consumed, int type) {
    }

    /**
     * By default all unconsumed scroll counts as consumed; consumed must hold at least two
     * elements. For example, with dxUnconsumed 5, dyUnconsumed 12 and consumed {0, 3}, consumed
     * becomes {5, 15}.
     */
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed, int[] consumed) {
        consumed[0] += dxUnconsumed;
        consumed[1] += dyUnconsumed;
    }

    public void onAttachedToWindow(CoordinatorLayout parent, View child) {
    }

    public void onRestoreInstanceState(View child, Parcelable state) {
    }

    /**
     * EMPTY_STATE stands for "nothing to restore".
     */
    public Parcelable onSaveInstanceState(View child) {
        return View.BaseSavedState.EMPTY_STATE;
    }

    /**
     * By default every nested scroll is declined.
     */
    public boolean onStartNestedScroll(View child, int axes, int type) {
        return false;
    }

    public void onStopNestedScroll(View child, View target, int type) {
    }

    public boolean onTouchEvent(View child, MotionEvent ev) {
        return false;
    }
}
