/*
 * Shows each incoming Firebase Cloud Messaging message as a system notification. onMessageReceived
 * logs the sender and the notification body, then sendNotification builds a notification that is
 * titled with the app name, plays the default notification sound and opens HomeActivity when
 * tapped. This class does not handle token refresh, and unlike FirebaseInstanceIDService it does
 * not call the superclass message handler first.
 */
package com.pritetor.fairfield;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class FirebaseNotificationService extends FirebaseMessagingService {
    private static final String TAG = "NotificationService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        // Only the notification body is shown; the title comes from the app name resource, not
        // from the message.
        sendNotification(remoteMessage.getNotification().getBody());
    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;
        // On API 23 and later, where FLAG_IMMUTABLE exists, it is used; older devices get
        // FLAG_UPDATE_CURRENT. Request code 0 is shared by every notification.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(messageBody)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Each notification gets a fresh random int as its ID, so separate messages usually appear
        // separately rather than overwriting one another.
        notificationManager.notify(new Random().nextInt()/* ID of notification */, notificationBuilder.build());
    }
}
