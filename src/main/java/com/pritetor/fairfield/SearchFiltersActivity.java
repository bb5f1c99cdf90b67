/*
 * Collects an advanced catalog search: a query, a material type, an audience and a
 * limit-to-available flag. onCreate inflates the form into the shared main layout, fills both
 * spinners from fixed lists and pre-fills the query from a QUERY extra when one is given.
 * Selecting in either spinner and pressing Done both hide the keyboard. onFilterSearch checks the
 * query, turns the "All" choices into empty strings and starts SearchCatalogActivity with the
 * extras that its onCreate reads. It then finishes this screen.
 */
package com.pritetor.fairfield;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritetor.ctsearchmanager.CTSearchResult;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The class is registered as the item-selected listener of both spinners, so onItemSelected and
 * onNothingSelected handle either one.
 */
public class SearchFiltersActivity extends CTBaseActivity implements AdapterView.OnItemSelectedListener
{
    TextView txtTitle;
    WebView webView;
    Button btnFilter;
    CTSearchResult displayItem;
    JSONArray jsonItems = null;
    Spinner spnrMaterial;
    Spinner spnrAudience;
    EditText txtSearchTerms;
    CheckBox cbLimitAvailable;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As in the other screens, the content view and the inflated form are in place before
        // super.onCreate, and gaTracker is used only after it.
        setContentView(R.layout.activity_main);
        screenName = "Advanced Search";

        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.dialog_searchfilters);
        stub.inflate();

        super.onCreate(savedInstanceState);

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        spnrMaterial = (Spinner)findViewById(R.id.spnrMaterial);
        spnrAudience = (Spinner)findViewById(R.id.spnrAudience);

        txtSearchTerms = (EditText)findViewById(R.id.txtSearchTerms);

        cbLimitAvailable = (CheckBox)findViewById(R.id.cbLimitToAvailable);


        Bundle b = getIntent().getExtras();

        //Set up the spinners
        //Material types
        ArrayList<String> materials = new ArrayList<String>();
        // The first entry is the "all" choice, and onFilterSearch recognises it by the text "All
        // M", so renaming it changes the filter that gets sent.
        materials.add("All Materials");
        materials.add("Large Print");
        materials.add("Paperback");
        materials.add("Other Book");
        materials.add("Book on CD");
        materials.add("MP3 Book");
        materials.add("Playaway");
        materials.add("CD");
        materials.add("DVD");
        materials.add("Blu-ray");

        //Audiences
        ArrayList<String> audiences = new ArrayList<String>();
        // onFilterSearch clears any audience whose text contains "All". No other entry here
        // contains it, so only this first choice means "no audience filter".
        audiences.add("All");
        audiences.add("Adult Fiction");
        audiences.add("Adult Nonfiction");
        audiences.add("Children's Department");
        audiences.add("Young Adult");
        audiences.add("Audiovisual");
        audiences.add("Magazine Room");

        ArrayAdapter<String> spnrMaterialArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, materials);
        spnrMaterialArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrMaterial.setAdapter(spnrMaterialArrayAdapter);
        spnrMaterial.setOnItemSelectedListener(this);

        ArrayAdapter<String> spnrAudienceArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, audiences);
        spnrAudienceArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrAudience.setAdapter(spnrAudienceArrayAdapter);
        spnrAudience.setOnItemSelectedListener(this);

        //If we have a search term passed to this activity, use it
        if(b != null)
        {
            // The QUERY extra comes from SearchCatalogActivity.onFilter and is absent when the
            // catalog box was empty, in which case the default "" leaves the field blank.
            String query = b.getString("QUERY", "");
            txtSearchTerms.setText(query);
        }


        txtSearchTerms.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed, by hiding the keyboard and returning true.
                // Other actions return false so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.e("Done", "Action Done");
                    InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinner changes set the window to keep the soft keyboard hidden and hide it now, so the
        // dropdown is not covered by the keyboard.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
        hideKeyboard(this);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
        hideKeyboard(this);
    }

    /**
     * Bound as a click handler, and the View argument is unused.
     */
    public void onFilterSearch(View v) {
        hideKeyboard(this);

        //Validate the form
        if(txtSearchTerms.getText().toString().length() == 0)
        {
            //No search string
            AlertDialog.Builder errorDlg = new AlertDialog.Builder(this);
            errorDlg.setTitle("No Search Query")
                    .setMessage("You must enter a search query.")
                    .setCancelable(true)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            errorDlg.create().show();
            return;
        }

        //Grab the values from the controls
        String material = spnrMaterial.getSelectedItem().toString();
        // "All Materials" becomes an empty material, which SearchCatalogActivity treats as no
        // material filter, leaving the audience alone as the filter code.
        if(material.contains("All M"))
        {
            material = "";
        }

        String audience = spnrAudience.getSelectedItem().toString();
        // For example, choosing "All" with "DVD" sends MATERIAL "DVD" and AUDIENCE "", so the
        // catalog filters by "DVD" only.
        if(audience.contains("All"))
        {
            audience = "";
        }

        Intent searchCatalog = new Intent(this, SearchCatalogActivity.class);
        // The extra keys must match the ones SearchCatalogActivity.onCreate reads: searchterm,
        // MATERIAL, AUDIENCE and LIMITTOAVAILABLE.
        searchCatalog.putExtra("searchterm", txtSearchTerms.getText().toString());
        searchCatalog.putExtra("MATERIAL", material);
        searchCatalog.putExtra("AUDIENCE", audience);
        searchCatalog.putExtra("LIMITTOAVAILABLE", cbLimitAvailable.isChecked());
        startActivity(searchCatalog);
        // finish removes this form, so Back from the new results goes to the screen below it. If
        // that screen is the catalog that opened these filters, it stays beneath, because the
        // intent sets no flags.
        finish();

    }
}
