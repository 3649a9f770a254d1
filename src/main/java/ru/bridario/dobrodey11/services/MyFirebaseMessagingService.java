/*
 * Turns incoming Firebase data messages into a system notification that opens NewsActivity.
 * onMessageReceived passes on only messages whose data payload is non-empty, and sendNotification
 * builds the PendingIntent, registers a high-importance channel on Android 8 and later, and posts
 * the notification with the payload's "text" value as its body.
 */
package ru.bridario.dobrodey11.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ru.bridario.dobrodey11.R;
import ru.bridario.dobrodey11.activities.NewsActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A message with no data pairs produces no notification.
        if (remoteMessage.getData().size() > 0) {
            sendNotification(remoteMessage);
        }
    }

    private void sendNotification(RemoteMessage remoteMessage) {

        Intent intent = new Intent(this, NewsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras; CLEAR_TOP drops activities above an existing NewsActivity instead of stacking
        // another one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Android 8 and later need a channel; creating it again with the same id on each message
        // does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId  = "ru.bridario.dobrodey11.NEWS";
            String channelName = "CHANNEL NEWS DOBRODEY11";
            String channelDescription = "Канал новостей волонтёрского движения \"Добродей\"";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableVibration(true);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.WHITE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);

            notificationBuilder = new NotificationCompat.Builder(this, channelId);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        // The payload must contain a "text" key, otherwise get returns null and toString throws.
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle("Dobrodey11")
                .setContentText(remoteMessage.getData().get("text").toString())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // Durations are milliseconds alternating pause and vibration, starting with a pause.
        notificationBuilder.setVibrate(new long[]{500, 500, 500, 500, 500, 500, 500, 500, 500});

        Notification notification = notificationBuilder.build();
        // The sound is set on the built notification, but on Android 8 and later the channel's
        // settings decide it; posting with id 0 replaces any earlier notification from this
        // service.
        notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notice);
        notificationManager.notify(0, notification);
    }
}
