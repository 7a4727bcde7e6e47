/*
 * Lets one object act for an SPwdProtSwitcher in three roles: activity result, window close and
 * image side change. Each callback's arguments go to the matching static handler on that switcher.
 * There is no kind field, so one instance serves every route.
 */
package com.velsadex.slib.widget;

import android.content.Intent;

import com.velsadex.slib.activity.SResultCallback;

public final class PwdProtSwitcherListener implements SOnWindowClosed, SImageSwitcher.OnSideChangedListener, SResultCallback {
    public final SPwdProtSwitcher switcher;

    public PwdProtSwitcherListener(SPwdProtSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override // com.velsadex.slib.activity.SResultCallback
    public final void onActivityResult(int resultCode, Intent data) {
        SPwdProtSwitcher.onPwdSetResult(this.switcher, resultCode, data);
    }

    @Override // com.velsadex.slib.widget.SOnWindowClosed
    public final void onClosed(int which) {
        SPwdProtSwitcher.onWindowClosed(this.switcher, which);
    }

    @Override // com.velsadex.slib.widget.SImageSwitcher.OnSideChangedListener
    public final void sideChanged(boolean isSideA) {
        SPwdProtSwitcher.onSideChanged(this.switcher, isSideA);
    }
}
