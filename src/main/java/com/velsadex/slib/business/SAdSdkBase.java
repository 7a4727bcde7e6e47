package com.velsadex.slib.business;

import android.app.Activity;
import android.app.Application;

/**
 * What the ad controller needs from an ad network's SDK. The app names its SDK class
 * (SApplication.adSdkClass), which needs a public no-arg constructor.
 */
public abstract class SAdSdkBase {

    public abstract void onAppCreate(Application app);

    /**
     * Every activity start.
     */
    public abstract void onAppStart(Activity activity);

    /**
     * The app as a whole came to the foreground.
     */
    public abstract void onAppMoveToForeground();

    /**
     * The user came back to the app from outside; the SDK may show an app-open ad.
     */
    public abstract void showAppOpenAd(Activity activity);

    /**
     * Whether the user must be able to reopen the ad-consent form (privacy options).
     */
    public abstract boolean privacyOptionsRequired();

    public abstract void showPrivacyOptions(Activity activity);
}
