/*
 * Gives the base application its ad, payment and notification worker classes and the work name. On
 * creation it registers the back image and initialises the widget configuration. The nested worker
 * runs the notification check in the background.
 */
package com.velsadex.todo;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.velsadex.slib.ad.business.SAdSdk;
import com.velsadex.slib.ad.business.SPaySdk;
import com.velsadex.slib.core.SApplication;
import com.velsadex.slib.core.SRes;

public class Application extends SApplication {
    @Override
    public final Class adSdkClass() {
        return SAdSdk.class;
    }

    @Override
    public final Class paySdkClass() {
        return SPaySdk.class;
    }

    @Override
    public final Class notifyWorkerClass() {
        return NotifyWorker.class;
    }

    @Override
    public final String notifyWorkName() {
        return "notifyWork10017";
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        SRes.getInstance().regImgBack(R.drawable.img_back_s);
        WidgetConfigures.init();
    }

    public static final class NotifyWorker extends Worker {
        public NotifyWorker(Context context, WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @Override
        public final Result doWork() {
            DataController.checkForNotification(getApplicationContext());
            // Reports success whenever the check returns without throwing; what the check finds
            // does not change the result.
            return Result.success();
        }
    }
}
