package com.velsadex.slib.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.velsadex.slib.R;
import com.velsadex.slib.android.SNotification;
import com.velsadex.slib.android.SNotifySounds;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.info.SConfigsBase;

/**
 * Keeps one reminder item per plan in the preferences, and check() posts the reminders that are
 * due now. An item is due on the days of its schedule, once a day, while the clock lies in
 * (c0, c1]. Items are saved on the database worker and checked on the main thread, so every
 * access is synchronised.
 */
public class SNotifyController {
    private static final boolean DEBUG = false;
    private static final String TAG = "SNotifyController";

    private static final String SP_NAME = "slib_notify";
    private static final String KEY_ITEMS = "ITEMS";
    private static final String KEY_NOTIFIED = "NOTIFIED";

    private static final int TYPE_ONE_TIME = 0;
    private static final int TYPE_BY_DAY = 1;
    private static final int TYPE_BY_WEEK = 2;
    private static final int TYPE_BY_MONTH = 3;
    private static final int TYPE_BY_YEAR = 4;

    /**
     * id is the plan's. The item runs from day d to day e (depNull: no end). type and v are the
     * repeat type (0 one-time, 1 day, 2 week, 3 month, 4 year) and its value (interval or weekday
     * flags); type 0 with v 1 reminds every day from d to e, type 0 with v 0 on day d only. c0 and
     * c1 bound the clock window in minutes. title and param are the notification's title and text.
     */
    public static class Item {
        public int id, d, e, type, v, c0, c1;
        public String title, param;

        public Item() {
        }
    }

    private static class Notified {
        int id, depoch;
    }

    private static SNotifyController sInstance = null;

    public static synchronized SNotifyController getInstance() {
        if (sInstance == null) {
            sInstance = new SNotifyController();
        }
        return sInstance;
    }

    private final Gson mGson = new Gson();
    // Loaded from the preferences on first use, and again when they are other preferences (the
    // application, and with it its data, was made anew).
    private SharedPreferences mSp = null;
    private SparseArray<Item> mItems = null;
    // Plan id to the day it was last notified.
    private SparseIntArray mNotified = null;

    private SNotifyController() {
    }

    private static SharedPreferences prefs(Context context) {
        Context ctx = (context != null) ? context : SConfigsBase.appContext();
        if (ctx == null) {
            return null;
        }
        return ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private void ensureLoaded(SharedPreferences sp) {
        if ((mItems != null) && (sp == mSp)) {
            return;
        }
        mSp = sp;
        mItems = new SparseArray<>();
        mNotified = new SparseIntArray();
        if (sp == null) {
            return;
        }
        try {
            Item[] items = mGson.fromJson(sp.getString(KEY_ITEMS, null), Item[].class);
            if (items != null) {
                for (Item item : items) {
                    mItems.put(item.id, item);
                }
            }
            Notified[] notified = mGson.fromJson(sp.getString(KEY_NOTIFIED, null), Notified[].class);
            if (notified != null) {
                for (Notified n : notified) {
                    mNotified.put(n.id, n.depoch);
                }
            }
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
    }

    private void persist(SharedPreferences sp) {
        if (sp == null) {
            return;
        }
        Item[] items = new Item[mItems.size()];
        for (int i = 0; i < mItems.size(); i++) {
            items[i] = mItems.valueAt(i);
        }
        Notified[] notified = new Notified[mNotified.size()];
        for (int i = 0; i < mNotified.size(); i++) {
            notified[i] = new Notified();
            notified[i].id = mNotified.keyAt(i);
            notified[i].depoch = mNotified.valueAt(i);
        }
        sp.edit().
                putString(KEY_ITEMS, mGson.toJson(items)).
                putString(KEY_NOTIFIED, mGson.toJson(notified)).
                apply();
    }

    /**
     * Adds the item, or replaces the one with its id.
     */
    public synchronized void save(Item item) {
        if (item == null) {
            return;
        }
        SharedPreferences sp = prefs(null);
        ensureLoaded(sp);
        mItems.put(item.id, item);
        persist(sp);
    }

    public synchronized void del(int id) {
        SharedPreferences sp = prefs(null);
        ensureLoaded(sp);
        if ((mItems.indexOfKey(id) < 0) && (mNotified.indexOfKey(id) < 0)) {
            return;
        }
        mItems.remove(id);
        mNotified.delete(id);
        persist(sp);
    }

    /**
     * Posts a notification, opening activityClass when tapped, for every item due now that was
     * not notified today yet. Nothing is posted while the user has turned reminders off.
     */
    public static void check(Context context, Class<?> activityClass) {
        if (context == null) {
            return;
        }
        getInstance().doCheck(context, activityClass);
    }

    private synchronized void doCheck(Context context, Class<?> activityClass) {
        SharedPreferences sp = prefs(context);
        ensureLoaded(sp);
        if (mItems.size() <= 0) {
            return;
        }
        if (!SNotification.isEnabled(context)) {
            return;
        }
        final long now = STimestamp.getCurEpoch();
        final int today = STimestamp.getDepoch(now);
        final int clock = STimestamp.getClock(now);
        boolean changed = false;
        for (int i = 0; i < mItems.size(); i++) {
            final Item item = mItems.valueAt(i);
            if ((clock <= item.c0) || (clock > item.c1)) {
                continue;
            }
            if (mNotified.get(item.id, STimestamp.depNull()) == today) {
                continue;
            }
            if (!isDue(item, today)) {
                continue;
            }
            notify(context, item, activityClass);
            mNotified.put(item.id, today);
            changed = true;
        }
        if (changed) {
            persist(sp);
        }
    }

    /**
     * Whether the item's schedule has the day, by the same rules as the app's plans.
     */
    private static boolean isDue(Item item, int depoch) {
        if (STimestamp.isDepNull(item.d) || (depoch < item.d)) {
            return false;
        }
        if (!STimestamp.isDepNull(item.e) && (depoch > item.e)) {
            return false;
        }
        int n;
        switch (item.type) {
            case TYPE_BY_DAY:
                return (item.v <= 1) || ((depoch - item.d) % item.v == 0);

            case TYPE_BY_WEEK:
                return STimestamp.isAllWeekdayFlag(item.v) ||
                        STimestamp.chkWeekdayFlag(item.v, STimestamp.getDepochWeekday(depoch));

            case TYPE_BY_MONTH:
                n = STimestamp.checkSameDayOfMonth(item.d, depoch, true);
                return (n >= 0) && ((item.v <= 1) || (n % item.v == 0));

            case TYPE_BY_YEAR:
                n = STimestamp.checkSameDateOfYear(item.d, depoch);
                return (n >= 0) && ((item.v <= 1) || (n % item.v == 0));

            case TYPE_ONE_TIME:
            default:
                // A bounded one-time plan moves its task on each day until its end.
                return ((item.v >= 1) && !STimestamp.isDepNull(item.e)) || (depoch == item.d);
        }
    }

    private static void notify(Context context, Item item, Class<?> activityClass) {
        // With tones to choose from, the reminder plays the first one itself, and the
        // notification stays silent.
        final boolean ownTone = SConfigsBase.getToneIdArray().length - 1 > 0;
        if (ownTone) {
            SNotifySounds.getInstance().stop();
            SNotifySounds.getInstance().play(SConfigsBase.getToneId(0));
        }
        new SNotification(context, R.drawable.slib_data_notify_icon, R.mipmap.ic_launcher, !ownTone, true).
                send(item.title, item.param, activityClass);
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
