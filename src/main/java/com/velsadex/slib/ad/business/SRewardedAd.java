/*
 * Keeps one process-wide rewarded ad in the singleton from getInstance. fetchAd records when a
 * load starts, and the load callback stores the result with its load time. showAd displays the
 * stored ad while it is within PRELOAD_AD_AVAILABLE_TIME of that load time. When nothing is ready,
 * showAd starts a fetch and schedules a CheckShowRunnable that calls it again five seconds later,
 * giving up with onNotReadyToShow once the retry counter runs out. Outcomes go to the EventHandler
 * given to setEventHandler, and clear resets the cached ad, the retry counter and any pending
 * recheck.
 */
package com.velsadex.slib.ad.business;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;
import android.text.format.DateUtils;
import android.util.Log;

import com.velsadex.slib.business.SAdController;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.utils.SDateTime;

import d4.gu;
import d4.su;
import d4.x10;

import e.q0_2;

import f3.a0_2;

import java.lang.ref.WeakReference;

import w2.f_2;
import w2.l_2;
import w2.m_2;

public class SRewardedAd {
    private static final String  TAG = "SRewardedAd";
    private static final boolean DEBUG = false;

    private static final String AD_UNIT_ID = "com.velsadex.ad.admob.rewarded";

    private static final int PRELOAD_AD_AVAILABLE_TIME = 3600;  //1hr
    private static final int MAX_FETCHING_TIME = 60;            //60sec

    private static final int SHOW_RETRY_MAX = 2;

    private static SRewardedAd sInstance = null;

    private Runnable mCheckShowRunnable;
    private SHandler mHandler;

    private EventHandler mEventHandler;

    /**
     * Null until a load succeeds, and set back to null by a failed load and by clear after a show
     * fails or is dismissed.
     */
    private m3.b_2 mRewardedAd = null;
    /**
     * Start time of the current fetch, or 0 when none is running; isFetching treats 0 as idle.
     */
    private int mFetchEpoch;
    private int mLoadEpoch = 0;
    /**
     * Counts down on each showAd call that finds no ad, and clear restores it to SHOW_RETRY_MAX.
     */
    private int mRetryCnt = SHOW_RETRY_MAX;

    private SRewardedAd() {
        //do nothing
    }

    // Forwards an earned reward to the given instance.
    public static void dispatchReward(SRewardedAd that,
                                      x10 reward) {
        that.handleReward(reward);
    }

    /**
     * Amount stays 0 and type stays null when the source is missing or throws RemoteException, so
     * the handler is still notified with whatever could be read.
     */
    private void handleReward(m3.a_2 rewardItem) {
        int amount = 0;
        gu amountSource = (gu) ((x10) rewardItem).b;
        if (amountSource != null) {
            try {
                amount = amountSource.a();
            } catch (RemoteException e) {
                a0_2.k("Could not forward getAmount to RewardItem", e);
            }
        }
        String type = null;
        gu typeSource = (gu) ((x10) rewardItem).b;
        if (typeSource != null) {
            try {
                type = typeSource.c();
            } catch (RemoteException e) {
                a0_2.k("Could not forward getType to RewardItem", e);
            }
        }
        log("onUserEarnedReward: (" +
                amount + ") " +
                type);
        if (mEventHandler != null) {
            mEventHandler.onUserEarnedReward();
        }
    }

    /**
     * Returns early while a recent fetch is pending or a fresh ad is cached, so repeated calls
     * inside those windows do not start overlapping loads.
     */
    public void fetchAd(Context cxt) {
        if (isFetching()) {
            log("Fetching...");
            return;
        }

        if (isAdAvailable()) {
            return;
        }

        log("to fetch ad");

        // Set before the load starts, so calls made before a callback arrives see isFetching as
        // true.
        mFetchEpoch = SDateTime.getEpochTime();

        q0_2 builder = new q0_2(12);
        f_2 adRequest =
                new f_2(builder);
        String unitId = SAdController.getUnitId(cxt, AD_UNIT_ID);
        log("unitId: " + unitId);
        m3.b_2.a(cxt,
                unitId,
                adRequest,
                new y2.a_2() {
                    @Override
                    public void onAdLoaded(m3.b_2 rewardedAd) {
                        log("OK. RewardedAd loaded.");
                        mRewardedAd = rewardedAd;
                        // The load time starts the availability window, and resetting mFetchEpoch
                        // lets a later fetchAd proceed once this ad expires.
                        mLoadEpoch = SDateTime.getEpochTime();
                        mFetchEpoch = 0;
                    }
                    @Override
                    public void onAdFailedToLoad(m_2 loadAdError) {
                        log("Load RewardedAd Error: " + loadAdError.b);
                        if (mEventHandler != null) {
                            mEventHandler.onLoadFail();
                        }
                        mRewardedAd = null;
                        mFetchEpoch = 0;
                    }
                });
    }

    public void showAd(Activity activity) {
        if (mHandler != null && mCheckShowRunnable != null) {
            mHandler.removeCallbacks(mCheckShowRunnable);
        }

        if (isAdAvailable()) {
            log("Will show ad.");

            ((su) mRewardedAd).c.a = new l_2() {
                @Override
                public void onAdShowedFullScreenContent() {
                    log("onAdShowedFullScreenContent");
                }
                @Override
                public void onAdFailedToShowFullScreenContent(w2.a_2 adError) {
                    clear();
                    if (mEventHandler != null) {
                        mEventHandler.onLoadFail();
                    }
                }
                @Override
                public void onAdDismissedFullScreenContent() {
                    clear();
                    fetchAd(activity);
                    if (mEventHandler != null) {
                        mEventHandler.onShowAdComplete();
                    }
                }
            };

            mRewardedAd.b(activity, rewardItem -> handleReward(rewardItem));
        } else {
            // With SHOW_RETRY_MAX at 2, the first miss drops the counter to 1 and schedules one
            // recheck; a second miss takes it to 0, clear restores 2 and onNotReadyToShow fires.
            if (--mRetryCnt <= 0) {
                clear();
                log("Can not show ad.");
                if (mEventHandler != null) {
                    mEventHandler.onNotReadyToShow();
                }
                return;
            }
            //do retry
            fetchAd(activity);
            // An earlier pending recheck is cancelled before the new handler is created, so only
            // one recheck stays queued.
            if (mHandler != null && mCheckShowRunnable != null) {
                mHandler.removeCallbacks(mCheckShowRunnable);
                mHandler = null;
            }

            final int WAITING_TIME = 5;
            mCheckShowRunnable = new CheckShowRunnable(this, activity);
            mHandler = new SHandler();
            // Rechecks after 5 × 1000 ms, giving the fetch started above time to finish.
            mHandler.postDelayed(mCheckShowRunnable, (long) WAITING_TIME * DateUtils.SECOND_IN_MILLIS);
        }
    }

    private void clear() {
        mRewardedAd = null;
        mRetryCnt = SHOW_RETRY_MAX;

        if (mHandler != null && mCheckShowRunnable != null) {
            mHandler.removeCallbacks(mCheckShowRunnable);
        }
        mHandler = null;
        mCheckShowRunnable = null;
    }
    /**
     * The check and the creation run without locking.
     */
    public static SRewardedAd getInstance() {
        if (sInstance == null) {
            sInstance = new SRewardedAd();
        }

        return sInstance;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Example: an ad loaded at epoch 1000 counts as usable while now is below 4600.
     */
    public boolean isAdAvailable() {
        int now = SDateTime.getEpochTime();
        return (mRewardedAd != null && now < (mLoadEpoch + PRELOAD_AD_AVAILABLE_TIME));
    }

    /**
     * Example: a fetch begun at 1000 counts as running while now is from 1000 to 1059; after that,
     * or if the clock reads earlier than the start, fetchAd may begin a new load even if no
     * callback has come.
     */
    public boolean isFetching() {
        int now = SDateTime.getEpochTime();
        return (mFetchEpoch > 0 && now >= mFetchEpoch && now < mFetchEpoch + MAX_FETCHING_TIME);
    }

    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    /**
     * Holds the instance and the activity weakly, so a queued recheck does not keep them
     * reachable; if either has been collected, the recheck does nothing.
     */
    public static class CheckShowRunnable implements Runnable {
        private final WeakReference<SRewardedAd> mRef; //SRewardedAd
        private final WeakReference<Activity> mRefActivity;

        public CheckShowRunnable(SRewardedAd rewardedAd, Activity activity) {
            mRef = new WeakReference<>(rewardedAd);
            mRefActivity = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            SRewardedAd ad = mRef.get();
            if (ad == null) {
                return;
            }
            Activity activity = mRefActivity.get();
            if (activity == null) {
                return;
            }
            ad.showAd(activity);
            ad.mHandler = null;
        }
    }

    /**
     * onLoadFail fires for a failed load or a failed show, onShowAdComplete after a dismissal,
     * onNotReadyToShow when retries run out, and onUserEarnedReward after a reward.
     */
    public interface EventHandler {
        void onLoadFail();
        void onShowAdComplete();
        void onNotReadyToShow();
        void onUserEarnedReward();
    }
}
