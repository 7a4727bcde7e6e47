package com.velsadex.slib.android;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.velsadex.slib.R;
import com.velsadex.slib.info.SConfigsBase;

/**
 * Posts reminder notifications, and keeps the user's switch for them (on by default). Sound and
 * vibration are fixed per channel from Android O on, so each combination has a channel of its
 * own.
 */
public class SNotification {
    private static final String CHANNEL_PREFIX = "slib_reminder";

    private final Context mContext;
    private final int mSmallIconRes;
    private final int mLargeIconRes;
    private final boolean mUseDefaultSound;
    private final boolean mVibrate;

    public static boolean isEnabled(Context context) {
        SConfigsBase.load(context);
        return SConfigsBase.isNotificationOn();
    }

    public static void setEnabled(Context context, boolean enabled) {
        SConfigsBase.load(context);
        SConfigsBase.setNotificationOn(enabled);
    }

    /**
     * useDefaultSound false gives a silent notification, for when the app plays its own tone.
     * largeIconRes 0 means no large icon.
     */
    public SNotification(Context context, int smallIconRes, int largeIconRes, boolean useDefaultSound, boolean vibrate) {
        mContext = context;
        mSmallIconRes = smallIconRes;
        mLargeIconRes = largeIconRes;
        mUseDefaultSound = useDefaultSound;
        mVibrate = vibrate;
    }

    /**
     * Tapping the notification opens activityClass. A notification with the same title and
     * content replaces the earlier one; different reminders stand side by side. Without the
     * notification permission (Android 13 on) nothing is posted.
     */
    public void send(String title, String content, Class<?> activityClass) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
            return;

        String channelId = CHANNEL_PREFIX + (mUseDefaultSound ? "_sound" : "_silent") + (mVibrate ? "_vibrate" : "");
        if (SBuild.isOreo())
            createChannel(channelId);

        int notifyId = (title + "\n" + content).hashCode();
        Intent intent = new Intent(mContext, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(mContext, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        int defaults = 0;
        if (mUseDefaultSound)
            defaults |= NotificationCompat.DEFAULT_SOUND;
        if (mVibrate)
            defaults |= NotificationCompat.DEFAULT_VIBRATE;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(mSmallIconRes)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setDefaults(defaults)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_REMINDER);
        if (mLargeIconRes != 0)
            builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), mLargeIconRes));

        NotificationManagerCompat.from(mContext).notify(notifyId, builder.build());
    }

    private void createChannel(String channelId) {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm.getNotificationChannel(channelId) != null)
            return;
        int nameRes = mUseDefaultSound ? R.string.slib_svc_channel_reminders : R.string.slib_svc_channel_reminders_silent;
        NotificationChannel channel = new NotificationChannel(channelId, mContext.getString(nameRes), NotificationManager.IMPORTANCE_HIGH);
        if (!mUseDefaultSound)
            channel.setSound(null, null);
        channel.enableVibration(mVibrate);
        nm.createNotificationChannel(channel);
    }
}
