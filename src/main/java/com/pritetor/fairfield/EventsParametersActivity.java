/*
 * Collects event search terms and filters, then opens the event list with them. Pressing Done in
 * the terms field with no terms shows an alert. Otherwise it calls onAdvancedSearch, which reads
 * the location, age and category spinners and turns their catch-all choices into empty strings. It
 * then logs a Firebase event_search event and starts CTEventsActivity with the terms and filters
 * as extras. This screen finishes itself after starting the search.
 */
package com.pritetor.fairfield;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class EventsParametersActivity extends CTBaseActivity
{
    EditText txtSearchTerms;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The layout is set directly rather than through the shared main layout's stub.
        setContentView(R.layout.layout_events_parameters);

        super.onCreate(savedInstanceState);

        txtSearchTerms = (EditText) findViewById(R.id.txtSearchTerms);

        txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                Log.e("PRESSED", "PRESSED");

                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    // Empty terms stop here. Returning false in both paths leaves the editor event
                    // unconsumed.
                    if (txtSearchTerms.getText().length() < 1) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EventsParametersActivity.this);
                        alertDialogBuilder.setTitle("Invalid Search Terms");
                        alertDialogBuilder.setMessage("You have not entered any terms to search for.");
                        alertDialogBuilder.setPositiveButton("Close", null);
                        alertDialogBuilder.show();

                        return false;
                    }

                    onAdvancedSearch(null);
                }

                return false;
            }
        });
    }

    /**
     * Also reachable with a view argument, which is unused; on that path the terms are not checked
     * for emptiness.
     */
    public void onAdvancedSearch(View v)
    {
        Spinner spnLocation = (Spinner) findViewById(R.id.spn_locations);
        Spinner spnAges = (Spinner) findViewById(R.id.spn_ages);
        Spinner spnCategory = (Spinner) findViewById(R.id.spn_category);

        String location = spnLocation.getSelectedItem().toString();
        String category = spnCategory.getSelectedItem().toString();
        String ages = spnAges.getSelectedItem().toString();

        // Catch-all spinner entries become empty filters. Example: 'All Locations' contains
        // 'Locations', so location becomes ''; a category such as 'All Categories' contains 'All '
        // and is cleared too.
        if (location.contains("Locations"))
            location = "";

        if (ages.contains("All Age"))
            ages = "";

        if (category.contains("All "))
            category = "";

        // Log analytics
        Bundle analytics = new Bundle();
        analytics.putString("name", "Advanced Event Search");
        analytics.putString("event_query", txtSearchTerms.getText().toString());
        analytics.putString("location", location);
        analytics.putString("ages", ages);
        analytics.putString("category", category);
        mFirebaseAnalytics.logEvent("event_search", analytics);

        Intent searchIntent = new Intent(this, CTEventsActivity.class);
        searchIntent.putExtra("searchterm", txtSearchTerms.getText().toString());
        searchIntent.putExtra("LOCATION", location);
        searchIntent.putExtra("AGES", ages);
        searchIntent.putExtra("CATEGORY", category);
        startActivity(searchIntent);
        // Finishing removes this screen, so going back from the results skips it.
        finish();
    }
}
