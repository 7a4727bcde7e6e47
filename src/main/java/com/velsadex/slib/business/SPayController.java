package com.velsadex.slib.business;

import android.app.Activity;
import android.app.Application;

import com.velsadex.slib.activity.SActivityBase;

/**
 * Takes payments through the billing SDK that the app installed.
 */
public class SPayController {
    public static final int CODE_PAID = 0;
    public static final int CODE_NOT_PAID = 1;

    public interface PayCallback {
        void onDone(int code, String msg);
    }

    private static SPayController sInstance;

    private SPaySdkBase mSdk;

    public static SPayController getInstance() {
        if (sInstance == null)
            sInstance = new SPayController();
        return sInstance;
    }

    private SPayController() {}

    /**
     * The SDK works through the activities it is handed, so app is not kept.
     */
    public void setSdk(SPaySdkBase sdk, Application app) {
        mSdk = sdk;
    }

    /**
     * Whether payments can be offered at all.
     */
    public boolean isAvailable() {
        return mSdk != null;
    }

    public void onResume(SActivityBase activity) {
        if (mSdk != null)
            mSdk.onResume(activity);
    }

    public void pay(Activity activity, int itemId, PayCallback callback) {
        if (mSdk == null) {
            callback.onDone(CODE_NOT_PAID, "No billing");
            return;
        }
        mSdk.pay(activity, itemId, callback);
    }
}
