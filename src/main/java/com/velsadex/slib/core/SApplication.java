package com.velsadex.slib.core;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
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

import g1.a0_2;
import g1.b_2;
import g1.c;
import g1.d_2;
import g1.e_2;
import g1.p_2;
import g1.q_2;
import g1.x_2;
import g1.y_2;

import h1.k_2;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import r0.a_2;

/**
 * Application base class. At startup it installs multidex, loads configs, hooks activity and
 * process lifecycles, schedules the notify work and creates the ad and pay SDKs from the classes
 * that subclasses return.
 */
public abstract class SApplication extends Application implements b_2 {
    private static final String TAG = "SApplication";
    private static final boolean DEBUG = false;

    /**
     * Runs at process level: onStart fires once when the app as a whole comes to the foreground,
     * not once per activity.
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
            // This clears the flag on every return to the foreground, and the next activity resume
            // sets it again. Between the two, the ad controller can tell a return from outside
            // apart from navigation inside the app.
            SAdController.getInstance().setStartFromInsider(false);
            SAdSdkBase sdk = SAdController.getInstance().getSdk();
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
    public c getWorkManagerConfiguration() {
        p_2 builder =
                new p_2();
        builder.a = 4;
        return new c(builder);
    }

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
            // The splash activity and activities outside SActivityBase never reach the ad and pay
            // controllers, but they still set the insider flag below.
            if (activity instanceof SActivityBase && !(activity instanceof SSplashActivity)) {
                SAdController.getInstance().onResume((SActivityBase) activity);
                SPayController.getInstance().onResume((SActivityBase) activity);
            }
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
        Log.i("MultiDex", "Installing application");
        // When a_2.b is true, the install step is skipped entirely.
        if (a_2.b) {
            Log.i("MultiDex", "VM has multidex support, MultiDex support library is disabled.");
        } else {
            // An ApplicationInfo that can't be read is tolerated. Any other failure during install
            // stops startup with a RuntimeException.
            try {
                ApplicationInfo applicationInfo;
                try {
                    applicationInfo = getApplicationInfo();
                } catch (RuntimeException e) {
                    /*
                     * Ignore those exceptions so that multi dex helper can install when
                     * the application is in a unit test environment.
                     */
                    Log.w("MultiDex", "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.", e);
                    applicationInfo = null;
                }
                if (applicationInfo == null) {
                    Log.i("MultiDex", "No ApplicationInfo available, i.e. running on a test Context: MultiDex support library is disabled.");
                } else {
                    a_2.b(this, new File(applicationInfo.sourceDir), new File(applicationInfo.dataDir));
                    Log.i("MultiDex", "install done");
                }
            } catch (Exception e) {
                Log.e("MultiDex", "MultiDex installation failure", e);
                throw new RuntimeException("MultiDex installation failed (" + e.getMessage() + ").");
            }
        }

        // Configs are loaded before the callbacks are registered and before any SDK class is
        // created below.
        SConfigsBase.load(this);

        registerActivityLifecycleCallbacks(new SActivityLifecycle());

        ProcessLifecycleOwner.p.f.a(new SLifecycleObserver());

        SWechat.getInstance().init(this);

        final String channel = SAppInfo.getChannel(this);
        // The notify work is scheduled only when the channel is exactly "Play". A null channel
        // skips it.
        if (channel != null && channel.equals("Play")) {
            String workName = notifyWorkName();
            log("notifyWorkName is " + workName);

            d_2 constraintsBuilder = new d_2();
            constraintsBuilder.b = q_2.NOT_REQUIRED;
            constraintsBuilder.c = false;
            constraintsBuilder.a = false;
            constraintsBuilder.d = false;
            e_2 constraints = new e_2(constraintsBuilder);
            a0_2 requestBuilder = new x_2(notifyWorkerClass(), TimeUnit.HOURS);
            // workName is attached to the request here and is passed again as the name for the
            // enqueue below.
            requestBuilder.c.add(workName);
            requestBuilder.b.j = constraints;
            y_2 workRequest = (y_2) requestBuilder.a();
            k_2 workManager = k_2.K(this);
            h1.e_2 continuation = new h1.e_2(workManager, workName, 1, Collections.singletonList(workRequest));
            continuation.B();
        }

        SAdController adController = SAdController.getInstance();
        Class<? extends SAdSdkBase> adClass = adSdkClass();
        SAdSdkBase adSdk = null;
        if (adClass != null) {
            try {
                // The class needs an accessible no-arg constructor. If it has none, adSdk stays
                // null and the controller still receives null.
                adSdk = adClass.newInstance();
                adSdk.onAppCreate(this);
            } catch (IllegalAccessException | InstantiationException e) {
                log("Exception: " + e.getMessage());
            }
        }
        // setSdk is called even when there is no ad class, so the controller's SDK always reflects
        // this startup.
        adController.setSdk(adSdk);

        SPayController payController = SPayController.getInstance();
        Class<? extends SPaySdkBase> payClass = paySdkClass();
        SPaySdkBase paySdk = null;
        if (payClass != null) {
            try {
                // Unlike the ad SDK, no onAppCreate hook is called here. The pay controller
                // receives the application instead.
                paySdk = payClass.newInstance();
            } catch (IllegalAccessException | InstantiationException e) {
                log("Exception: " + e.getMessage());
            }
        }
        payController.setSdk(paySdk, this);
    }

    public abstract String notifyWorkName();
    public abstract Class<? extends Worker> notifyWorkerClass();

    public abstract Class<? extends SAdSdkBase> adSdkClass();
    public abstract Class<? extends SPaySdkBase> paySdkClass();

    /**
     * DEBUG is false, so nothing is printed, but callers still build their message strings.
     */
    private static void log(String msg) {
        if (DEBUG)
            Log.i(TAG, msg);
    }
}
