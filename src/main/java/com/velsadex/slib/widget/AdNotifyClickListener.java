/*
 * Turns clicks into calls on SAdNotifyBar's static handlers, with kind choosing the handler: 0
 * goes to onBarClicked, 1 to onAdClicked, and any other value, negatives included, to
 * onCloseClicked. The bar and the clicked view are passed through unchanged.
 */
package com.velsadex.slib.widget;

import android.view.View;

public final class AdNotifyClickListener implements View.OnClickListener {
    public final int kind;
    public final SAdNotifyBar bar;

    public AdNotifyClickListener(SAdNotifyBar bar, int kind) {
        this.kind = kind;
        this.bar = bar;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SAdNotifyBar.onBarClicked(this.bar, view);
                return;
            case 1:
                SAdNotifyBar.onAdClicked(this.bar, view);
                return;
            default:
                SAdNotifyBar.onCloseClicked(this.bar, view);
                return;
        }
    }
}
