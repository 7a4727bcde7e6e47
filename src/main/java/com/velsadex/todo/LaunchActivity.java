/*
 * Launcher screen that hands MainActivity to the shared launch base as the activity to open next;
 * its debug logging is off.
 */
package com.velsadex.todo;

import android.util.Log;

import androidx.annotation.NonNull;

import com.velsadex.slib.activity.SLaunchActivityBase;

public class LaunchActivity extends SLaunchActivityBase {
    private final static boolean DEBUG = false;
    private static final String TAG = "LaunchActivity";

    @Override
    public Class<?> mainActivityClass() {
        return MainActivity.class;
    }

    private static void log(@NonNull String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
