package com.velsadex.slib.business;

import android.app.Activity;

/**
 * What the pay controller needs from a billing SDK. The app names its SDK class
 * (SApplication.paySdkClass), which needs a public no-arg constructor.
 */
public abstract class SPaySdkBase {

    /**
     * Every screen resume: the SDK finishes purchases left pending.
     */
    public abstract void onResume(Activity activity);

    /**
     * Buys itemId and reports the outcome to callback: SPayController.CODE_PAID, or another
     * code with a message.
     */
    public abstract void pay(Activity activity, int itemId, SPayController.PayCallback callback);
}
