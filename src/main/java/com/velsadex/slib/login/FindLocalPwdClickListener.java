/*
 * Forwards the two buttons on the local-password recovery screen to static SFindLocalPwdActivity
 * handlers: index 0 goes back, and every other index is treated as the OK button.
 */
package com.velsadex.slib.login;

import android.view.View;

public final class FindLocalPwdClickListener implements View.OnClickListener {
    public final int index;
    public final SFindLocalPwdActivity activity;

    public FindLocalPwdClickListener(final SFindLocalPwdActivity activity, final int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        switch (index) {
            case 0: SFindLocalPwdActivity.onBackClicked(this.activity, view); break;
            default: SFindLocalPwdActivity.onOkClicked(this.activity, view); break;
        }
    }
}
