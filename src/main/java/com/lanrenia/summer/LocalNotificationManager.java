/*
 * Posts a local notification built from a NotifyObject. On API 26 and later it first registers a
 * default-importance channel labelled with the app's name. It then sets the title, the text, the
 * app's efun_pushnotification drawable as small icon, and auto-cancel, and posts the notification
 * under the object's id.
 */
package com.lanrenia.summer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class LocalNotificationManager {
    private static final String CHANNEL_ID = "local_notification";

    public static void notifyByAlarmByReceiver(Context context, NotifyObject obj) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists only updates it, so calling this on every
            // alarm leaves one channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(obj.title)
                .setContentText(obj.content)
                .setSmallIcon(XDHelper.getIdentifier(context, "efun_pushnotification", "drawable"))
                .setAutoCancel(true);
        // Posting again with the same id replaces the earlier notification instead of adding a
        // second one.
        manager.notify(obj.id, builder.build());
    }
}
