/*
 * Forwards clicks on the phone-change screen to SModifyPhoneActivity, where index 0 goes back and
 * any nonzero index runs the OK handler.
 */
package com.velsadex.slib.login;

import android.view.View;

public final class ModifyPhoneClickListener implements View.OnClickListener {
    public final int index;
    public final SModifyPhoneActivity activity;

    public ModifyPhoneClickListener(final SModifyPhoneActivity activity, final int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (index == 0) SModifyPhoneActivity.onBackClicked(this.activity, view);
        else SModifyPhoneActivity.onOkClicked(this.activity, view);
    }
}
