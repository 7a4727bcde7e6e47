/*
 * Forwards clicks on the password-change screen to static SModifyPasswordActivity handlers; index
 * 0 is the back button and any other index runs the OK handler with the clicked view.
 */
package com.velsadex.slib.login;

import android.view.View;

public final class ModifyPasswordClickListener implements View.OnClickListener {
    public final int index;
    public final SModifyPasswordActivity activity;

    public ModifyPasswordClickListener(final SModifyPasswordActivity activity, final int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0: SModifyPasswordActivity.onBackClicked(this.activity, view); break;
            default: SModifyPasswordActivity.onOkClicked(this.activity, view); break;
        }
    }
}
