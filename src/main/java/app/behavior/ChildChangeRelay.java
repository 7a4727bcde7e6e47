/*
 * Passes child add and remove events on to the listener held in the layout's x field, when one is
 * set; on removal it first calls p(2) on the layout.
 */
package app.behavior;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class ChildChangeRelay implements ViewGroup.OnHierarchyChangeListener {
    public final CoordinatorLayout layout;

    public ChildChangeRelay(CoordinatorLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onChildViewAdded(View parent, View child) {
        ViewGroup.OnHierarchyChangeListener listener = layout.x;
        if (listener != null) {
            listener.onChildViewAdded(parent, child);
        }
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
        // p(2) runs before the forwarded callback, so the listener sees the layout after that
        // call.
        layout.p(2);
        ViewGroup.OnHierarchyChangeListener listener = layout.x;
        if (listener != null) {
            listener.onChildViewRemoved(parent, child);
        }
    }
}
