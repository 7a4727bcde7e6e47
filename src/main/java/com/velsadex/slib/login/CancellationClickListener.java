/*
 * Forwards clicks on the account-cancellation screen to SCancellationActivity: index 0 goes back,
 * 1 handles the email button, and any other index confirms, so an unexpected index acts as
 * confirm.
 */
package com.velsadex.slib.login;

import android.view.View;

public final class CancellationClickListener implements View.OnClickListener {
    public final int index;
    public final SCancellationActivity activity;

    public CancellationClickListener(SCancellationActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (index == 0) SCancellationActivity.onBackClicked(activity, view);
        else if (index == 1) SCancellationActivity.onEmailClicked(activity, view);
        else SCancellationActivity.onConfirmClicked(activity, view);
    }
}
