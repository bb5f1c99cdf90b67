/*
 * Starts searches from the menu screen: onSearch checks the typed text and opens
 * SearchCatalogActivity with it and an empty material, and onDownloadables opens the digital
 * downloads screen. Each handler logs a Firebase "user_interaction" event first.
 */
package com.pritetor.fairfield;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class SearchMenuActivity extends CTSearchMenuActivity
{
    EditText txtSearchTerms;

    public void onSearch(View v)
    {
        // The field is looked up on every tap rather than once at creation.
        txtSearchTerms = (EditText) findViewById(R.id.txtSearchTerms);
        if(txtSearchTerms.getText().length() < 1)
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Invalid Search Terms");
            alert.setMessage("You have not entered any terms to search for.");

            alert.setPositiveButton("Close", null);
            alert.show();
            return;
        }

        Bundle params = new Bundle();
        params.putString("name", "Start Search");
        params.putString("search_type", "Everything");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        Intent searchCatalog = new Intent(this, SearchCatalogActivity.class);
        searchCatalog.putExtra("searchterm", txtSearchTerms.getText().toString());
        // An empty MATERIAL means no material filter, and no AUDIENCE or LIMITTOAVAILABLE extras
        // are sent, so the catalog uses its defaults for both.
        searchCatalog.putExtra("MATERIAL", "");
        startActivity(searchCatalog);
    }

    public void onDownloadables(View v) {
        Bundle params = new Bundle();
        params.putString("name", "Downloadables");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        startActivity(new Intent(this, DigitalDownloadsActivity.class));
    }
}
