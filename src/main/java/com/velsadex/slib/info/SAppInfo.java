package com.velsadex.slib.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Facts about the installed app, read from its package and manifest meta-data.
 */
public class SAppInfo {
    private static final String META_CHANNEL = "CHANNEL";
    private static final String META_ICP = "ICP";

    /**
     * The versionName of the package, shown as it is.
     */
    public static String getVer(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The distribution channel named in the manifest; null when none is set.
     */
    public static String getChannel(Context context) {
        return getMetaData(context, META_CHANNEL);
    }

    /**
     * The ICP filing number that apps distributed in China show; empty when the manifest sets
     * none, which hides its row.
     */
    public static String getAppIcp(Context context) {
        String icp = getMetaData(context, META_ICP);
        return icp == null ? "" : icp;
    }

    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null)
                return null;
            Object value = metaData.get(name);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
