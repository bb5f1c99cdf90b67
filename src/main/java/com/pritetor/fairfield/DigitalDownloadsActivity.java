/*
 * Shows a screen of downloadable-content services and opens each one in a custom tab. Every
 * handler does the same three steps for its service: it sends a Google Analytics event in category
 * User Interaction with the service's display name as action, and it logs a Firebase
 * user_interaction event with that name. It then launches the URL that getWebsiteByKey returns for
 * the service's key. The analytics names and the lookup keys are separate strings, and for some
 * services they differ in case or spacing.
 */
package com.pritetor.fairfield;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class DigitalDownloadsActivity extends CTBaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The downloads section is inflated into the shared main layout before super.onCreate, and
        // the screen view is sent after it.
        setContentView(R.layout.activity_main);

        screenName = "Downloadables";

        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_downloads);
        stub.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onKanopy(View v)
    {
        // Both trackers receive the same name, so their reports count the same tap.
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Kanopy").build());

        Bundle analytics = new Bundle();
        analytics.putString("name", "Kanopy");
        mFirebaseAnalytics.logEvent("user_interaction", analytics);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("kanopy")));
    }

    public void onOverdrive(View v)
    {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Overdrive").build());

        Bundle analytics = new Bundle();
        analytics.putString("name", "Overdrive");
        mFirebaseAnalytics.logEvent("user_interaction", analytics);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("overdrive")));
    }

    public void onFreegal(View v)
    {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Freegal").build());

        Bundle analytics = new Bundle();
        analytics.putString("name", "Freegal");
        mFirebaseAnalytics.logEvent("user_interaction", analytics);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("freegal")));
    }

    public void onHoopla(View v)
    {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Hoopla").build());

        Bundle analytics = new Bundle();
        analytics.putString("name", "Hoopla");
        mFirebaseAnalytics.logEvent("user_interaction", analytics);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("hoopla")));
    }

    public void onRBDigital(View v)
    {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("RBDigital").build());

        Bundle analytics = new Bundle();
        analytics.putString("name", "RBDigital");
        mFirebaseAnalytics.logEvent("user_interaction", analytics);

        // The lookup key here is camel-cased while the analytics action keeps its own
        // capitalisation, so the two strings have to be kept in step by hand.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("rbDigital")));
    }

    public void onMangoLanguages(View v)
    {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Mango Languages").build());

        Bundle analytics = new Bundle();
        analytics.putString("name", "Mango Languages");
        mFirebaseAnalytics.logEvent("user_interaction", analytics);

        // Here too the key differs from the analytics name, which contains a space.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("mangoLanguages")));
    }

    public void onBookFlix(View v)
    {
        gaTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("BookFlix").build());

        Bundle analytics = new Bundle();
        analytics.putString("name", "BookFlix");
        mFirebaseAnalytics.logEvent("user_interaction", analytics);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("bookflix")));
    }
}
