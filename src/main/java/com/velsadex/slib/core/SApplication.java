/*
 * Base application class that sets up the process when it starts. In onCreate it installs multidex
 * and loads configs. It then registers an activity lifecycle listener and a process lifecycle
 * observer, and initialises the WeChat helper. For the "Play" channel only, it schedules an hourly
 * worker. Last, it creates the ad and pay SDK classes that the subclass returns and hands them to
 * their controllers. The two listeners share the ad controller's start-from-insider flag: the
 * process observer clears it when the app comes to the foreground, and every resumed activity sets
 * it again.
 */
package com.velsadex.slib.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SSplashActivity;
import com.velsadex.slib.business.SAdController;
import com.velsadex.slib.business.SAdSdkBase;
import com.velsadex.slib.business.SPayController;
import com.velsadex.slib.business.SPaySdkBase;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.opensdk.SWechat;

import java.util.concurrent.TimeUnit;

public abstract class SApplication extends Application implements Configuration.Provider {
    private static final String TAG = "SApplication";
    private static final boolean DEBUG = false;

    /**
     * Observes the whole process through ProcessLifecycleOwner, not single activities. The private
     * constructor leaves onCreate as the only place that creates one.
     */
    public static class SLifecycleObserver implements DefaultLifecycleObserver {

        private SLifecycleObserver() {}

        @Override
        public void onCreate(@NonNull LifecycleOwner owner) {
            log("Lifecycle onCreate "+owner.getClass());
        }

        @Override
        public void onStart(@NonNull LifecycleOwner owner) {
            log("Lifecycle onStart "+owner.getClass());
            // Clears the flag so this foreground entry counts as coming from outside;
            // onActivityResumed sets it back to true.
            SAdController.getInstance().setStartFromInsider(false);
            SAdSdkBase sdk = SAdController.getInstance().getSdk();
            // The SDK is null when adSdkClass returned null or creating it failed in onCreate.
            if (sdk != null)
                sdk.onAppMoveToForeground();
        }

        @Override
        public void onResume(@NonNull LifecycleOwner owner) {
            log("Lifecycle onResume "+owner.getClass());
        }

        @Override
        public void onPause(@NonNull LifecycleOwner owner) {
            log("Lifecycle onPause "+owner.getClass());
        }

        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
            log("Lifecycle onStop "+owner.getClass());
        }

        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            log("Lifecycle onDestroy "+owner.getClass());
        }
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        // Through Configuration.Provider, WorkManager gets this configuration, which logs at INFO
        // level and above.
        return new Configuration.Builder().setMinimumLoggingLevel(Log.INFO).build();
    }

    /**
     * Per-activity callbacks; each activity start is passed to the ad SDK and each resume to the
     * controllers.
     */
    public static class SActivityLifecycle implements Application.ActivityLifecycleCallbacks {

        private SActivityLifecycle() {}

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            log("onActivityCreated ");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            log("onActivityStarted ");
            SAdSdkBase sdk = SAdController.getInstance().getSdk();
            if (sdk != null)
                sdk.onAppStart(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            log("onActivityResumed ");
            // Only SActivityBase screens reach the ad and pay controllers, and the splash screen
            // is left out even though it matches the first test.
            if (activity instanceof SActivityBase && !(activity instanceof SSplashActivity)) {
                SAdController.getInstance().onResume((SActivityBase) activity);
                SPayController.getInstance().onResume((SActivityBase) activity);
            }
            // Runs for every resumed activity, including the splash screen and activities that are
            // not SActivityBase.
            SAdController.getInstance().setStartFromInsider(true);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            log("onActivityPaused ");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            log("onActivityStopped ");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            log("onActivitySaveInstanceState ");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            log("onActivityDestroyed ");
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // activate multi-dex
        MultiDex.install(this);

        SConfigsBase.load(this);

        // Both listeners are registered before the SDKs are created, so an early callback can find
        // getSdk() still null; the null checks cover this.
        registerActivityLifecycleCallbacks(new SActivityLifecycle());

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new SLifecycleObserver());

        SWechat.getInstance().init(this);

        final String channel = SAppInfo.getChannel(this);
        // A null channel, or any channel other than "Play", skips the worker entirely.
        if (channel != null && channel.equals("Play")) {
            String workName = notifyWorkName();
            log("notifyWorkName is " + workName);

            // NOT_REQUIRED lets the worker run with or without a network connection.
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.NOT_REQUIRED).build();
            // The one-hour repeat is above WorkManager's 15-minute minimum, so it is used as
            // given.
            PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(notifyWorkerClass(), 1, TimeUnit.HOURS)
                    .addTag(workName).setConstraints(constraints).build();
            // REPLACE cancels any work already queued under this name and queues it again, so
            // every process start restarts the hourly schedule.
            WorkManager.getInstance(this).enqueueUniquePeriodicWork(workName, ExistingPeriodicWorkPolicy.REPLACE, workRequest);
        }

        SAdController adController = SAdController.getInstance();
        // newInstance needs an accessible no-argument constructor. If it fails, the exception is
        // only logged and adSdk stays null.
        Class<? extends SAdSdkBase> adClass = adSdkClass();
        SAdSdkBase adSdk = null;
        if (adClass != null) {
            try {
                adSdk = adClass.newInstance();
                adSdk.onAppCreate(this);
            } catch (IllegalAccessException | InstantiationException e) {
                log("Exception: " + e.getMessage());
            }
        }
        // setSdk is called even when adSdk is null, so the controller's SDK is always set during
        // onCreate.
        adController.setSdk(adSdk);

        SPayController payController = SPayController.getInstance();
        Class<? extends SPaySdkBase> payClass = paySdkClass();
        SPaySdkBase paySdk = null;
        if (payClass != null) {
            try {
                paySdk = payClass.newInstance();
            } catch (IllegalAccessException | InstantiationException e) {
                log("Exception: " + e.getMessage());
            }
        }
        // Unlike the ad SDK, the pay SDK gets no onAppCreate call; the controller receives the
        // application along with the SDK.
        payController.setSdk(paySdk, this);
    }

    /**
     * The same string serves as the unique work name and as the work request's tag.
     */
    public abstract String notifyWorkName();
    public abstract Class<? extends Worker> notifyWorkerClass();

    public abstract Class<? extends SAdSdkBase> adSdkClass();
    public abstract Class<? extends SPaySdkBase> paySdkClass();

    /**
     * DEBUG is a false constant, so every log call in this class does nothing.
     */
    private static void log(String msg) {
        if (DEBUG)
            Log.i(TAG, msg);
    }
}
