package app.behavior;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

public abstract class DescendantOffsetUtils {
    /**
     * ThreadLocal gives each thread its own cached object.
     */
    public static final ThreadLocal tempMatrixCache = new ThreadLocal();
    public static final ThreadLocal tempParentCache = new ThreadLocal();

    /**
     * Recurses up from descendant until it reaches ancestor or a parent that is not a View, so
     * outer levels are applied first. Each level adds its parent's negative scroll, its own left
     * and top, and its own matrix when that is not identity.
     */
    public static void offsetMatrixToParent(ViewParent ancestor, View descendant, Matrix result) {
        ViewParent parent = descendant.getParent();
        if (parent instanceof View && parent != ancestor) {
            View view = (View) parent;
            offsetMatrixToParent(ancestor, view, result);
            result.preTranslate(-view.getScrollX(), -view.getScrollY());
        }

        result.preTranslate(descendant.getLeft(), descendant.getTop());
        if (descendant.getMatrix().isIdentity()) {
            return;
        }
        result.preConcat(descendant.getMatrix());
    }
}
