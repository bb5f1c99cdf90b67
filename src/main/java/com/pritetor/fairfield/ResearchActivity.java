/*
 * Shows the library's research and learning links, each a button handler that records the tap and
 * then opens a web resource in a custom tab. Every handler follows the same order: it sends a
 * Google Analytics event, usually also logs a Firebase "user_interaction" event with a display
 * name, then resolves a website key through getWebsiteByKey and launches it. The tracker, Firebase
 * logger, tab intent and key lookup are inherited rather than declared here, so any change to
 * those shared members affects every link.
 */
package com.pritetor.fairfield;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class ResearchActivity extends CTBaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The content view and the research layout in the stub are put in place before
        // super.onCreate runs, so whatever the base class does during its own setup already sees
        // the inflated research screen.
        setContentView(R.layout.activity_main);
        // screenName is set before super.onCreate and reused below as the Analytics screen name
        // for the screen-view hit.
        screenName = "Research and Learn";

        // The stub can be inflated only once, because inflating replaces it in the view tree, so
        // this method must not run its setup twice on the same content view.
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_research);
        stub.inflate();

        super.onCreate(savedInstanceState);

        // The screen view is sent only after super.onCreate, which is the order this class keeps
        // for every use of gaTracker.
        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * The View argument is unused but required so the layout can bind this method as a click
     * handler; the same holds for the other link handlers below.
     */
    public void onLynda(View v) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Lynda.com")
                .build());

        Bundle params = new Bundle();
        params.putString("name", "Lynda");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        // The key passed to getWebsiteByKey must match one the lookup knows, since its result goes
        // straight into Uri.parse and then to the custom tab.
        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("lynda")));
    }

    /**
     * Sends only the Analytics event before opening the link.
     */
    public void onHoonuit(View v) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Hoonuit")
                .build());

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("hoonuit")));
    }

    public void onConsumerReports(View v) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Consumer Reports")
                .build());

        Bundle params = new Bundle();
        params.putString("name", "Consumer Reports");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("consumerReports")));
    }

    public void onTutor(View v) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Tutor.com")
                .build());

        Bundle params = new Bundle();
        params.putString("name", "Tutor");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("tutor")));
    }

    public void onCreativeBug(View v) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("CreativeBug")
                .build());

        Bundle params = new Bundle();
        params.putString("name", "CreativeBug");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("creativeBug")));
    }

    public void onReferenceUSA(View v) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Reference USA")
                .build());

        Bundle params = new Bundle();
        params.putString("name", "ReferenceUSA");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("referenceUSA")));
    }

    public void onValueLine(View v) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("Value Line")
                .build());

        Bundle params = new Bundle();
        params.putString("name", "Value Line");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("valueLine")));
    }

    public void onMoreDatabases(View v) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User Interaction")
                .setAction("More Databases")
                .build());

        Bundle params = new Bundle();
        params.putString("name", "More Databases");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        customTabsIntent.launchUrl(this, Uri.parse(getWebsiteByKey("moreDatabases")));
    }
}
