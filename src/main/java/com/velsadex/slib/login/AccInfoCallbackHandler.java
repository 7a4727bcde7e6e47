/*
 * Adapts the account-info screen's activity results, date picker, member-purchase dialog and
 * gender dialog callbacks to static handlers on SAccInfoActivity, passing along the activity it
 * was built with. Only activity results depend on index; the other three callbacks forward
 * directly whatever the index is.
 */
package com.velsadex.slib.login;

import android.content.Intent;

import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.dialog.SBuyMemberDlg;
import com.velsadex.slib.dialog.SDatePicker;
import com.velsadex.slib.dialog.SGenderSelDlg;

public final class AccInfoCallbackHandler implements SResultCallback, SBuyMemberDlg.EventHandler, SDatePicker.OnDateSetListener, SGenderSelDlg.EventHandler {
    public final int index;
    public final SAccInfoActivity activity;

    public AccInfoCallbackHandler(final SAccInfoActivity activity, final int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(int result, Intent data) {
        // Index 0 routes to the security-center handler, 2 to login and 3 to avatar; every other
        // value, such as 1, falls through to the nickname handler.
        switch (index) {
            case 0:  SAccInfoActivity.onSecurityCenterResult(this.activity, result, data); break;
            case 2:  SAccInfoActivity.onLoginResult(this.activity, result, data); break;
            case 3:  SAccInfoActivity.onAvatarResult(this.activity, result, data); break;
            default: SAccInfoActivity.onNicknameResult(this.activity, result, data); break;
        }
    }

    @Override
    public final void onDateSet(int month, int day, int year) {
        SAccInfoActivity.onBirthdaySet(this.activity, month, day, year);
    }

    @Override
    public final void onDismiss(boolean payMethodWeChat) {
        SAccInfoActivity.onBuyMemberDismissed(this.activity, payMethodWeChat);
    }

    @Override
    public final void onSelected(int gender) {
        SAccInfoActivity.onGenderSelected(this.activity, gender);
    }
}
