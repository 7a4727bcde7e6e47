package com.velsadex.slib.ad.business;

import android.app.Activity;
import android.app.Application;

import com.velsadex.slib.business.SAdSdkBase;

/**
 * Stand-in for the ad network's SDK (app-open ads and the ad-consent form). There is no ad
 * network in this build: no ad ever shows and no consent form is needed.
 */
public class SAdSdk extends SAdSdkBase {

    public SAdSdk() {}

    @Override
    public void onAppCreate(Application app) {
    }

    @Override
    public void onAppStart(Activity activity) {
    }

    @Override
    public void onAppMoveToForeground() {
    }

    @Override
    public void showAppOpenAd(Activity activity) {
    }

    @Override
    public boolean privacyOptionsRequired() {
        return false;
    }

    @Override
    public void showPrivacyOptions(Activity activity) {
    }
}
