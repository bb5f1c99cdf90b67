/*
 * Shows the search menu and starts searches from it. Each button handler logs a Firebase
 * user_interaction event and opens a search screen, passing the clicked view's tag as the MATERIAL
 * extra. onStartSearch opens the catalog search, and onNewItems opens the new-item search.
 */
package com.pritetor.fairfield;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class CTSearchMenuActivity extends CTBaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The menu section is inflated into the shared main layout before super.onCreate.
        setContentView(R.layout.activity_main);

        screenName = "Search the Catalog";

        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_searchmenu);
        stub.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onStartSearch(View v)
    {
        String material = "";

        // A view with no tag makes getTag() return null, so toString() throws; the catch keeps
        // material empty, and the search still starts with that empty value.
        try
        {
            material = v.getTag().toString();
        }
        catch (NullPointerException exception)
        {
            // Do nothing.
        }

        // Start searching after analytics
        Bundle analytics = new Bundle();
        analytics.putString("name", "Start Search");
        analytics.putString("search_type", material);
        mFirebaseAnalytics.logEvent("user_interaction", analytics);

        Intent intent = new Intent(this, CTSearchCatalogActivity.class);
        intent.putExtra("MATERIAL", material);
        startActivity(intent);
    }

    public void onNewItems(View v)
    {
        Bundle analytics = new Bundle();
        analytics.putString("name", "New and On Order");
        mFirebaseAnalytics.logEvent("user_interaction", analytics);

        Intent intent = new Intent(this, NewItemSearchActivity.class);
        intent.putExtra("MATERIAL", v.getTag().toString());
        startActivity(intent);
    }
}
