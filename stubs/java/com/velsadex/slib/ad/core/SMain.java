package com.velsadex.slib.ad.core;

import com.velsadex.slib.activity.SActivityBase;

/**
 * Stand-in for the ad network's hooks on the main screen (launch ads and the like). There is no
 * ad network in this build, so every hook keeps the default of doing nothing.
 */
public class SMain implements SActivityBase.MainCallback {
    private static SMain sInstance;

    public static SMain getInstance() {
        if (sInstance == null)
            sInstance = new SMain();
        return sInstance;
    }

    private SMain() {}
}
