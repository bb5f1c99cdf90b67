/*
 * Runs a catalog search screen: the user types terms, onSearch passes them to a CTCatalogServices
 * instance along with the material code from the launching intent, and that instance answers
 * through didReceiveResults, didFailWithError or didFailWithoutResults. A progress dialog is shown
 * at the start of each search, and each of those callbacks cancels it. The result list and the
 * item click handler both read the manager's cached search results, so a row position maps
 * directly to the result at that index. That result is sent as JSON to the item details screen.
 * The material code and the availability flag are read once in onCreate and reused for every
 * search.
 */
package com.pritetor.fairfield;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritetor.ctsearchmanager.CTCatalogServices;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.List;

public class CTSearchCatalogActivity extends CTBaseActivity implements CTCatalogServices.CTCatalogServicesSearchListener
{
    CTCatalogServices catalogServicesManager;
    CTSearchResultsAdapter searchResultsAdapter;

    ListView listView;
    Button btnSearch;
    EditText txtSearchTerms;

    /**
     * Taken from the MATERIAL extra, or empty when the activity was started without extras; it is
     * passed with every query.
     */
    protected String materialCode;

    /**
     * Set from the LIMITTOAVAILABLE extra; when true, each query is prefixed with LIMITAVAIL
     * before it is sent.
     */
    protected boolean limitToAvailable = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The layout is set and the search section is inflated into its stub before super.onCreate
        // runs, so the whole view tree exists when the base class starts.
        setContentView(R.layout.activity_main);

        screenName = "Search the Catalog";

        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_search);
        stub.inflate();

        super.onCreate(savedInstanceState);

        listView = (ListView) findViewById(R.id.listView);
        btnSearch = (Button)findViewById(R.id.btnSearch);
        txtSearchTerms = (EditText)findViewById(R.id.txtSearchTerms);

        // Pressing the keyboard's Done action runs the same search as the button. Returning false
        // leaves the event unconsumed, so default editor handling still happens.
        txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    onSearch(v);

                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                // The position indexes the manager's cached list, the same list the adapter was
                // built on, so row and result stay aligned.
                CTSearchResult arrayItem = catalogServicesManager.getCachedSearchResults().get(position);

                Intent intent = new Intent(getApplicationContext(), CTItemDetailsActivity.class);

                intent.putExtra("ITEM",  new Gson().toJson(arrayItem));
                startActivity(intent);
            }
        });

        Bundle b = getIntent().getExtras();

        if (b != null)
        {
            materialCode = b.getString("MATERIAL");
            Log.d("Material", "The chosen material is " + materialCode);

            // Example: toTitleCase output such as 'Search Tv Shows' becomes 'Search TV Shows'; any
            // 'Tv' substring anywhere in the title is replaced.
            String title = toTitleCase("SEARCH " + materialCode);
            title = title.replace("Tv", "TV");

            lblTopTitle.setText(title);

            limitToAvailable = b.getBoolean("LIMITTOAVAILABLE", false);
        }
        else
            materialCode = "";

        // The manager gets the API version and the current library code before any search is
        // executed.
        catalogServicesManager = new CTCatalogServices(this);
        catalogServicesManager.setAPIVersion(mApiVersion, currentLibrary.code);
        catalogServicesManager.catalogServicesSearchListener = this;

        // The adapter is built here but is attached to the list only when results arrive in
        // didReceiveResults.
        searchResultsAdapter = new CTSearchResultsAdapter(this, R.layout.cell_item, catalogServicesManager.getCachedSearchResults());

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Empty terms stop with an alert and no request. Otherwise the progress dialog is shown before
     * the search starts, because every callback cancels it.
     */
    public void onSearch(View v)
    {
        hideKeyboard(this);

        if (txtSearchTerms.getText().toString().length() == 0)
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle("No Search Terms");

            alertDialogBuilder.setMessage("You must enter search terms.").setCancelable(true).setPositiveButton("Close",new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog,int id)
                {
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            return;
        }

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Searching");
        pDialog.show();

        String query = txtSearchTerms.getText().toString();

        // Example: with the flag set, the terms 'cats' become 'LIMITAVAILcats'; the material code
        // goes in its own argument.
        if (limitToAvailable)
            query = "LIMITAVAIL" + query;

        catalogServicesManager.executeWithSearchQuery(query, materialCode, "");
    }

    @Override
    public void didFailWithError(String error, int errorCode)
    {
        pDialog.cancel();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Error");

        alertDialogBuilder.setMessage("There was an error retrieving results. Please try again later.")
                .setCancelable(true)
                .setPositiveButton("Close",new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int id)
                    {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void didFailWithoutResults()
    {
        pDialog.cancel();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("No Results");

        alertDialogBuilder.setMessage("Your search query returned no results")
                .setCancelable(true)
                .setPositiveButton("Close",new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int id)
                    {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void didReceiveResults(List<CTSearchResult> results)
    {
        pDialog.cancel();
        // Setting the adapter on each delivery attaches it on the first search, and the
        // notifications make the list redraw from the cached results the adapter wraps.
        searchResultsAdapter.notifyDataSetChanged();

        listView.setAdapter(searchResultsAdapter);

        searchResultsAdapter.notifyDataSetChanged();
    }
}
