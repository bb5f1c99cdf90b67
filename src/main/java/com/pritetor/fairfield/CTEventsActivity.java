/*
 * Lists events from CTEventManager and opens a detail screen for a tapped row. A search runs once
 * on creation with a term passed in the intent, and again when the user submits the search field.
 * The filter icon opens EventsParametersActivity. Each search shows a progress dialog that the
 * manager's success or failure callback dismisses. Rows and the click handler both index the
 * manager's cached event list by position.
 */
package com.pritetor.fairfield;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritetor.cteventsmanager.CTEvent;
import com.pritetor.cteventsmanager.CTEventManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

public class CTEventsActivity extends CTBaseActivity implements CTEventManager.CTEventsListener {

    EditText txtSearchTerms;
    Button btnSearch;
    ListView listView;

    CTEventManager eventManager;
    CTEventsAdapter eventsAdapter;

    String chosenLibrary = "";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "Events";

        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_events);
        stub.inflate();

        super.onCreate(savedInstanceState);

        listView = (ListView) findViewById(R.id.listView);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        txtSearchTerms = (EditText) findViewById(R.id.txtSearchTerms);
        ImageView imgFilter = (ImageView) findViewById(R.id.imgFilter);
        imgFilter.setVisibility(View.VISIBLE);

        eventManager = new CTEventManager(this);
        eventManager.setAPIVersion(mApiVersion, currentLibrary.code);
        eventManager.eventsListener = this;
        // The adapter wraps the list getCachedEvents returns at this point. It is only attached to
        // the list view once events arrive.
        eventsAdapter = new CTEventsAdapter(this, R.layout.cell_event, eventManager.getCachedEvents());

        txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs the search on the keyboard's Done action. Returning false leaves the event
                // unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onSearch(v);
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the tapped position in getCachedEvents, so rows match events only while
                // the adapter and the manager share that list.
                CTEvent chosenEvent = eventManager.getCachedEvents().get(position);

                Intent i = new Intent(getApplicationContext(), CTEventDetailsActivity.class);
                Gson gson = new Gson();
                i.putExtra("CHOSENEVENT", gson.toJson(chosenEvent));
                startActivity(i);
            }
        });

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // A null extra leaves the field empty, so the first search runs with an empty query.
        txtSearchTerms.setText(getIntent().getStringExtra("searchterm"));
        onSearch(null);
    }

    public void onSearch(View v) {
        hideKeyboard(this);

        // Any extras at all select the filter branch. A launch carrying only searchterm therefore
        // sends empty library, ages and category filters and logs no search analytics. With no
        // extras the map stays empty and the query is logged instead.
        Bundle extras = getIntent().getExtras();
        HashMap<String, String> searchDictionary = new HashMap<>();
        if (extras != null) {
            String location = extras.getString("LOCATION", "");
            String ages = extras.getString("AGES", "");
            String category = extras.getString("CATEGORY", "");

            searchDictionary.put("library", location);
            searchDictionary.put("ages", ages);
            searchDictionary.put("category", category);

        } else {
            Bundle bundle = new Bundle();
            bundle.putString("name", "Event Search");
            bundle.putString("event_query", txtSearchTerms.getText().toString());
            mFirebaseAnalytics.logEvent("event_search", bundle);
        }

        // A new dialog replaces pDialog on each search; the callbacks cancel whichever one is
        // current.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading");
        pDialog.show();

        eventManager.executeWithQuery(txtSearchTerms.getText().toString(), searchDictionary);
    }

    public void onFilter(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Show Event Limit");
        mFirebaseAnalytics.logEvent("user_interaction", bundle);

        Intent i = new Intent(this, EventsParametersActivity.class);
        startActivity(i);
    }

    @Override
    public void didFailWithError(String errorMessage, int identifier) {
        // Closes the progress dialog, then shows a fixed error message; errorMessage and
        // identifier are not displayed.
        pDialog.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error")
                .setMessage("There was an error retrieving events. Please try again later." )
                .setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void didReceiveEvents(List<CTEvent> events) {
        pDialog.cancel();
        // The events argument is not read. The adapter already wraps the cached list, so notifying
        // it and setting it on the list view shows the latest results.
        eventsAdapter.notifyDataSetChanged();
        listView.setAdapter(eventsAdapter);
        eventsAdapter.notifyDataSetChanged();
    }

}
