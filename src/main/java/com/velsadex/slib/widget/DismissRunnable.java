/*
 * Dismisses the given SAdNotifyBar when run. The switch has only a default branch, so every kind
 * value leads to the same dismiss call.
 */
package com.velsadex.slib.widget;

public final class DismissRunnable implements Runnable {
    public final int kind;
    public final SAdNotifyBar bar;

    public DismissRunnable(SAdNotifyBar bar, int kind) {
        this.kind = kind;
        this.bar = bar;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            default:
                this.bar.dismiss();
                return;
        }
    }
}
