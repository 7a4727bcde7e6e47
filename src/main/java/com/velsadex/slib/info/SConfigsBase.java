package com.velsadex.slib.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Log;

import androidx.core.content.pm.PackageInfoCompat;

import com.velsadex.slib.R;

/**
 * Typed accessors over the library's shared preferences; an app extends it with its own keys. Each
 * key is its KEY constant's name. load() must run first (SApplication.onCreate does it).
 */
public class SConfigsBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "SConfigsBase";

    private static final String SP_NAME = "slib_configs";

    private enum KEY {
        SLIB_VERSION_CODE,
        SLIB_UPGRADE_FROM_VERSION,
        SLIB_ALREADY_SCORED,
        SLIB_NOTIFICATION_ON,
        SLIB_LAST_SHOW_SPLASH_TIME,
        SLIB_LAST_SHOW_AD_TIME
    }

    /**
     * Reminder tones: the index is what a plan stores, the id is what SNotifySounds plays. Id 4 is
     * the done tick of SNotifySounds and is not a reminder tone.
     */
    private static final int[] TONE_IDS = new int[] {0, 1, 2, 3};
    private static final int[] TONE_NAMES = new int[] {
            R.string.slib_cfg_tone_0,
            R.string.slib_cfg_tone_1,
            R.string.slib_cfg_tone_2,
            R.string.slib_cfg_tone_3
    };

    public static SharedPreferences sSp = null;
    private static Context sAppContext = null;

    /**
     * Opens the preferences and keeps the application context. Later calls for the same
     * application do nothing. On the first run of a new version code, the previous one is kept as
     * the upgrade-from version (0 on a fresh install).
     */
    public static synchronized void load(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        if ((sSp != null) && (sAppContext == app)) {
            return;
        }
        sAppContext = app;
        SharedPreferences sp = sAppContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

        int cur = 0;
        try {
            PackageInfo info = sAppContext.getPackageManager().getPackageInfo(sAppContext.getPackageName(), 0);
            cur = (int) PackageInfoCompat.getLongVersionCode(info);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
        final int last = sp.getInt(KEY.SLIB_VERSION_CODE.toString(), 0);
        if (last != cur) {
            SharedPreferences.Editor e = sp.edit();
            e.putInt(KEY.SLIB_UPGRADE_FROM_VERSION.toString(), last);
            e.putInt(KEY.SLIB_VERSION_CODE.toString(), cur);
            e.apply();
        }
        sSp = sp;
    }

    /**
     * The application context kept by load(), or null before it.
     */
    public static Context appContext() {
        return sAppContext;
    }

    /**
     * The version code the app was upgraded from; 0 after a fresh install.
     */
    public static int getUpgradeFromVerion() {
        return sSp.getInt(KEY.SLIB_UPGRADE_FROM_VERSION.toString(), 0);
    }

    public static int[] getToneIdArray() {
        return TONE_IDS.clone();
    }

    /**
     * An index outside the table gives the first tone.
     */
    public static int getToneId(int index) {
        if ((index < 0) || (index >= TONE_IDS.length)) {
            return TONE_IDS[0];
        }
        return TONE_IDS[index];
    }

    /**
     * The string resource of the tone's name. An index outside the table gives the first tone.
     */
    public static int getToneName(int index) {
        if ((index < 0) || (index >= TONE_NAMES.length)) {
            return TONE_NAMES[0];
        }
        return TONE_NAMES[index];
    }

    public static void setAlreadyScored(boolean scored) {
        SharedPreferences.Editor e = sSp.edit();
        e.putBoolean(KEY.SLIB_ALREADY_SCORED.toString(), scored);
        e.apply();
    }

    /**
     * The user's reminder switch; on until turned off.
     */
    public static boolean isNotificationOn() {
        return sSp.getBoolean(KEY.SLIB_NOTIFICATION_ON.toString(), true);
    }

    public static void setNotificationOn(boolean on) {
        SharedPreferences.Editor e = sSp.edit();
        e.putBoolean(KEY.SLIB_NOTIFICATION_ON.toString(), on);
        e.apply();
    }

    /**
     * Epoch seconds of the last splash screen shown; 0 when none was.
     */
    public static int getLastShowSplashTime() {
        return sSp.getInt(KEY.SLIB_LAST_SHOW_SPLASH_TIME.toString(), 0);
    }

    /**
     * Epoch seconds of the last ad shown; 0 when none was.
     */
    public static int getLastShowAdTime() {
        return sSp.getInt(KEY.SLIB_LAST_SHOW_AD_TIME.toString(), 0);
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
