package com.velsadex.slib.business;

import android.app.Activity;
import android.view.View;

import com.velsadex.slib.account.SUsrAcc;
import com.velsadex.slib.activity.SActivityBase;

/**
 * Decides where ads and ad-related rows appear, and passes app events to the ad SDK.
 */
public class SAdController {
    private static SAdController sInstance;

    private SAdSdkBase mSdk;
    /**
     * False from the moment the app comes to the foreground until the first activity resumes:
     * that resume is a return from outside, the later ones are navigation inside the app.
     */
    private boolean mStartFromInsider = false;

    public static SAdController getInstance() {
        if (sInstance == null)
            sInstance = new SAdController();
        return sInstance;
    }

    private SAdController() {}

    public SAdSdkBase getSdk() {
        return mSdk;
    }

    public void setSdk(SAdSdkBase sdk) {
        mSdk = sdk;
    }

    public void setStartFromInsider(boolean startFromInsider) {
        mStartFromInsider = startFromInsider;
    }

    public void onResume(SActivityBase activity) {
        if (mSdk != null && !mStartFromInsider)
            mSdk.showAppOpenAd(activity);
    }

    /**
     * Ads, the authors' other apps among them, are not shown without an ad SDK, nor to members.
     */
    public boolean adCtrlForbidden() {
        return mSdk == null || SUsrAcc.current().isVip();
    }

    /**
     * Shows the "privacy settings" row and its divider only when the ad SDK asks for it; a tap
     * reopens the SDK's consent form.
     */
    public void privacySettingsUpdate(Activity activity, int layId, int lineId) {
        if (activity == null)
            return;
        View lay = activity.findViewById(layId);
        View line = activity.findViewById(lineId);
        if (mSdk != null && mSdk.privacyOptionsRequired()) {
            lay.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            lay.setOnClickListener(v -> mSdk.showPrivacyOptions(activity));
        } else {
            lay.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
    }
}
