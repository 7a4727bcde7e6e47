package com.velsadex.slib.widget;

/**
 * Kind only selects the window-closed handler: 0 is copy, 1 is permission, anything else is tip.
 * sideChanged ignores kind.
 */
public final class CopyPicsSwitcherListener implements SOnWindowClosed, SImageSwitcher.OnSideChangedListener {
    public final int kind;
    public final SCopyPicsSwitcher switcher;

    public CopyPicsSwitcherListener(SCopyPicsSwitcher sCopyPicsSwitcher, int i) {
        this.kind = i;
        this.switcher = sCopyPicsSwitcher;
    }

    @Override // com.velsadex.slib.widget.SOnWindowClosed
    public final void onClosed(int i) {
        switch (this.kind) {
            case 0:
                SCopyPicsSwitcher.onCopyWindowClosed(this.switcher, i);
                return;
            case 1:
                SCopyPicsSwitcher.onPermWindowClosed(this.switcher, i);
                return;
            default:
                SCopyPicsSwitcher.onTipWindowClosed(this.switcher, i);
                return;
        }
    }

    @Override // com.velsadex.slib.widget.SImageSwitcher.OnSideChangedListener
    public final void sideChanged(boolean z) {
        SCopyPicsSwitcher.onSideChanged(this.switcher, z);
    }
}
