/*
 * Dispatches every button on the login screen to a matching static SLoginActivity handler; each
 * button gets its own instance whose index picks the handler, and the clicked view is passed along
 * unchanged.
 */
package com.velsadex.slib.login;

import android.view.View;

public final class LoginClickListener implements View.OnClickListener {
    public final int index;
    public final SLoginActivity activity;

    public LoginClickListener(final SLoginActivity activity, final int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // Indices 0 to 8 are explicit; any other value, for example 9, goes to
        // onShowPasswordClicked.
        switch (index) {
            case 0: SLoginActivity.onBackClicked(this.activity, view); break;
            case 1: SLoginActivity.onLoginClicked(this.activity, view); break;
            case 2: SLoginActivity.onRegisterClicked(this.activity, view); break;
            case 3: SLoginActivity.onFindPasswordClicked(this.activity, view); break;
            case 4: SLoginActivity.onSendCodeClicked(this.activity, view); break;
            case 5: SLoginActivity.onSwitchModeClicked(this.activity, view); break;
            case 6: SLoginActivity.onWeChatLoginClicked(this.activity, view); break;
            case 7: SLoginActivity.onAgreementClicked(this.activity, view); break;
            case 8: SLoginActivity.onPrivacyClicked(this.activity, view); break;
            default: SLoginActivity.onShowPasswordClicked(this.activity, view); break;
        }
    }
}
