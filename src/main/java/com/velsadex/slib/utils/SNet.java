package com.velsadex.slib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Opens web and market pages in other apps. Nothing here touches the network itself.
 */
public class SNet {
    private static final String TAG = "SNet";
    private static final boolean DEBUG = false;

    public static void openBrowser(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens this app's page in the installed market app, or in the browser when no market app
     * takes the link.
     */
    public static void visitMarketDetail(Context context) {
        String pkg = context.getPackageName();
        if (!start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg))))
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
    }

    /**
     * Starts an activity, from any context; returns false when no app handles the intent.
     */
    public static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            log("No activity for " + intent.getData());
            return false;
        }
    }

    private static void log(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }
}
