/*
 * Static checks of the running Android API level, each comparing Build.VERSION.SDK_INT with a
 * platform version code. Every isX method uses >=, so it is true on that release and on every
 * later one; on API 31, for example, all of them from isLollipop to isS return true. SAlarmService
 * uses isMarshmallow to choose its PendingIntent flag and its alarm call. Because DEBUG is a false
 * constant, the log calls print nothing.
 */
package com.velsadex.slib.android;

import android.annotation.SuppressLint;
import android.os.Build;

public class SBuild {
    private static final String TAG = "SBuild";
    private static final boolean DEBUG = false;

    /**
     * DEBUG is a compile-time false, so this body never reaches Log.d unless that constant is
     * changed.
     */
    private static void log(String msg) {
        if (DEBUG)
            android.util.Log.d(TAG, msg);
    }

    /**
     * Returns the raw level, for comparisons that have no named helper here.
     */
    public static int num() {
        return Build.VERSION.SDK_INT;
    }                                             // 返回平台版本（数字版）

    /**
     * Suppresses lint's request to mark version-check helpers with ChecksSdkIntAtLeast, the same
     * for every method below.
     */
    @SuppressLint("AnnotateVersionCheck")
    public static boolean isLollipop() {
        boolean ret = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        log("isLollipop: " + ret);
        return ret;
    }                                                     // 是否 Lollipop (21) 以上

    @SuppressLint("AnnotateVersionCheck")
    public static boolean isMarshmallow() {
        boolean ret = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        log("isMarshmallow: " + ret);
        return ret;
    }                                                    // 是否 Marshmallow (23) 以上

    @SuppressLint("AnnotateVersionCheck")
    public static boolean isNougat() {
        boolean ret = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        log("isNougat: " + ret);
        return ret;
    }                                                         // 是否 Nougat (24) 以上

    @SuppressLint("AnnotateVersionCheck")
    public static boolean isOreo() {
        boolean ret = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        log("isOreo: " + ret);
        return ret;
    }                                                           // 是否 Oreo (26) 以上

    @SuppressLint("AnnotateVersionCheck")
    public static boolean isPie() {
        // On API 29, for example, 29 >= 28 holds, so this returns true, but isR returns false.
        boolean ret = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
        log("isPie: " + ret);
        return ret;
    }                                                              // 是否 Pie (28) 以上

    @SuppressLint("AnnotateVersionCheck")
    public static boolean isQ() {
        boolean ret = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        log("isQ: " + ret);
        return ret;
    }                                                                 // 是否 Q (29) 以上

    @SuppressLint("AnnotateVersionCheck")
    public static boolean isR() {
        boolean ret = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        log("isR: " + ret);
        return ret;
    }                                                                 // 是否 R (30) 以上

    @SuppressLint("AnnotateVersionCheck")
    public static boolean isS() {
        // This is the highest check here, so a device on API 30 returns false only from this
        // method.
        boolean ret = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
        log("isS: " + ret);
        return ret;
    }                                                                 // 是否 S (31) 以上
}
