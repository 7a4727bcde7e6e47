/*
 * Forwards the two buttons on the password recovery screen to static SFindPasswordActivity
 * handlers, where index 0 means back and any other index, not just 1, triggers the OK handler.
 */
package com.velsadex.slib.login;

import android.view.View;

public final class FindPasswordClickListener implements View.OnClickListener {
    public final int index;
    public final SFindPasswordActivity activity;

    public FindPasswordClickListener(final SFindPasswordActivity activity, final int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        switch (index) {
            case 0: SFindPasswordActivity.onBackClicked(this.activity, view); break;
            default: SFindPasswordActivity.onOkClicked(this.activity, view); break;
        }
    }
}
