/*
 * Forwards clicks on the registration screen to SRegisterActivity: 0 is back, 1 sends a
 * verification code, 2 opens the agreement, and any other index submits the registration, passing
 * the clicked view each time.
 */
package com.velsadex.slib.login;

import android.view.View;

public final class RegisterClickListener implements View.OnClickListener {
    public final int index;
    public final SRegisterActivity activity;

    public RegisterClickListener(SRegisterActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0: SRegisterActivity.onBackClicked(this.activity, view); break;
            case 1: SRegisterActivity.onSendCodeClicked(this.activity, view); break;
            case 2: SRegisterActivity.onAgreementClicked(this.activity, view); break;
            default: SRegisterActivity.onRegisterClicked(this.activity, view); break;
        }
    }
}
