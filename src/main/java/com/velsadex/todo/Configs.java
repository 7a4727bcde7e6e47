/*
 * Provides static typed getters and setters over the inherited SharedPreferences sSp. Each key is
 * the name of an enum constant, and each setter writes asynchronously through apply(). Unset
 * values fall back to defaults: true for the stat flag and the guide, STimestamp.depNull() for the
 * last check-in day, and 0 for the ringtone.
 */
package com.velsadex.todo;

import android.content.SharedPreferences;
import android.util.Log;

import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.info.SConfigsBase;

class Configs extends SConfigsBase {
    private static final String TAG = "Configs";
    private static final boolean DEBUG = false;

    /**
     * Keys come from the enum names, so renaming a constant orphans its stored value.
     */
    private enum CFG {
        STAT_FIX_35_UNFINISHED,
        LAST_CHECK_IN_DEPOCH,
        DEF_REMINDER_RINGTONE,
        GUIDE_ON
    }

    static boolean isStatFix35Unfinished() {
        // This reads true until setStatFix35Finished stores false, which gives a one-way flag.
        return sSp.getBoolean(CFG.STAT_FIX_35_UNFINISHED.toString(), true);
    }

    static void setStatFix35Finished() {
        SharedPreferences.Editor e = sSp.edit();
        e.putBoolean(CFG.STAT_FIX_35_UNFINISHED.toString(), false);
        e.apply();
    }

    static int getLastCheckInDepoch() {
        // A day that was never stored reads as STimestamp.depNull().
        return sSp.getInt(CFG.LAST_CHECK_IN_DEPOCH.toString(), STimestamp.depNull());
    }

    static void setLastCheckInDepoch(int depoch) {
        SharedPreferences.Editor e = sSp.edit();
        e.putInt(CFG.LAST_CHECK_IN_DEPOCH.toString(), depoch);
        e.apply();
    }

    static int getDefReminderRingtone() {
        // The default ringtone is 0 when nothing is stored.
        return sSp.getInt(CFG.DEF_REMINDER_RINGTONE.toString(), 0);
    }

    static void setDefReminderRingtone(int ringtone) {
        SharedPreferences.Editor e = sSp.edit();
        e.putInt(CFG.DEF_REMINDER_RINGTONE.toString(), ringtone);
        e.apply();
    }

    static boolean isGuideOn() {
        return sSp.getBoolean(CFG.GUIDE_ON.toString(), true);
    }

    static void setGuideOn(boolean on) {
        SharedPreferences.Editor e = sSp.edit();
        e.putBoolean(CFG.GUIDE_ON.toString(), on);
        e.apply();
    }

    private static void log(String msg) {
        if(DEBUG) {
            Log.e(TAG, msg);
        }
    }
}
