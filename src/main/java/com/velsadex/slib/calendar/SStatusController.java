package com.velsadex.slib.calendar;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.velsadex.slib.db.SDbQuery;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Caches the status of each day, and of each day of one plan (the one last prepared), for the
 * calendars. Statuses are app-defined ints, and a day not known yet reads as 0. The app supplies
 * the statuses through setUpdateCallback: an asynchronous updater that answers on the main thread,
 * and a direct one for code already running on the database worker. A planId of 0 or less asks
 * for day statuses, and ranges are half-open, [begin, end). The cache is read and written on the
 * main thread; listeners hear there whenever cached statuses change, so views can redraw.
 */
public class SStatusController {
    private static final boolean DEBUG = false;
    private static final String TAG = "SStatusController";

    /**
     * A calendar page covers at most six weeks.
     */
    private static final int PAGE_DAYS = 42;

    public interface UpdateDone {
        void onDone(SparseIntArray statuses);
    }

    public interface AsyncUpdater {
        void update(int planId, int begin, int end, UpdateDone callback);
    }

    public interface DirectUpdater {
        SparseIntArray update(SDbQuery dbq, int planId, int begin, int end);
    }

    public interface Done {
        void onDone();
    }

    public interface OnUpdatedListener {
        void onStatusUpdated();
    }

    private static SStatusController sInstance = null;

    public static synchronized SStatusController major() {
        if (sInstance == null) {
            sInstance = new SStatusController();
        }
        return sInstance;
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<OnUpdatedListener> mListeners = new CopyOnWriteArrayList<>();

    private volatile AsyncUpdater mAsyncUpdater = null;
    private volatile DirectUpdater mDirectUpdater = null;

    // Bumped whenever the cache is dropped, so answers to older requests are ignored.
    private final AtomicInteger mGeneration = new AtomicInteger(0);

    private final SparseIntArray mDays = new SparseIntArray();
    private final SparseBooleanArray mDaysLoaded = new SparseBooleanArray();
    private int mLastPageBegin;

    private volatile int mPlanId = 0;
    private final SparseIntArray mPlanDays = new SparseIntArray();
    private boolean mPlanLoaded = false;

    // Days changed on the worker, waiting for their deferred reload.
    private final SparseBooleanArray mPending = new SparseBooleanArray();
    private boolean mFlushPosted = false;

    private SStatusController() {
        mLastPageBegin = STimestamp.depNull();
    }

    public void setUpdateCallback(AsyncUpdater asyncUpdater, DirectUpdater directUpdater) {
        mAsyncUpdater = asyncUpdater;
        mDirectUpdater = directUpdater;
    }

    /**
     * Views that draw statuses register here, and unregister when they go away. Called on the main
     * thread.
     */
    public void addOnUpdatedListener(OnUpdatedListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnUpdatedListener(OnUpdatedListener listener) {
        mListeners.remove(listener);
    }

    private void notifyUpdated() {
        for (OnUpdatedListener listener : mListeners) {
            listener.onStatusUpdated();
        }
    }

    /**
     * The cached status of the day, or 0. Never queries.
     */
    public int get(int depoch) {
        return mDays.get(depoch, 0);
    }

    /**
     * The cached status of the day for the plan last prepared, or 0 (also for any other plan).
     */
    public int get(int planId, int depoch) {
        if ((planId <= 0) || (planId != mPlanId)) {
            return 0;
        }
        return mPlanDays.get(depoch, 0);
    }

    /**
     * Loads what is missing of the day statuses of the calendar page beginning on the day (from
     * the start of its week to six weeks after the day), then lets the listeners redraw and calls
     * done.
     */
    public void check(int pageBeginDepoch, Done done) {
        if (STimestamp.isDepNull(pageBeginDepoch)) {
            pageBeginDepoch = STimestamp.getDepoch();
        }
        mLastPageBegin = pageBeginDepoch;
        loadPage(pageBeginDepoch, done);
    }

    /**
     * The same for the statuses of a plan. Another plan than the one prepared is prepared first.
     */
    public void check(int planId, int monthBeginDepoch, Done done) {
        if ((planId > 0) && (planId != mPlanId || !mPlanLoaded)) {
            prepare(planId, monthBeginDepoch, done);
            return;
        }
        runDone(done);
    }

    /**
     * Called on the worker when the date changed: every status depends on today, so the cache is
     * dropped and the pages around today, the last page checked and the prepared plan are loaded
     * again.
     */
    public void prepare(final int today) {
        mGeneration.incrementAndGet();
        mMainHandler.post(() -> {
            mDays.clear();
            mDaysLoaded.clear();
            mPlanDays.clear();
            mPlanLoaded = false;
            notifyUpdated();
            final int day = STimestamp.isDepNull(today) ? STimestamp.getDepoch() : today;
            loadPage(day, null);
            if (!STimestamp.isDepNull(mLastPageBegin)) {
                loadPage(mLastPageBegin, null);
            }
            if (mPlanId > 0) {
                loadPlan(mPlanId, null);
            }
        });
    }

    /**
     * Selects the plan and loads the statuses of all its days, then calls done on the main thread.
     * done is called also when nothing could be loaded.
     */
    public void prepare(int planId, int depoch, Done done) {
        if (planId != mPlanId) {
            mPlanId = planId;
            mPlanDays.clear();
        }
        mPlanLoaded = false;
        if (planId <= 0) {
            runDone(done);
            return;
        }
        loadPlan(planId, done);
    }

    /**
     * Called on the worker after a task of the day changed. The day's status, and the prepared
     * plan's, are worked out at once; as some callers change the rows only after this call, the
     * day is also loaded again once the running work is over.
     */
    public void update(SDbQuery dbq, final int depoch) {
        if (STimestamp.isDepNull(depoch)) {
            return;
        }
        final DirectUpdater direct = mDirectUpdater;
        if ((direct != null) && (dbq != null)) {
            final int generation = mGeneration.get();
            final int planId = mPlanId;
            final SparseIntArray days = direct.update(dbq, 0, depoch, depoch + 1);
            final SparseIntArray plan = (planId > 0) ? direct.update(dbq, planId, depoch, depoch + 1) : null;
            mMainHandler.post(() -> {
                if (generation != mGeneration.get()) {
                    return;
                }
                if ((days != null) && (days.indexOfKey(depoch) >= 0)) {
                    mDays.put(depoch, days.get(depoch));
                    mDaysLoaded.put(depoch, true);
                }
                if ((plan != null) && (planId == mPlanId)) {
                    mPlanDays.put(depoch, plan.get(depoch, 0));
                }
                notifyUpdated();
            });
        }
        synchronized (mPending) {
            mPending.put(depoch, true);
            if (!mFlushPosted) {
                mFlushPosted = true;
                mMainHandler.post(this::flushPending);
            }
        }
    }

    private void flushPending() {
        int min, max;
        synchronized (mPending) {
            mFlushPosted = false;
            if (mPending.size() <= 0) {
                return;
            }
            // Keys are kept in ascending order.
            min = mPending.keyAt(0);
            max = mPending.keyAt(mPending.size() - 1);
            mPending.clear();
        }
        for (int d = min; d <= max; d++) {
            mDaysLoaded.delete(d);
        }
        reloadDays(min, max + 1);
        final AsyncUpdater async = mAsyncUpdater;
        final int planId = mPlanId;
        if ((async != null) && (planId > 0)) {
            final int generation = mGeneration.get();
            final int begin = min, end = max + 1;
            async.update(planId, begin, end, statuses -> {
                if ((generation != mGeneration.get()) || (planId != mPlanId)) {
                    return;
                }
                for (int d = begin; d < end; d++) {
                    mPlanDays.put(d, statuses.get(d, 0));
                }
                notifyUpdated();
            });
        }
    }

    /**
     * Loads what is missing of the page beginning on the day: from the start of its week to six
     * weeks after the day.
     */
    private void loadPage(int pageBeginDepoch, Done done) {
        loadDays(STimestamp.getWeekBeginDepoch(pageBeginDepoch), pageBeginDepoch + PAGE_DAYS, done);
    }

    /**
     * Loads the day statuses of [begin, end) that are not cached yet.
     */
    private void loadDays(int begin, int end, Done done) {
        int first = STimestamp.depNull(), last = STimestamp.depNull();
        for (int d = begin; d < end; d++) {
            if (!mDaysLoaded.get(d, false)) {
                if (STimestamp.isDepNull(first)) {
                    first = d;
                }
                last = d;
            }
        }
        if (STimestamp.isDepNull(first) || (mAsyncUpdater == null)) {
            runDone(done);
            return;
        }
        requestDays(first, last + 1, done);
    }

    private void reloadDays(int begin, int end) {
        if (mAsyncUpdater == null) {
            return;
        }
        requestDays(begin, end, null);
    }

    private void requestDays(final int begin, final int end, final Done done) {
        final int generation = mGeneration.get();
        log("requestDays [" + begin + ", " + end + ")");
        mAsyncUpdater.update(0, begin, end, statuses -> {
            // Day statuses come for every day asked; an empty answer means the query failed, and
            // the days stay missing.
            if ((generation == mGeneration.get()) && (statuses.size() > 0)) {
                for (int d = begin; d < end; d++) {
                    mDays.put(d, statuses.get(d, 0));
                    mDaysLoaded.put(d, true);
                }
                notifyUpdated();
            }
            runDone(done);
        });
    }

    /**
     * Plan statuses come only for days with tasks, so the plan's whole range is asked at once.
     */
    private void loadPlan(final int planId, final Done done) {
        final AsyncUpdater async = mAsyncUpdater;
        if (async == null) {
            runDone(done);
            return;
        }
        final int generation = mGeneration.get();
        async.update(planId, 1, Integer.MAX_VALUE, statuses -> {
            if ((generation == mGeneration.get()) && (planId == mPlanId)) {
                mPlanDays.clear();
                for (int i = 0; i < statuses.size(); i++) {
                    mPlanDays.put(statuses.keyAt(i), statuses.valueAt(i));
                }
                mPlanLoaded = true;
                notifyUpdated();
            }
            runDone(done);
        });
    }

    private void runDone(final Done done) {
        if (done == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            done.onDone();
        } else {
            mMainHandler.post(done::onDone);
        }
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
