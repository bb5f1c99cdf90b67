/*
 * Runs catalog searches and shows their results, both from plain text and from the advanced-search
 * screen. onCreate reads optional extras (search term, material, audience, limit-to-available),
 * builds the material filter code and sets the title, and starts a search at once if a term
 * arrived. onSearch validates the text, opens a progress dialog and hands the query to the
 * inherited catalog services manager. That manager answers through didReceiveResults or
 * didFailWithError, and each callback closes the same pDialog that onSearch opened. onFilter opens
 * the advanced-search screen and passes the current text along.
 */
package com.pritetor.fairfield;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.pritetor.ctsearchmanager.CTSearchResult;

import java.util.List;

public class SearchCatalogActivity extends CTSearchCatalogActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle passedData = getIntent().getExtras();

        // Default title, kept when the activity is opened without extras.
        lblTopTitle.setText("SEARCH CATALOG");

        if(passedData != null)
        {
            materialCode = passedData.getString("MATERIAL", "");
            // A material such as "DVD" gives the title "SEARCH DVD", and any value containing
            // "Movies" is replaced with a fixed title.
            lblTopTitle.setText("SEARCH " + materialCode.toUpperCase());

            if(materialCode.contains("Movies"))
            {
                Log.e("CALLED", "C");
                lblTopTitle.setText("Search Movies & TV Shows");
            }
            else
            {
                Log.e("MAT", materialCode);
            }

            // The flag is kept in a field so onSearch can prefix the query later, including for
            // searches the user starts by hand on this screen.
            limitToAvailable = passedData.getBoolean("LIMITTOAVAILABLE", false);

            try
            {
                String searchTerm = passedData.getString("searchterm", "");
                String audience = passedData.getString("AUDIENCE", "");

                // Material and audience are merged into one filter code, because
                // executeWithSearchQuery takes a single material argument. For example, "DVD" and
                // "Adult Fiction" become "DVD|Adult Fiction", an audience alone replaces the empty
                // material, and a material alone is left as it is.
                if(audience.length() > 0 && materialCode.length() > 0)
                {
                    materialCode = materialCode + "|" + audience;
                }
                else
                {
                    if(audience.length() > 0)
                    {
                        materialCode = audience;
                    }
                }

                txtSearchTerms.setText(searchTerm);
                if(searchTerm.length() > 0)
                {
                    // A passed term starts the search straight away, so coming from the menu or
                    // the filters screen shows results with no second tap. A null view is passed,
                    // and onSearch does not read it.
                    onSearch(null);
                }
            }
            catch(Exception e)
            {
            }
        }

        // The filter icon is made visible here, which gives this screen access to onFilter.
        ImageView imgFilter = (ImageView) this.findViewById(R.id.imgFilter);
        imgFilter.setVisibility(View.VISIBLE);

    }

    public void onFilter(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Advanced Search");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent searchFilters = new Intent(this, SearchFiltersActivity.class);
        // An empty box sends no QUERY extra, so the filters screen opens with its search field
        // blank.
        if(txtSearchTerms.getText().length() > 0) {
            searchFilters.putExtra("QUERY", txtSearchTerms.getText().toString());
        }
        startActivity(searchFilters);
    }

    @Override
    public void onSearch(View v)
    {
        // An empty box shows a dialog and returns before the progress dialog is created, so no
        // callback will cancel a dialog that was never shown.
        hideKeyboard(this);

        if(txtSearchTerms.getText().toString().length() == 0)
        {
            //No search string
            AlertDialog.Builder errorDlg = new AlertDialog.Builder(this);
            errorDlg.setTitle("No Search Terms")
                    .setMessage("You must enter search terms.")
                    .setCancelable(true)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            errorDlg.create().show();
            return;
        }

        // A new progress dialog is created for each search and stored in pDialog, which both
        // result callbacks cancel.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Searching");
        pDialog.show();

        String q = txtSearchTerms.getText().toString();
        // The marker is joined to the text with no separator, so with the flag set "dune" is sent
        // as "LIMITAVAILdune".
        if(limitToAvailable)
        {
            //Prepend the query with the Limit to Available designator
            q = "LIMITAVAIL" + q;
        }

        Bundle params = new Bundle();
        params.putString("name", "Search Catalog");
        params.putString("search_type", materialCode);
        // Analytics records the text the user typed, without the limit-to-available prefix.
        params.putString("search_query", txtSearchTerms.getText().toString());
        mFirebaseAnalytics.logEvent("user_interaction", params);

        catalogServicesManager.executeWithSearchQuery(q, materialCode, "");
    }

    @Override
    public void didFailWithError(String errorMsg, int errorCode)
    {
        //Search error
        pDialog.cancel();

        AlertDialog.Builder errorDlg = new AlertDialog.Builder(this);
        errorDlg.setTitle("Error")
                .setMessage("There was an error retrieving results. Please try again later.")
                .setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        errorDlg.create().show();
    }

    @Override
    public void didReceiveResults(List<CTSearchResult> results)
    {
        //Got the results
        pDialog.cancel();

        // The adapter is notified, set on the list and notified again, so the list shows its
        // current data whether or not it was already attached.
        searchResultsAdapter.notifyDataSetChanged();
        listView.setAdapter(searchResultsAdapter);
        searchResultsAdapter.notifyDataSetChanged();

        // An empty result list still refreshes the list and then also tells the user that nothing
        // matched.
        if(results.size() == 0)
        {
            AlertDialog.Builder errorDlg = new AlertDialog.Builder(this);
            errorDlg.setTitle("No Results")
                    .setMessage("Your search returned no results.")
                    .setCancelable(true)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            errorDlg.create().show();
        }
    }
}
