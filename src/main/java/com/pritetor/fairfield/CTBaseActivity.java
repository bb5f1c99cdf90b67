package com.pritetor.fairfield;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pritetor.ctaccountsmanager.CTAccountManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of every screen. Subclasses set their content view (usually activity_main with their own
 * layout in the includeLayout stub) and screenName, then call super.onCreate, which titles the
 * frame, loads the library configuration and sets up analytics, custom tabs and accounts.
 */
public class CTBaseActivity extends Activity
{
    protected String screenName;
    protected TextView lblTopTitle;

    protected Tracker gaTracker;
    protected FirebaseAnalytics mFirebaseAnalytics;
    protected CustomTabsIntent customTabsIntent;
    protected CTAccountManager accountManager;
    protected ProgressDialog pDialog;

    protected String mApiVersion = "v1";
    protected CTLibrary currentLibrary;
    protected JSONObject configLibraryInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Screens without the shared frame (EventsParametersActivity, ConnectActivity) have no title.
        lblTopTitle = (TextView) findViewById(R.id.lblTopTitle);
        if (lblTopTitle != null)
            lblTopTitle.setText(screenName);

        try
        {
            configLibraryInformation = new JSONObject(readRawResource(R.raw.library_config));
            currentLibrary = new CTLibrary(configLibraryInformation);
        }
        catch (IOException | JSONException e)
        {
            throw new IllegalStateException("Unreadable library configuration", e);
        }

        gaTracker = GoogleAnalytics.getInstance(this).newTracker(currentLibrary.code);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        customTabsIntent = new CustomTabsIntent.Builder().build();
        accountManager = new CTAccountManager(this);
        accountManager.setAPIVersion(mApiVersion, currentLibrary.code);
    }

    private String readRawResource(int id) throws IOException
    {
        try (InputStream in = getResources().openRawResource(id))
        {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /**
     * The address stored under key in the configuration's customWebsites, or "" when it has none.
     */
    public String getWebsiteByKey(String key)
    {
        return currentLibrary.customWebsites.optString(key, "");
    }

    public void onSearchCatalog(View view)
    {
        startActivity(new Intent(this, SearchMenuActivity.class));
    }

    public void onAccount(View view)
    {
        startActivity(new Intent(this, AccountMenuActivity.class));
    }

    public void onLocationHours(View view)
    {
        startActivity(new Intent(this, LocationHoursLibrary.class));
    }

    public void hideKeyboard(Activity activity)
    {
        View view = activity.getCurrentFocus();
        if (view == null)
            view = new View(activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public int densityPixelsToPixels(int dp)
    {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Upper-cases the first letter of each space-separated word and lower-cases the rest:
     * "SEARCH LARGE PRINT" gives "Search Large Print".
     */
    public String toTitleCase(String text)
    {
        StringBuilder titleCase = new StringBuilder(text.length());
        boolean nextTitleCase = true;
        for (char c : text.toCharArray())
        {
            titleCase.append(nextTitleCase ? Character.toUpperCase(c) : Character.toLowerCase(c));
            nextTitleCase = Character.isSpaceChar(c);
        }
        return titleCase.toString();
    }
}
