package com.velsadex.slib.strategy;

import android.util.Log;

import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SDateTime;

public class SAdStrategy {
    /**
     * Default gap between ads, used until setup() replaces it.
     */
    private static final int DEFAULT_MIN_INTERVAL = 900; // seconds
    private static int sMinInterval = DEFAULT_MIN_INTERVAL;

    /**
     * The value is in seconds and compared against the difference of two epoch-second values.
     */
    public static void setup(int minInterval) {
        sMinInterval = minInterval;
    }

    public static boolean pass() {
        final int tc = SDateTime.getEpochTime();
        final int last = SConfigsBase.getLastShowAdTime();
        // Seconds since the last recorded ad; negative when the stored time is ahead of the clock.
        // Denied only inside the minimum interval; a stored time in the future passes, as in
        // SSplashStrategy.
        final int interval = tc - last;
        if (interval < sMinInterval) {
            if (tc >= last) {
                log("interval DENIED curTime" + tc + " last" + last + " interval" + interval);
                return false;
            }
            log("interval PASS curTime" + tc + " last" + last + " interval" + interval);
            return true;
        }
        log("PASS");
        return true;
    }

    ///////////////////////////////////////////////////////////////////
    private static final String TAG = "SAdStrategy";
    public static final boolean DEBUG = false;
    private static void log(final String tx) {
        if (DEBUG) Log.d(TAG, tx);
    }
}
