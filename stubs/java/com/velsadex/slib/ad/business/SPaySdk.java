package com.velsadex.slib.ad.business;

import android.app.Activity;

import com.velsadex.slib.business.SPayController;
import com.velsadex.slib.business.SPaySdkBase;

/**
 * Stand-in for the billing service's SDK (in-app purchases). There is no billing service in this
 * build: every purchase answers "not paid", and there are no pending purchases to finish.
 */
public class SPaySdk extends SPaySdkBase {

    public SPaySdk() {}

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void pay(Activity activity, int itemId, SPayController.PayCallback callback) {
        callback.onDone(SPayController.CODE_NOT_PAID, "Billing unavailable");
    }
}
