/*
 * Advances a count held by the caller and wraps it back to 0 once it passes a shared interval that
 * setup can change.
 */
package com.velsadex.slib.ad.strategy;

import android.util.Log;

public class SInterstitialAdStrategy {
    private static final String  TAG = "SInterstitialAdStrategy";
    private static final boolean DEBUG = false;

    private static final int DEFAULT_INTERVAL = 5;

    private static int sInterval = DEFAULT_INTERVAL;

    public static void setup(int interval) {
        sInterval = interval;
    }

    /**
     * With the default interval of 5, successive ticks from 0 return 1 through 5, and a tick from
     * 5 returns 0.
     */
    public static int tick(int cur) {
        cur++;
        if (cur > sInterval) {
            cur = 0;
        }

        return cur;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
