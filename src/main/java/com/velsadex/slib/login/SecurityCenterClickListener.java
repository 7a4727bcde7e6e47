/*
 * Maps the security-center buttons to their static handlers through the named index constants,
 * which SSecurityCenterActivity passes when wiring its views.
 */
package com.velsadex.slib.login;

import android.view.View;

public final class SecurityCenterClickListener implements View.OnClickListener {
    static final int BACK = 0;
    static final int BIND_EMAIL = 1;
    static final int BIND_PHONE = 2;
    static final int MODIFY_PASSWD = 3;
    static final int CANCELLATION = 4;

    public final int index;
    public final SSecurityCenterActivity activity;

    public SecurityCenterClickListener(final SSecurityCenterActivity activity, final int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // Checked in order BACK, BIND_EMAIL, BIND_PHONE, MODIFY_PASSWD; every other index,
        // CANCELLATION or not, reaches the cancel-account handler.
        if (index == BACK) SSecurityCenterActivity.onBackClicked(activity, view);
        else if (index == BIND_EMAIL) SSecurityCenterActivity.onModifyEmailClicked(activity, view);
        else if (index == BIND_PHONE) SSecurityCenterActivity.onModifyPhoneClicked(activity, view);
        else if (index == MODIFY_PASSWD) SSecurityCenterActivity.onModifyPasswordClicked(activity, view);
        else SSecurityCenterActivity.onCancelAccountClicked(activity, view);
    }
}
