/*
 * Receives Firebase Cloud Messaging callbacks. When a new registration token arrives, it is stored
 * in the default shared preferences under "Token" and a registration post is started through
 * FirebaseServerUtilities. That background task does not take the token as an argument; it reads
 * it back from the same preferences, so the save has to happen before the call. When a message
 * arrives, its notification body is shown as a system notification, and tapping it opens
 * HomeActivity.
 */
package com.pritetor.fairfield;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class FirebaseInstanceIDService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseIIDService";
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d(TAG, "Refreshed token: " + s);
        // Save the token
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // commit() writes synchronously, so the value is stored before the registration task below
        // reads the "Token" key on its worker thread.
        preferences.edit().putString("Token",s).commit();
        // The empty name and regId are passed along, but the task builds its request from the
        // stored token and device properties instead.
        FirebaseServerUtilities.sendRegistrationToServer(this, "", "");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Only the notification part of the message is read here; any data payload is not used.
        Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        sendNotification(remoteMessage.getNotification().getBody());
    }

    private void sendNotification(String messageBody) {
        // CLEAR_TOP brings an existing HomeActivity in the task to the front and finishes the
        // activities above it, instead of stacking another copy.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE is only available from API 23, so older devices use FLAG_UPDATE_CURRENT
        // instead, which replaces the extras of a matching existing PendingIntent. Every
        // notification uses request code 0, so they all resolve to the same PendingIntent.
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
        // A random int is used as the notification ID, so each message normally gets its own
        // entry; two equal draws would replace the earlier one.
        notificationManager.notify(new Random().nextInt()/* ID of notification */, notificationBuilder.build());
    }
}
