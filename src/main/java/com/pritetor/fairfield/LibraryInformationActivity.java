/*
 * Library information screen. onCreate fills the shared main layout's stub with the
 * library-information layout, lets the base class finish setup and reports the screen view to
 * Google Analytics. Each tap handler sends a Google Analytics event and a Firebase
 * "user_interaction" event with the same label, then opens a page in the custom tab. The hours and
 * e-newsletter pages come from getWebsiteByKey, while the three social-media pages use fixed
 * addresses.
 */
package com.pritetor.fairfield;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class LibraryInformationActivity extends CTBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_main);

        // ADD CUSTOM LAYOUT
        screenName = "Library Information";
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_libraryinformation);
        // As on the other screens built on activity_main, the stub is inflated before
        // super.onCreate runs.
        stub.inflate();

        // CALL SUPER TO CONTINUE LOADING
        super.onCreate(savedInstanceState);

        // Send the Screen Name for Analytics
        gaTracker.setScreenName(screenName);
        // screenName was assigned before super.onCreate, so the tracker reports "Library
        // Information".
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Both analytics calls carry the label "Hours", and the page address is looked up with the key
     * "hours".
     */
    public void onHours(View view){
        // Log Interaction - ANALYTICS
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Hours").build());

        // Log Interaction - FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Hours");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Uri uri = Uri.parse(getWebsiteByKey("hours"));
        customTabsIntent.launchUrl(this, uri);
    }

    /**
     * The address comes from the key "eNewsletter", which is spelled differently from the
     * "E-Newsletter" analytics label.
     */
    public void onENewsletter(View view){
        // Log Interaction - ANALYTICS
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("E-Newsletter").build());

        // Log Interaction - FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "E-Newsletter");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Uri uri = Uri.parse(getWebsiteByKey("eNewsletter"));
        customTabsIntent.launchUrl(this, uri);
    }

    public void onFacebook(View view) {
        // Log Interaction - ANALYTICS
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Facebook").build());

        // Log Interaction - FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Facebook");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        // The social-media links are fixed strings in this class rather than getWebsiteByKey
        // lookups, so changing them means editing this code.
        Uri uri = Uri.parse("https://www.facebook.com/SampleTownBranch?fref=ts");
        customTabsIntent.launchUrl(this, uri);
    }

    public void onTwitter(View view) {
        // Log Interaction - ANALYTICS
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Twitter").build());

        // Log Interaction - FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Twitter");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Uri uri = Uri.parse("https://twitter.com/SampleTownBranch");
        customTabsIntent.launchUrl(this, uri);
    }

    public void onInstagram(View view) {
        // Log Interaction - ANALYTICS
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Instagram").build());

        // Log Interaction - FIREBASE
        Bundle bundle = new Bundle();
        bundle.putString("name", "Instagram");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Uri uri = Uri.parse("https://www.instagram.com/sampletownbranch/");
        customTabsIntent.launchUrl(this, uri);
    }
}
