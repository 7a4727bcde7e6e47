package com.velsadex.slib.platform;

import android.content.Context;

import com.velsadex.slib.info.SConfigsBase;

/**
 * Sets up the library's data layer in a process that the home-screen widget started, where no
 * activity has run yet.
 */
public class SDataController {
    private static SDataController sInstance = null;

    public static synchronized SDataController major() {
        if (sInstance == null) {
            sInstance = new SDataController();
        }
        return sInstance;
    }

    private SDataController() {
    }

    /**
     * Loads the configs unless they are loaded already; cheap to call on every widget event.
     */
    public void enable(Context context) {
        SConfigsBase.load(context);
    }
}
