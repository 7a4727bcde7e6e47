package com.velsadex.slib.opensdk;

import android.content.Context;

/**
 * Stand-in for the WeChat open SDK (sharing to and paying with WeChat). The SDK is not part of
 * this build: init does nothing.
 */
public class SWechat {
    private static SWechat sInstance;

    public static SWechat getInstance() {
        if (sInstance == null)
            sInstance = new SWechat();
        return sInstance;
    }

    private SWechat() {}

    public void init(Context context) {
    }
}
