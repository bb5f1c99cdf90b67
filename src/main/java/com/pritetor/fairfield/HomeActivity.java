/*
 * Home screen that fills the shared main layout with the home menu. Each menu tap goes either to
 * another screen or to a web page in a custom tab. onCreate sets the content view and inflates the
 * stub before the base class's onCreate runs, then asks for storage and camera permissions if
 * either is missing and reports the screen view. Every onResume starts a new device registration
 * post, so the server is contacted each time this screen returns to the foreground. Tap handlers
 * log the interaction to Firebase Analytics, and some also to Google Analytics, before navigating.
 */
package com.pritetor.fairfield;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.analytics.HitBuilders;

public class HomeActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_main);

        // ADD CUSTOM LAYOUT
        screenName = "Welcome";
        // screenName is set before super.onCreate runs and is reused below as the Analytics screen
        // name.
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_home);
        // inflate() replaces the ViewStub in the view tree with layout_home; a stub can only be
        // inflated once.
        stub.inflate();

        // CALL SUPER TO CONTINUE LOADING
        super.onCreate(savedInstanceState);

        // The request is made when at least one of the two permissions is not granted, using
        // request code 1.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }

        // Send the Screen Name for Analytics
        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onResume(){
        // After the base class resumes, a registration post starts on every resume, not only after
        // a token refresh.
        super.onResume();

        // Send Token to the Server
        FirebaseServerUtilities.sendRegistrationToServer(this,"","");
    }

    @Override
    public void onAccount(View view){
        // Log Interaction - FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Account");
        // Each Firebase log here is one "user_interaction" event whose "name" parameter identifies
        // the tapped item.
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent i = new Intent(this, AccountMenuActivity.class);
        startActivity(i);
    }

    public void onLibraryInformation(View view){
        // Log Interaction - FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Library Information");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent i = new Intent(this, LibraryInformationActivity.class);
        startActivity(i);
    }

    /**
     * This handler sends a Google Analytics event as well as the Firebase event. It then opens the
     * address that getWebsiteByKey returns for "studyRooms".
     */
    public void onStudyRooms(View view) {
        // Log Interaction - ANALYTICS
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Study Rooms").build());

        // Log Interaction - FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Study Rooms");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Uri uri = Uri.parse(getWebsiteByKey("studyRooms"));
        customTabsIntent.launchUrl(this, uri);
    }

    public void onEvents(View view){
        // Log Interaction - FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Events");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent i = new Intent(this, CTEventsActivity.class);
        startActivity(i);

    }

    @Override
    public void onSearchCatalog(View view){
        // Log Interaction - FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Search the Catalog");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent i = new Intent(this, SearchMenuActivity.class);
        startActivity(i);
    }

    public void onDigitalDownloads(View view){
        // Log Interaction - FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Digital Downloads");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent i = new Intent(this, DigitalDownloadsActivity.class);
        startActivity(i);
    }

    public void onResearch(View view){
        // Log Interaction - FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Research");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent i = new Intent(this, ResearchActivity.class);
        startActivity(i);
    }

    public void onLibraryServices(View view){
        // Log Interaction - FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Library Services");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent i = new Intent(this, LibraryServicesActivity.class);
        startActivity(i);
    }

    public void onSummerReading(View view){
        // Log Interaction - ANALYTICS
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Summer Reading").build());

        // Log Interaction - FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Summer Reading");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Uri uri = Uri.parse(getWebsiteByKey("summerReading"));
        customTabsIntent.launchUrl(this, uri);
    }

    /**
     * This handler logs only to Google Analytics and opens a fixed address rather than one looked
     * up with getWebsiteByKey.
     */
    public void onOneBook(View view){
        // Log Interaction - ANALYTICS
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("One Book, One Town").build());

        Uri uri = Uri.parse("https://branch.example/OBOT/");
        customTabsIntent.launchUrl(HomeActivity.this, uri);
    }

    /**
     * This is an instance field initialised during construction, so it is already filled when
     * onCreate passes it to hasPermissions.
     */
    String PERMISSIONS[] = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Returns false at the first permission that is not granted, and true otherwise. A null
     * context, a null array or an empty list also returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
