/*
 * Allows the splash screen unless the last recorded showing lies at most sMinInterval seconds
 * (1800 unless setup changes it) before now; a stored time in the future always passes.
 */
package com.velsadex.slib.strategy;

import android.util.Log;

import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SDateTime;

public class SSplashStrategy {
    private static final int DEFAULT_MIN_INTERVAL = 1800; // seconds
    private static int sMinInterval = DEFAULT_MIN_INTERVAL;

    public static void setup(int minInterval) {
        sMinInterval = minInterval;
    }

    public static boolean pass() {
        int tc = SDateTime.getEpochTime();
        int last = SConfigsBase.getLastShowSplashTime();
        log("last: " + last);
        // Both ends are inclusive: with last 1000 and the default interval, 2800 is denied and
        // 2801 passes.
        if ((tc <= (last + sMinInterval)) && (tc >= last)) {
            log("DENIED");
            return false;
        }
        log("interval PASS curTime" + tc + " last" + last + " interval" + sMinInterval);
        return true;
    }

    ///////////////////////////////////////////////////////////////////
    private static final String TAG = "SSplashStrategy";
    public static final boolean DEBUG = false;
    private static void log(final String tx) {
        if (DEBUG) Log.i(TAG, tx);
    }
}
