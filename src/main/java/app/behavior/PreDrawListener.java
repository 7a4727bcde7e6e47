/*
 * Pre-draw listener with two modes, chosen by constructor. Mode 0 holds a CoordinatorLayout and
 * calls p(0) on it before each draw. Mode 1 holds a LayoutWatcher through a WeakReference. Once
 * that watcher reports a usable size, the listener delivers the size to each queued
 * LayoutReceiver, then unregisters the watcher's pre-draw listener and empties the queue. Both
 * modes return true, so the draw is never cancelled.
 */
package app.behavior;

import android.util.Log;
import android.view.ViewTreeObserver;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import request.LayoutReceiver;
import target.LayoutWatcher;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final Object target;
    public final int mode;

    public PreDrawListener(CoordinatorLayout layout) {
        mode = 0;
        target = layout;
    }

    public PreDrawListener(LayoutWatcher layoutWatcher) {
        mode = 1;
        // The weak reference lets the watcher be collected; when get() returns null, onPreDraw
        // does nothing but return true.
        target = new WeakReference(layoutWatcher);
    }

    @Override
    public final boolean onPreDraw() {
        switch (mode) {
            case 0:
                ((CoordinatorLayout) this.target).p(0);
                return true;
            default:
                if (Log.isLoggable("ViewTarget", Log.VERBOSE)) {
                    Log.v("ViewTarget", "OnGlobalLayoutListener called attachStateListener=" + this);
                }
                LayoutWatcher layoutWatcher = (LayoutWatcher) ((WeakReference) target).get();
                if (layoutWatcher != null && !layoutWatcher.callbacks.isEmpty()) {
                    int width = layoutWatcher.getTargetWidth();
                    int height = layoutWatcher.getTargetHeight();
                    // Each dimension must be positive or Integer.MIN_VALUE. A width of 0, for
                    // example, skips delivery until a later pre-draw.
                    boolean sizeValid = (width > 0 || width == Integer.MIN_VALUE) && (height > 0 || height == Integer.MIN_VALUE);
                    if (sizeValid) {
                        // Iterates over a copy, so callbacks that change the callbacks list during
                        // delivery do not disturb the loop.
                        for (Object layoutCallback : new ArrayList<>(layoutWatcher.callbacks)) {
                            ((LayoutReceiver) layoutCallback).onSizeReady(width, height);
                        }
                        ViewTreeObserver viewTreeObserver = layoutWatcher.view.getViewTreeObserver();
                        // Removing a listener from an observer that is no longer alive throws
                        // IllegalStateException, hence the check.
                        if (viewTreeObserver.isAlive()) {
                            viewTreeObserver.removeOnPreDrawListener(layoutWatcher.preDrawListener);
                        }
                        layoutWatcher.preDrawListener = null;
                        // Clearing after delivery means each queued callback receives the size
                        // once.
                        layoutWatcher.callbacks.clear();
                    }
                }
                return true;
        }
    }
}
