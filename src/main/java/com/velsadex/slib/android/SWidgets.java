package com.velsadex.slib.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.velsadex.slib.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The home-screen widget. The app says what it shows through configure.callback (the data comes
 * as a json string, loaded asynchronously); the provider below draws it and handles the widget's
 * refresh and row clicks.
 */
public class SWidgets {
    private static final String TAG = "SWidgets";
    private static final boolean DEBUG = false;

    private static final String ACTION_REFRESH = "com.velsadex.slib.widget.ACTION_REFRESH";
    private static final String ACTION_CLICK = "com.velsadex.slib.widget.ACTION_CLICK";
    private static final String EXTRA_LAYOUT = "EXTRA_LAYOUT";
    private static final String EXTRA_DATA_ID = "EXTRA_DATA_ID";
    private static final int PI_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    public interface LoadJsonCallback {
        void onDone(String json);
    }

    public interface Callback {
        int getLayoutId();

        /**
         * The area that opens configure.mainClass when tapped.
         */
        int getBodyResId();

        /**
         * Loads the widget's data and hands it to callback.onDone, possibly later and from
         * another thread; the json may be null.
         */
        void loadJson(Context context, int appWidgetId, int layout, LoadJsonCallback callback);

        /**
         * Fills views, freshly made from getLayoutId(), with the json of loadJson.
         */
        void onUpdate(RemoteViews views, Context context, int appWidgetId, String json);

        /**
         * Called once every widget of a refresh has been drawn.
         */
        void onLoadFinished(Context context);

        /**
         * A row set up with setupClickPendingIntent was tapped.
         */
        void onClick(Context context, long dataId);

        /**
         * Further layouts besides the standard one; null when there are none.
         */
        List<MappingLayout> getMappingLayouts();
    }

    /**
     * A further widget layout. The app has none (getMappingLayouts returns null), so only the
     * standard layout is drawn.
     */
    public static class MappingLayout {
    }

    public static class Configure {
        public Class<?> mainClass;
        public Callback callback;
    }

    public static final Configure configure = new Configure();

    /**
     * The widget's receiver (named in the manifest).
     */
    public static class Provider extends AppWidgetProvider {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_REFRESH.equals(action)) {
                int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                refresh(context, new int[] {appWidgetId}, intent.getIntExtra(EXTRA_LAYOUT, 0), goAsync());
            } else if (ACTION_CLICK.equals(action)) {
                Callback callback = configure.callback;
                if (callback != null)
                    callback.onClick(context, intent.getLongExtra(EXTRA_DATA_ID, 0));
            } else {
                super.onReceive(context, intent);
            }
        }

        @Override
        public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            refresh(context, appWidgetIds, 0, goAsync());
        }
    }

    /**
     * Loads and draws each widget; the broadcast is kept alive until the last one is drawn.
     * Without a callback (the app did not install one) the widgets are left as they are.
     */
    private static void refresh(Context context, int[] appWidgetIds, int layout, BroadcastReceiver.PendingResult result) {
        Callback callback = configure.callback;
        if (callback == null || appWidgetIds.length == 0) {
            finish(result);
            return;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        AtomicInteger left = new AtomicInteger(appWidgetIds.length);
        for (int appWidgetId : appWidgetIds) {
            callback.loadJson(context, appWidgetId, layout, json -> {
                log("loaded " + appWidgetId + ": " + json);
                RemoteViews views = new RemoteViews(context.getPackageName(), callback.getLayoutId());
                setupHomeClickPendingIntent(context, views, callback.getBodyResId(), layout, appWidgetId);
                callback.onUpdate(views, context, appWidgetId, json);
                manager.updateAppWidget(appWidgetId, views);
                if (left.decrementAndGet() == 0) {
                    callback.onLoadFinished(context);
                    finish(result);
                }
            });
        }
    }

    /**
     * The result is null when the provider is called outside a broadcast.
     */
    private static void finish(BroadcastReceiver.PendingResult result) {
        if (result != null)
            result.finish();
    }

    /**
     * A tap on it reloads and redraws the widget appWidgetId.
     */
    public static PendingIntent makeNotifyPendingIntent(Context context, int layout, int appWidgetId) {
        Intent intent = new Intent(context, Provider.class);
        intent.setAction(ACTION_REFRESH);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra(EXTRA_LAYOUT, layout);
        return PendingIntent.getBroadcast(context, appWidgetId, intent, PI_FLAGS);
    }

    /**
     * A tap on viewId reaches Callback.onClick with dataId. Extras do not tell pending intents
     * apart, so each row's intent has its own request code, the data id; two widgets showing the
     * same row share one intent, which says the same in both.
     */
    public static void setupClickPendingIntent(Context context, int layout, int appWidgetId, RemoteViews views, int viewId, long dataId) {
        Intent intent = new Intent(context, Provider.class);
        intent.setAction(ACTION_CLICK);
        intent.putExtra(EXTRA_DATA_ID, dataId);
        views.setOnClickPendingIntent(viewId, PendingIntent.getBroadcast(context, (int) dataId, intent, PI_FLAGS));
    }

    /**
     * A tap on viewId opens configure.mainClass.
     */
    public static void setupHomeClickPendingIntent(Context context, RemoteViews views, int viewId, int layout, int appWidgetId) {
        Intent intent = new Intent(context, configure.mainClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, 0, intent, PI_FLAGS));
    }

    /**
     * Redraws every widget on the home screen; does nothing when there is none.
     */
    public static void notifyUpdate(Context context) {
        ComponentName provider = new ComponentName(context, Provider.class);
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(provider);
        if (ids.length == 0)
            return;
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setComponent(provider);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    /**
     * Asks the launcher to pin the widget; launchers that can't are explained how to add it.
     */
    public static void putOnDesktop(Activity activity) {
        AppWidgetManager manager = AppWidgetManager.getInstance(activity);
        if (SBuild.isOreo() && manager.isRequestPinAppWidgetSupported())
            manager.requestPinAppWidget(new ComponentName(activity, Provider.class), null, null);
        else
            showOnDesktopFaq(activity);
    }

    public static void showOnDesktopFaq(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.slib_svc_widget_faq_title)
                .setMessage(R.string.slib_svc_widget_faq)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static void log(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }
}
