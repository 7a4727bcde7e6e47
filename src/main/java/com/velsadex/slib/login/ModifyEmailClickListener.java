/*
 * Forwards clicks on the email-change screen to SModifyEmailActivity, with index 0 as the back
 * button and every other index as OK, passing the clicked view through.
 */
package com.velsadex.slib.login;

import android.view.View;

public final class ModifyEmailClickListener implements View.OnClickListener {
    public final int index;
    public final SModifyEmailActivity activity;

    public ModifyEmailClickListener(final SModifyEmailActivity activity, final int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0: SModifyEmailActivity.onBackClicked(this.activity, view); break;
            default: SModifyEmailActivity.onOkClicked(this.activity, view); break;
        }
    }
}
