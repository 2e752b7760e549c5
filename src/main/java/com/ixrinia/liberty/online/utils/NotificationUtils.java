/*
 * Wraps the system NotificationManager. The instance method builds and posts one notification per
 * message, keyed by the registration id. The static helpers report whether the app is in the
 * foreground and clear every notification. On Android O and later, the channel is created before
 * each post because notifications there must name a channel.
 */
package com.ixrinia.liberty.online.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.PushNotificationConfig;

import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * Shows the app's push and meter alert notifications on the status bar.
 */
public class NotificationUtils {

    /**
     * This context is used for system services, resources and the PendingIntent.
     */
    private final Context mContext;

    public NotificationUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Shows the message under the title, stamped with its time; tapping it opens the intent. Each
     * registration gets its own notification id, so a newer message of the same registration
     * replaces the older one.
     */
    public void showNotificationMessage(String title, String message, Date timeStamp, Intent intent, long appRegistrationID) {
        // A null or empty message posts nothing.
        if (message == null || message.isEmpty()) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // Calling createNotificationChannel with an id that already exists leaves that channel as
        // the user has set it, so doing this on every message does not reset the user's settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(PushNotificationConfig.NOTIFICATION_CHANNEL_ID,
                    PushNotificationConfig.DEFAULT_TITLE, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, PushNotificationConfig.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setWhen(timeStamp != null ? timeStamp.getTime() : System.currentTimeMillis())
                .setShowWhen(true)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        if (intent != null) {
            // FLAG_UPDATE_CURRENT lets a later message with the same request code replace the
            // extras of the earlier intent. FLAG_IMMUTABLE is added from Android M on, and apps
            // targeting Android 12 or later must state mutability.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            // The registration id, cast to int, is the request code, so each registration keeps
            // its own pending intent.
            builder.setContentIntent(PendingIntent.getActivity(mContext, (int) appRegistrationID, intent, flags));
        }
        // The id is the base NOTIFICATION_ID plus the registration id, so registration 7 always
        // posts under NOTIFICATION_ID + 7. The long sum is narrowed to int.
        notificationManager.notify((int) (PushNotificationConfig.NOTIFICATION_ID + appRegistrationID), builder.build());
        Timber.v("Notification shown: %s", title);
    }

    /**
     * True when none of the app's processes is in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            // A missing ActivityManager is treated as being in the background.
            return true;
        }
        // The method returns false only if some process with foreground importance lists this
        // app's package. A null list falls through to true.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null) {
                    for (String packageName : process.pkgList) {
                        if (packageName.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Removes all of the app's notifications from the status bar.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // cancelAll removes only the notifications this app has posted.
            notificationManager.cancelAll();
        }
    }
}
