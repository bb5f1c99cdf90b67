/*
 * Location and hours screen with no handlers of its own. onCreate inflates the location-hours
 * layout into the shared main layout's stub, runs the base class setup and reports the "Location &
 * Hours" screen view to Google Analytics.
 */
package com.pritetor.fairfield;

import android.os.Bundle;
import android.view.ViewStub;

import com.google.android.gms.analytics.HitBuilders;

public class LocationHoursLibrary extends CTBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_main);

        // ADD CUSTOM LAYOUT
        screenName = "Location & Hours";
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_locationhours);
        stub.inflate();

        // CALL SUPER TO CONTINUE LOADING
        super.onCreate(savedInstanceState);

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
