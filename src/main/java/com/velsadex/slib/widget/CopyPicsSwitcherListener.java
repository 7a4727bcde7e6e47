/*
 * Lets one object act for an SCopyPicsSwitcher in two callback roles. For window closes, kind
 * picks the handler: 0 goes to onCopyWindowClosed, 1 to onPermWindowClosed, and any other value to
 * onTipWindowClosed, each with the code which. Side changes ignore kind and always go to
 * onSideChanged.
 */
package com.velsadex.slib.widget;

public final class CopyPicsSwitcherListener implements SOnWindowClosed, SImageSwitcher.OnSideChangedListener {
    public final int kind;
    public final SCopyPicsSwitcher switcher;

    public CopyPicsSwitcherListener(SCopyPicsSwitcher switcher, int kind) {
        this.kind = kind;
        this.switcher = switcher;
    }

    @Override // com.velsadex.slib.widget.SOnWindowClosed
    public final void onClosed(int which) {
        switch (this.kind) {
            case 0:
                SCopyPicsSwitcher.onCopyWindowClosed(this.switcher, which);
                return;
            case 1:
                SCopyPicsSwitcher.onPermWindowClosed(this.switcher, which);
                return;
            default:
                SCopyPicsSwitcher.onTipWindowClosed(this.switcher, which);
                return;
        }
    }

    @Override // com.velsadex.slib.widget.SImageSwitcher.OnSideChangedListener
    public final void sideChanged(boolean isSideA) {
        SCopyPicsSwitcher.onSideChanged(this.switcher, isSideA);
    }
}
