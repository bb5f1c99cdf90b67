package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the push service host (Firebase Cloud Messaging, not served by any registry). The
 * real host calls onNewToken and onMessageReceived; here the device launcher or a test does.
 */
public class FirebaseMessagingService extends Service
{
    public void onNewToken(String token)
    {
    }

    public void onMessageReceived(RemoteMessage remoteMessage)
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
