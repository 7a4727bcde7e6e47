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
     * Recurses up from ancestor until it reaches descendant or a parent that is not a View, so
     * outer levels are applied first. Each level adds its parent's negative scroll, its own left
     * and top, and its own matrix when that is not identity.
     */
    public static void offsetMatrixToParent(ViewParent descendant, View ancestor, Matrix result) {
        ViewParent parent = ancestor.getParent();
        if (parent instanceof View && parent != descendant) {
            View view = (View) parent;
            offsetMatrixToParent(descendant, view, result);
            result.preTranslate((float) (-view.getScrollX()), (float) (-view.getScrollY()));
        }

        result.preTranslate(ancestor.getLeft(), ancestor.getTop());
        if (ancestor.getMatrix().isIdentity()) {
            return;
        }
        result.preConcat(ancestor.getMatrix());
    }
}
