/*
 * Library services menu built on the shared main layout. onCreate inflates the library-services
 * layout into the stub before the base class's onCreate, then reports the screen view. Most
 * handlers record the tap in both Google Analytics and Firebase Analytics and then open a web page
 * in the custom tab. The address comes from getWebsiteByKey, except for meeting rooms, which uses
 * a fixed address. onDownloadables instead starts DigitalDownloadsActivity and logs only to
 * Firebase, under the same "Digital Downloads" name that HomeActivity uses.
 */
package com.pritetor.fairfield;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class LibraryServicesActivity extends CTBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_main);

        // ADD CUSTOM LAYOUT
        screenName = "Library Services";
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_libraryservices);
        stub.inflate();

        // CALL SUPER TO CONTINUE LOADING
        super.onCreate(savedInstanceState);

        // Send the Screen Name for Analytics
        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Every link handler here takes the same three steps: a Google Analytics event, a Firebase
     * event with a matching name, then a custom-tab launch. The View argument is not read.
     */
    public void onMuseumPasses(View view){
        // Log Interaction - ANALYTICS
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Museum Passes").build());

        // Log Interaction - FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Museum Passes");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // LINK
        Uri uri = Uri.parse(getWebsiteByKey("museumPasses"));
        customTabsIntent.launchUrl(this, uri);
    }

    public void onMobilePrinting(View view){
        // Log Interaction - ANALYTICS
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Mobile Printing").build());

        // Log Interaction - FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Mobile Printing");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // LINK
        Uri uri = Uri.parse(getWebsiteByKey("mobilePrinting"));
        customTabsIntent.launchUrl(this, uri);
    }

    /**
     * This uses the same labels and website key as HomeActivity.onStudyRooms, so both screens log
     * identical events and open the same page.
     */
    public void onStudyRooms(View view) {
        // Log Interaction - ANALYTICS
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Study Rooms").build());

        // Log Interaction - FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Study Rooms");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // LINK
        Uri uri = Uri.parse(getWebsiteByKey("studyRooms"));
        customTabsIntent.launchUrl(this, uri);
    }

    /**
     * Unlike the other link handlers in this class, the address here is a fixed string rather than
     * a getWebsiteByKey lookup.
     */
    public void onMeetingRooms(View view) {
        // Log Interaction - ANALYTICS
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Meeting Rooms").build());

        // Log Interaction - FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Meeting Rooms");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // LINK
        Uri uri = Uri.parse("https://branch.example/meetingrooms/");
        customTabsIntent.launchUrl(this, uri);
    }

    public void onFax(View view){
        // Log Interaction - ANALYTICS
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Fax").build());

        // Log Interaction - FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Fax");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // LINK
        Uri uri = Uri.parse(getWebsiteByKey("fax"));
        customTabsIntent.launchUrl(this, uri);
    }

    /**
     * The website key is "scan", while the label sent to both analytics services is "Scan
     * Documents".
     */
    public void onScanDocuments(View view){
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Scan Documents").build());

        // Log Interaction - FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Scan Documents");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // LINK
        Uri uri = Uri.parse(getWebsiteByKey("scan"));
        customTabsIntent.launchUrl(this, uri);
    }

    public void onDownloadables(View view){
        // Log Interaction - FIREBASE
        Bundle bundle = new Bundle();
        // The Firebase name is "Digital Downloads", the same one HomeActivity logs, so taps from
        // either screen share a single event name.
        bundle.putString("name", "Digital Downloads");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent i = new Intent(this, DigitalDownloadsActivity.class);
        startActivity(i);
    }
}
