/*
 * Sends a request for one search result, decoded from the "ITEM" extra, for an account, pickup
 * location and volume chosen from three spinners. onCreate fills the account spinner from the
 * stored accounts, the pickup spinner from the keys of the config's "pickupLocations" object, and
 * the volume spinner from the item's volume labels. onRequestItem maps the selected positions back
 * to an account, a location code and a volume id and calls requestItem with this activity as
 * listener. itemRequestSuccessful or didFailWithError then cancel the progress dialog and report
 * the result.
 */
package com.pritetor.fairfield;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CTRequestItemActivity extends CTBaseActivity implements CTAccountManager.CTAccountRequestListener {

    CTSearchResult displayItem;

    Spinner spnrAccounts;
    Spinner spnrLocation;
    Spinner spnrVolumes;

    Button btnRequest;

    TextView txtTitle;

    WebView webView;
    /**
     * Kept parallel to the pickup spinner's labels: the label at index i has its code at index i.
     */
    ArrayList<String> pickupLocationCodes = new ArrayList<>();

    SharedPreferences preferences;

    JSONArray jsonItems = null;

    //---------------------------------------------------------------------------------------
    // Create the layout
    //---------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        // The request layout is inflated into the stub before super.onCreate and before the
        // spinner lookups below.
        setContentView(R.layout.activity_main);
        screenName = "REQUEST ITEM";

        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.dialog_requestitem);
        stub.inflate();

        super.onCreate(_savedInstanceState);

        spnrAccounts = (Spinner) findViewById(R.id.accountSpinner);
        spnrLocation = (Spinner) findViewById(R.id.pickupSpinner);
        spnrVolumes = (Spinner) findViewById(R.id.volumeSpinner);

        Bundle extras = getIntent().getExtras();
        displayItem = new Gson().fromJson(extras.getString("ITEM"), CTSearchResult.class);

        // Spinner rows come from the item's volume labels, in the order getVolumeLabels returns
        // them; onRequestItem maps the selected position back through getVolumeId.
        ArrayAdapter<String> volumeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, displayItem.getVolumeLabels());
        volumeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrVolumes.setAdapter(volumeAdapter);

        ArrayList<String> accountNames = new ArrayList<>();
        ArrayList<String> pickupLocationLabels = new ArrayList<>();

        // Names are listed in the order getAllStoredAccounts returns them; onRequestItem calls it
        // again and indexes the result with the spinner position, so both calls must return the
        // accounts in the same order.
        for (CTPatronAccount account : accountManager.getAllStoredAccounts())
            accountNames.add(account.name);

        try {
            // Each key of pickupLocations becomes a label and its value the code; for {"Main":
            // "M"} the spinner shows "Main" and "M" is stored at the same index. If the lookup
            // throws, the exception is printed and the lists keep what was added so far.
            for(int i=0; i<configLibraryInformation.getJSONObject("pickupLocations").names().length(); i++) {
                pickupLocationLabels.add(configLibraryInformation.getJSONObject("pickupLocations").names().getString(i));
                pickupLocationCodes.add(configLibraryInformation.getJSONObject("pickupLocations").getString(pickupLocationLabels.get(i)));
            }
        }
        catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        ArrayAdapter<String> accountAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, accountNames);
        accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrAccounts.setAdapter(accountAdapter);

        ArrayAdapter<String> pickupLocationAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, pickupLocationLabels);
        pickupLocationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrLocation.setAdapter(pickupLocationAdapter);

        gaTracker.setScreenName("Request item");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onRequestItem(View _v) {
        gaTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Button Press")
                .setAction("Request item")
                .build());

        pDialog = new ProgressDialog(CTRequestItemActivity.this);
        pDialog.setMessage("Requesting");
        pDialog.show();

        // The selected spinner position indexes the parallel code list built in onCreate.
        String pickupLocationCode = pickupLocationCodes.get(spnrLocation.getSelectedItemPosition());

        String volumeId = "";
        // A volume id is sent only when the item has more than one volume label; otherwise
        // volumeId stays empty.
        if (displayItem.getVolumeLabels().size() > 1)
            volumeId = displayItem.getVolumeId(spnrVolumes.getSelectedItemPosition());

        Bundle params = new Bundle();
        params.putString("name", "Request Item");
        params.putString("item_id", displayItem.recordId);
        params.putString("pickup_location", pickupLocationCode);
        params.putString("volume_id", volumeId);
        mFirebaseAnalytics.logEvent("user_interaction", params);

        // The account is taken by position from a fresh getAllStoredAccounts call, matching the
        // order used to fill the spinner.
        CTPatronAccount account = accountManager.getAllStoredAccounts().get(spnrAccounts.getSelectedItemPosition());

        // Set before the request so the result arrives in this activity's callbacks.
        accountManager.itemRequestListener = this;
        accountManager.requestItem(displayItem.recordId, account, pickupLocationCode, volumeId);
    }

    @Override
    public void didFailWithError(final String message, int errorCode) {
        // Unlike a failed result, an error shows the manager's message as is and keeps the
        // activity open.
        pDialog.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(CTRequestItemActivity.this);
        builder.setTitle("Error Requesting Item").setMessage(message).setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void itemRequestSuccessful(final boolean _success, String message, CTPatronAccount patron) {
        pDialog.cancel();

        // _success only chooses the title; message is shown in either case.
        String title = _success ? "Request Successful" : "Unable to Request";

        AlertDialog.Builder builder = new AlertDialog.Builder(CTRequestItemActivity.this);
        builder.setTitle(title).setMessage(message).setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // The activity finishes only after a successful request, so after a
                        // failure the user can change their choices and try again.
                        if (_success)
                            finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
