package com.velsadex.slib.android;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;

import com.velsadex.slib.core.SHandler;

/**
 * Plays the library's short sounds by tone id, one at a time, through the tone generator: ids
 * 0..3 are the reminder tones (SConfigsBase.getToneIdArray) and id 4 is the tick of a done task.
 * It needs no Context, so a widget click in a process without activities can play it too.
 */
public class SNotifySounds {
    private static final String TAG = "SNotifySounds";
    private static final boolean DEBUG = false;

    /**
     * Indexed by tone id: the tone generator's tone and how long it plays, in ms.
     */
    private static final int[][] TONES = new int[][] {
            {ToneGenerator.TONE_PROP_BEEP2, 600},
            {ToneGenerator.TONE_CDMA_ALERT_NETWORK_LITE, 1200},
            {ToneGenerator.TONE_CDMA_ALERT_INCALL_LITE, 1000},
            {ToneGenerator.TONE_SUP_RINGTONE, 2000},
            {ToneGenerator.TONE_PROP_ACK, 120},
    };

    private static SNotifySounds sInstance;

    private final SHandler mHandler = new SHandler();
    private final Runnable mRunnableRelease = this::stop;
    private ToneGenerator mTone;

    public static synchronized SNotifySounds getInstance() {
        if (sInstance == null)
            sInstance = new SNotifySounds();
        return sInstance;
    }

    private SNotifySounds() {}

    public void play(int toneId) {
        play(toneId, 1.0f);
    }

    /**
     * The volume runs from 0 to 1. A new sound cuts the one playing; an unknown id plays nothing.
     */
    public synchronized void play(int toneId, float volume) {
        stop();
        if (toneId < 0 || toneId >= TONES.length)
            return;

        try {
            mTone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, Math.round(volume * ToneGenerator.MAX_VOLUME));
        } catch (RuntimeException e) {
            // The audio system may refuse a generator (too many in use); the sound is skipped.
            log("Exception: " + e.getMessage());
            return;
        }
        mTone.startTone(TONES[toneId][0], TONES[toneId][1]);
        mHandler.postDelayed(mRunnableRelease, TONES[toneId][1]);
    }

    public synchronized void stop() {
        mHandler.removeCallbacks(mRunnableRelease);
        if (mTone != null) {
            mTone.stopTone();
            mTone.release();
            mTone = null;
        }
    }

    private static void log(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }
}
