/*
 * One object serves both the cancellation activity's result and the confirm prompt's close event
 * for SSecurityCenterActivity, forwarding every result code or button unfiltered; the activity
 * decides which values act.
 */
package com.velsadex.slib.login;

import android.content.Intent;

import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.widget.SOnWindowClosed;

public final class SecurityCenterCallbacks implements SResultCallback, SOnWindowClosed {
    public final SSecurityCenterActivity activity;

    public SecurityCenterCallbacks(SSecurityCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(int resultCode, Intent data) {
        SSecurityCenterActivity.onCancellationResult(activity, resultCode, data);
    }

    @Override
    public final void onClosed(int button) {
        SSecurityCenterActivity.onSignOutResult(activity, button);
    }
}
