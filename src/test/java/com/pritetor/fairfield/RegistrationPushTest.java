/*
 * Checks that the app registers the device with the vendor server and turns push messages into
 * notifications. Registrations reach the shared server as forms kept in server.registrations; each
 * test clears them first and then waits for the first one, because the app sends them off the test
 * thread. The push services are built with Robolectric and their callbacks are called directly.
 */
package com.pritetor.fairfield;

import static com.pritetor.fairfield.Screens.open;
import static com.pritetor.fairfield.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Device registration and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationPushTest extends WithVendorServer
{
    @Before
    public void forgetRegistrations()
    {
        // The server lives for the whole class, so without this a test could read a form another
        // test caused.
        server.registrations.clear();
    }

    private static Map<String, String> registration()
    {
        // Waits because the registration is sent in the background; only the first form is read.
        waitFor("a registration", () -> !server.registrations.isEmpty());
        return server.registrations.get(0);
    }

    @Test
    public void homeRegistersTheDeviceWithItsStoredToken()
    {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the token is stored before Home starts and reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Token", "stored-token").commit();
        open(HomeActivity.class);
        Map<String, String> form = registration();
        assertEquals("stored-token", form.get("token"));
        // String.valueOf turns a null id into the text null, so this holds whether or not an
        // ANDROID_ID is set.
        assertEquals(String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)), form.get("name"));
        assertEquals(Build.VERSION.RELEASE, form.get("version"));
        assertEquals(Build.MODEL, form.get("os"));
        assertEquals("cuyafalloh", form.get("code"));
    }

    @Test
    public void newTokenIsStoredAndRegistered()
    {
        // Calls onNewToken directly on a Robolectric-built service, as the push host would.
        Robolectric.setupService(FirebaseInstanceIDService.class).onNewToken("new-token");
        assertEquals("new-token", registration().get("token"));
    }

    @Test
    public void eachServiceShowsAMessageAsANotificationOpeningHome()
    {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Class<? extends FirebaseMessagingService> service : List.of(FirebaseInstanceIDService.class, FirebaseNotificationService.class))
        {
            // Clears earlier notifications so get(0) below is the one this service just posted.
            manager.cancelAll();
            Robolectric.setupService(service).onMessageReceived(new RemoteMessage("sender", "Storytime moved to 11"));
            Notification notification = shadowOf(manager).getAllNotifications().get(0);
            assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Storytime moved to 11", notification.extras.getString(Notification.EXTRA_TEXT));
            // Tapping the notification must start HomeActivity.
            assertEquals(HomeActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }
}
