/*
 * Routes clicks on the account-info screen to one static SAccInfoActivity handler per button,
 * chosen by the index fixed at construction, and passes the clicked view through unchanged.
 */
package com.velsadex.slib.login;

import android.view.View;

public final class AccInfoClickListener implements View.OnClickListener {
    public final int index;
    public final SAccInfoActivity activity;

    public AccInfoClickListener(final SAccInfoActivity activity, final int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Indices 0 to 8 each map to one handler; any other value, for example 9 or -1, is treated
        // as the login button.
        switch (index) {
            case 0: SAccInfoActivity.onBackClicked(this.activity, view); break;
            case 1: SAccInfoActivity.onAvatarClicked(this.activity, view); break;
            case 2: SAccInfoActivity.onNicknameClicked(this.activity, view); break;
            case 3: SAccInfoActivity.onGenderClicked(this.activity, view); break;
            case 4: SAccInfoActivity.onBirthdayClicked(this.activity, view); break;
            case 5: SAccInfoActivity.onMemberClicked(this.activity, view); break;
            case 6: SAccInfoActivity.onSecurityCenterClicked(this.activity, view); break;
            case 7: SAccInfoActivity.onSyncClicked(this.activity, view); break;
            case 8: SAccInfoActivity.onLogoutClicked(this.activity, view); break;
            default: SAccInfoActivity.onLoginClicked(this.activity, view); break;
        }
    }
}
