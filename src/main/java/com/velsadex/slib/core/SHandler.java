/*
 * Handler bound to the main looper, so every subclass, such as SAsyncTask's TaskHandler, handles
 * its messages on the UI thread whatever thread created it.
 */
package com.velsadex.slib.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SHandler extends Handler {
    public static final boolean DEBUG=false;
    private final static String TAG = "SHandler";

    private static void log(String msg) {
        if (DEBUG)
            Log.i(TAG, msg);
    }

    public SHandler() {
        super(Looper.getMainLooper());
    }
}
