/*
 * Turns every incoming Firebase Cloud Messaging message into a system notification built from the
 * message's notification title and body. Tapping the notification opens SplashActivity. The
 * notification uses the app icon and the default notification sound, and it dismisses itself when
 * tapped.
 */
package com.galralor.rana_bismak.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galralor.rana_bismak.R;
import com.galralor.rana_bismak.SplashActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    private void showNotification(RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, SplashActivity.class);
        // CLEAR_TOP removes activities above an existing SplashActivity in the task instead of
        // stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this pending intent be sent only once; request code 0 is the same for
        // every message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, /*Request code*/0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                .setAutoCancel(true)
                .setSound(defaultSound)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new notification replace the previous one, so at most one is
        // shown at a time.
        notificationManager.notify(/*ID of notification*/0, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        showNotification(remoteMessage);
    }
}
