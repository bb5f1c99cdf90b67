/*
 * Lists catalog items for one material code, taken from the launching intent's "MATERIAL" extra,
 * and opens the details screen when an item is tapped. onCreate wires the list, creates a
 * CTCatalogServices manager set to the base class's API version and current library code,
 * registers this activity as its search listener and starts the search right away. Results come
 * back through didReceiveResults or didFailWithError, and both close the progress dialog that
 * onSearch opened. The adapter and the item click handler both use getCachedSearchResults, so list
 * positions line up with that list's entries.
 */
package com.pritetor.fairfield;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.pritetor.ctsearchmanager.CTCatalogServices;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.List;

public class NewItemSearchActivity extends CTBaseActivity implements CTCatalogServices.CTCatalogServicesSearchListener {

    /**
     * Stays null when the activity is started without any extras; the "" default only covers a
     * missing key in a bundle that exists.
     */
    protected String materialCode;

    Button btnSearch;
    EditText txtSearchTerms;

    // Search Result Adapter
    CTSearchResultsAdapter searchResultsAdapter;
    /**
     * Source of the cached result list that both the adapter and the click handler index into.
     */
    CTCatalogServices catalogServicesManager;
    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set Parent Layout Main
        setContentView(R.layout.activity_main);

        // ADD CUSTOM LAYOUT
        screenName = "New and On Order";
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_search_nobar);
        stub.inflate();

        // CALL SUPER TO CONTINUE LOADING
        super.onCreate(savedInstanceState);

        listView = (ListView) findViewById(R.id.listView);
        btnSearch = (Button) findViewById(R.id.btnSearch);

        // The listener is attached before catalogServicesManager is assigned below. This works
        // because the manager is only dereferenced when a row is tapped.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // position is a row index in the list, and it is used to index the same cached
                // results that back the adapter.
                CTSearchResult result = catalogServicesManager.getCachedSearchResults().get(position);
                // Launch new screen
                Intent i = new Intent(getApplicationContext(), CTItemDetailsActivity.class);
                // The whole result is serialized to JSON with Gson and passed as the "ITEM" string
                // extra for CTItemDetailsActivity.
                String resultJSON = new Gson().toJson(result);
                i.putExtra("ITEM", resultJSON);
                startActivity(i);
            }
        });

        // Set the New Api and Library Code
        catalogServicesManager = new CTCatalogServices(this);
        catalogServicesManager.setAPIVersion(mApiVersion,currentLibrary.code);
        catalogServicesManager.catalogServicesSearchListener = this;
        // The adapter is built on the list from getCachedSearchResults, the same call the click
        // handler uses, so later notifyDataSetChanged calls show what the manager has stored
        // there.
        searchResultsAdapter = new CTSearchResultsAdapter(this, R.layout.cell_item, catalogServicesManager.getCachedSearchResults());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            materialCode = extras.getString("MATERIAL", "");
        }

        // The title shows the raw material code, which is null when no extras were passed.
        lblTopTitle.setText(materialCode);
        // The search runs at once with a null view, which onSearch does not read.
        onSearch(null);

        // Send the Screen Name for Analytics
        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    // Search Filters Menu
    public void onFilter(View view) {
        // The "QUERY" extra is added only when a terms field is bound and holds text; otherwise
        // the filter screen opens with no query.
        Intent i = new Intent(this, SearchFiltersActivity.class);
        // This screen's layout has no terms field, so txtSearchTerms stays unbound here.
        if (txtSearchTerms != null && txtSearchTerms.getText().length() > 0) {
            i.putExtra("QUERY",txtSearchTerms.getText().toString());
        }
        startActivity(i);
    }

    /*
    ##############################################################################
    ##
    ## SEARCH MANAGER
    ##
    ##############################################################################
     */
    public void onSearch(View view){
        // Search Catalog Items for the selected material
        hideKeyboard(this);

        // Show Loading Dialog
        pDialog = new ProgressDialog(this);
        // Each search stores a new ProgressDialog in pDialog, replacing any earlier reference, and
        // both callbacks cancel whichever dialog is current. Only the material code is passed to
        // executeWithSearchQuery; its first and third arguments are empty strings.
        pDialog.setMessage("Searching");
        pDialog.show();

        // Search Catalog by Action if need be
        catalogServicesManager.executeWithSearchQuery("", materialCode, "");
    }

    /**
     * The manager's message and code are not shown to the user, who always sees the same fixed
     * error text.
     */
    @Override
    public void didFailWithError(String message, int code) {
        // Hide Loading Dialog
        pDialog.cancel();

        // Error Dialog Text
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Error")
                .setMessage("There was an error retrieving results. Please try again later.")
                .setCancelable(true)
                .setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alert = builder.create();

        alert.show();
    }

    @Override
    public void didReceiveResults(List<CTSearchResult> results) {
        // Hide Loading Dialog
        pDialog.cancel();

        // Refresh Results
        searchResultsAdapter.notifyDataSetChanged();
        // The adapter is attached on the first result set rather than in onCreate, so the list
        // stays empty until a search returns. Calling notifyDataSetChanged both before and after
        // setAdapter refreshes the list whether or not it was already attached.
        listView.setAdapter(searchResultsAdapter);
        searchResultsAdapter.notifyDataSetChanged();

        // An empty result list still refreshes the adapter above before the "No Results" dialog
        // appears.
        if(results.size() == 0){

            // Error Dialog Text
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("No Results")
                    .setMessage("Your search returned no results.")
                    .setCancelable(true)
                    .setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            AlertDialog alert = builder.create();

            alert.show();
        }
    }
}
