/*
 * Schedules a single exact wake-up broadcast through AlarmManager, carrying an Intent with the
 * configured action name. The time is either the next whole-minute boundary or whatever a
 * TickCallback returns. start cancels any pending alarm, then lazily obtains the AlarmManager and
 * a PendingIntent and keeps both for later calls. setExact alarms fire once, so a repeating tick
 * needs start to be called again for each tick.
 */
package com.velsadex.slib.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

// Schedules a broadcast alarm, by default at the start of the next minute
public class SAlarmService {
    private static final String TAG = "SAlarmService";
    private static final boolean DEBUG = false;

    /**
     * next must return an absolute wall-clock time in epoch milliseconds, because start passes it
     * to RTC_WAKEUP unchanged.
     */
    public interface TickCallback {
        long next();
    }

    public final static String ACTION_MINUTE_TICK = "com.velsadex.slib.ACTION_MINUTE_TICK";
    private static final int MINUTE_INTERVAL = 60 * 1000;
    private final String mActionName;
    private AlarmManager mAlarmManager;
    private PendingIntent mPi;
    private TickCallback mTickCallback;

    public SAlarmService() {
        this(null);
    }

    /**
     * A null or empty name falls back to ACTION_MINUTE_TICK, so the broadcast action is never
     * blank.
     */
    public SAlarmService(String actionName) {
        if (actionName == null || actionName.isEmpty()) {
            mActionName = ACTION_MINUTE_TICK;
        } else {
            mActionName = actionName;
        }
    }

    private static void log(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }

    public void setTickCallback(TickCallback callback) {
        mTickCallback = callback;
    }

    /**
     * Calling stop first cancels any alarm already set with the same PendingIntent, so repeated
     * starts leave only one alarm pending.
     */
    public void start(Context context) {
        stop();

        log("To start AlarmManager");

        if (mAlarmManager == null) {
            mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        if (mPi == null) {
            int flag;

            // FLAG_IMMUTABLE exists from API 23 on, so older releases use FLAG_UPDATE_CURRENT
            // instead.
            if ((SBuild.isMarshmallow())) {
                flag = PendingIntent.FLAG_IMMUTABLE;
            } else {
                flag = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            mPi = PendingIntent.getBroadcast(context, 0, new Intent(mActionName), flag);
        }
        if (mPi == null) {
            log("Fail to get mPi.");
            return;
        }

        long action_time;

        if (mTickCallback != null) {
            action_time = mTickCallback.next();
        } else {
            // Integer division floors to the current minute, then one minute is added. For
            // example, 125000 ms gives 125000/60000 = 2, then (2+1)*60000 = 180000. Exactly 120000
            // also gives 180000, so the time is always strictly later.
            action_time = ((System.currentTimeMillis() / MINUTE_INTERVAL) + 1) * MINUTE_INTERVAL;
        }

        // setExactAndAllowWhileIdle, available from API 23, still fires while the device is
        // dozing.
        if ((SBuild.isMarshmallow())) {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, action_time, mPi);
        } else {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, action_time, mPi);
        }
    }

    /**
     * The kept PendingIntent is reused, so cancel matches the alarm that start last set.
     */
    public void stop() {
        if (mAlarmManager != null) {
            mAlarmManager.cancel(mPi);
        }
    }
}
