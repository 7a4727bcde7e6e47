package com.velsadex.slib.widget;

import android.content.Intent;

import com.velsadex.slib.activity.SResultCallback;

/**
 * No kind field. One instance passes the password result, the window close and the side change
 * straight to the same switcher.
 */
public final class PwdProtSwitcherListener implements SOnWindowClosed, SImageSwitcher.OnSideChangedListener, SResultCallback {
    public final SPwdProtSwitcher switcher;

    public PwdProtSwitcherListener(SPwdProtSwitcher sPwdProtSwitcher) {
        this.switcher = sPwdProtSwitcher;
    }

    @Override // com.velsadex.slib.activity.SResultCallback
    public final void onActivityResult(int i, Intent intent) {
        SPwdProtSwitcher.onPwdSetResult(this.switcher, i, intent);
    }

    @Override // com.velsadex.slib.widget.SOnWindowClosed
    public final void onClosed(int i) {
        SPwdProtSwitcher.onWindowClosed(this.switcher, i);
    }

    @Override // com.velsadex.slib.widget.SImageSwitcher.OnSideChangedListener
    public final void sideChanged(boolean z) {
        SPwdProtSwitcher.onSideChanged(this.switcher, z);
    }
}
