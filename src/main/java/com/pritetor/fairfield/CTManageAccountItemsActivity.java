/*
 * Shows one part of a patron's library account (checkouts, holds, bills or reading history),
 * chosen by the "RequestType" intent extra, and lets the user act on rows they select. onCreate
 * picks the backing list and adapter for that part, registers the activity as the account
 * manager's items listener and starts the fetch. The matching did-receive callback then fills the
 * list and sets up the manage button. Row taps toggle positions in selectedPositions, which
 * onManageSelectedItems turns into record ids for a renew, cancel, freeze or unfreeze request.
 * itemActionSuccessful reports the result and, on success, clears the selection and fetches the
 * same part again.
 */
package com.pritetor.fairfield;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTBillItem;
import com.pritetor.ctaccountsmanager.CTCheckoutItem;
import com.pritetor.ctaccountsmanager.CTHoldItem;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CTManageAccountItemsActivity extends CTBaseActivity implements CTAccountManager.CTAccountItemsListener {

    /**
     * Read from the intent as a serializable extra. onCreate and the reload after an action treat
     * any value not matched earlier, a missing extra included, as HOLDS.
     */
    public enum ManageAccountType {
        CHECKOUTS,
        HOLDS,
        BILLS,
        READING_HISTORY
    }

    ManageAccountType requestType;
    CTPatronAccount chosenPatron;

    /**
     * The three lists are typed Object so one adapter class can back whichever is shown. Reading
     * history reuses patronCheckouts, since its items are CTCheckoutItem too.
     */
    List<Object> patronCheckouts;
    List<Object> patronHolds;
    List<Object> patronBills;

    /**
     * Holds list positions, not record ids, so each entry is only meaningful against the current
     * contents of the backing list; it is cleared after a successful action, before the list is
     * refetched.
     */
    ArrayList<Integer> selectedPositions = null;

    CTAccountItemsAdapter itemsAdapter;

    ListView listView;
    TextView lblFines;
    Button btnManage;

    //---------------------------------------------------------------------------------------
    // Create the layout
    //---------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle _savedInstanceState) {
        requestType = (ManageAccountType) getIntent().getSerializableExtra("RequestType");
        // The chosen patron arrives as JSON under "CHOSENACCOUNT" and is decoded with Gson; this
        // same object is passed to every account manager call.
        chosenPatron = new Gson().fromJson(getIntent().getStringExtra("CHOSENACCOUNT"), CTPatronAccount.class);

        patronCheckouts = new ArrayList<>();
        patronHolds = new ArrayList<>();
        patronBills = new ArrayList<>();
        selectedPositions = new ArrayList<>();

        // Each adapter wraps the very list instance that the matching callback later clears and
        // refills, so notifyDataSetChanged sees the new rows without building a new adapter.
        if (requestType == ManageAccountType.CHECKOUTS) {
            screenName = "Checkouts";
            itemsAdapter = new CTAccountItemsAdapter(this, R.layout.cell_checkout, patronCheckouts);
        }
        else if (requestType == ManageAccountType.BILLS) {
            screenName = "Fines";
            itemsAdapter = new CTAccountItemsAdapter(this, R.layout.cell_bills, patronBills);
        }
        else if (requestType == ManageAccountType.READING_HISTORY) {
            screenName = "Reading History";
            itemsAdapter = new CTAccountItemsAdapter(this, R.layout.cell_checkout, patronCheckouts);
        }
        else {
            screenName = "Holds";
            itemsAdapter = new CTAccountItemsAdapter(this, R.layout.cell_hold, patronHolds);
        }

        // The screen's layout is inflated into the shared activity_main stub before super.onCreate
        // and before the findViewById lookups below run.
        setContentView(R.layout.activity_main);
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_manageaccountitems);
        stub.inflate();

        super.onCreate(_savedInstanceState);

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        listView = (ListView) findViewById(R.id.listView);
        btnManage = (Button) findViewById(R.id.btnManage);
        lblFines = (TextView) findViewById(R.id.lblFines);

        // Shown before the fetch and cancelled by whichever of the did-receive callbacks or
        // didFailWithError answers it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        // Set before the fetch starts so the result is delivered to this activity's callbacks.
        accountManager.accountItemsListener = this;

        if (requestType == ManageAccountType.CHECKOUTS)
            accountManager.getCheckouts(chosenPatron);
        else if (requestType == ManageAccountType.BILLS)
            accountManager.getBills(chosenPatron);
        else if (requestType == ManageAccountType.READING_HISTORY)
            accountManager.getReadingHistory(chosenPatron);
        else
            accountManager.getHolds(chosenPatron);

        // Each tap toggles the position in selectedPositions and shades the tapped row grey when
        // it is selected or white when it is not.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
                if (selectedPositions.contains(position)) {
                    // Integer.valueOf makes this remove the value, not the index: with
                    // selectedPositions [5], remove(5) would look for index 5 and throw, while
                    // remove(Integer.valueOf(5)) leaves an empty list.
                    selectedPositions.remove(Integer.valueOf(position));
                    mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
                else {
                    selectedPositions.add(position);
                    mainLayout.setBackgroundColor(Color.parseColor("#CCCCCC"));
                }
            }
        });
    }

    /**
     * Click handler for the manage button. BILLS is checked first, so paying fines needs no
     * selection; the empty-selection check comes next, so the renew and hold branches never send
     * an empty id list.
     */
    public void onManageSelectedItems(View _v) {
        Bundle params = new Bundle();
        params.putString("name", "Manage Selected Items");
        mFirebaseAnalytics.logEvent("user_interaction", params);

        if (requestType == ManageAccountType.BILLS) {
            gaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("User Interaction")
                    .setAction("Pay Fines")
                    .build());

            params.putString("name", "Pay Fines");
            mFirebaseAnalytics.logEvent("user_interaction", params);

            // Fines are paid on the library's web account page, opened in a custom tab, instead of
            // through the account manager, so no progress dialog or callback follows.
            customTabsIntent.launchUrl(this, Uri.parse("https://library.example/client/en_US/default/search/patronlogin/http:$002f$002flibrary.example$002fclient$002fen_US$002fdefault$002fsearch$002faccount$003f"));
        }
        else if (selectedPositions.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CTManageAccountItemsActivity.this);
            builder.setTitle("No Items Selected").setMessage("You must select items from the list first.")
                    .setCancelable(true)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
        else if (requestType == ManageAccountType.CHECKOUTS) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CTManageAccountItemsActivity.this);
            builder.setTitle("Renew Item(s)").setCancelable(true).setPositiveButton("Renew", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                    pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                    pDialog.setMessage("Renewing...");
                    pDialog.show();

                    Bundle params = new Bundle();
                    params.putString("name", "Renew Item");
                    mFirebaseAnalytics.logEvent("user_interaction", params);

                    // Each selected position indexes patronCheckouts, and ids are added in tap
                    // order; for selections [2, 0] the ids of rows 2 and 0 are sent in that order.
                    ArrayList<String> selectedRecordIds = new ArrayList<>();
                    for (int x : selectedPositions)
                        selectedRecordIds.add(((CTCheckoutItem)patronCheckouts.get(x)).recordId);
                    // The listener is set again before each manageItems call so the result arrives
                    // in itemActionSuccessful here.
                    accountManager.accountItemsListener = CTManageAccountItemsActivity.this;
                    accountManager.manageItems(selectedRecordIds, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionRenew);
                }
            }).setNegativeButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        else if (requestType == ManageAccountType.HOLDS) {
            // All three hold actions collect ids the same way and differ only in progress text,
            // analytics name and the action constant passed to manageItems.
            ArrayList<String> holdActions = new ArrayList<>();
            holdActions.add("Cancel Holds");
            holdActions.add("Freeze Holds");
            holdActions.add("Unfreeze Holds");

            AlertDialog.Builder builder = new AlertDialog.Builder(CTManageAccountItemsActivity.this);
            // The value of which is the index into holdActions: 0 cancel, 1 freeze, 2 unfreeze.
            // Reordering holdActions changes which action runs.
            builder.setTitle("Manage Items").setCancelable(true).setItems(holdActions.toArray(new CharSequence[holdActions.size()]), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                    ArrayList<String> selectedRecordIds = new ArrayList<>();
                    // A fresh Bundle per choice, so the analytics name logged for the hold action
                    // is separate from the one logged when the button was pressed.
                    Bundle params = new Bundle();

                    if (which == 0) {
                        pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                        pDialog.setMessage("Cancelling...");
                        pDialog.show();

                        params.putString("name", "Cancel Item");
                        mFirebaseAnalytics.logEvent("user_interaction", params);

                        for (int x : selectedPositions)
                            selectedRecordIds.add(((CTHoldItem)patronHolds.get(x)).recordId);
                        accountManager.accountItemsListener = CTManageAccountItemsActivity.this;
                        accountManager.manageItems(selectedRecordIds, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionCancel);
                    }
                    else if (which == 1) {
                        pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                        pDialog.setMessage("Freezing...");
                        pDialog.show();

                        params.putString("name", "Freeze Item");
                        mFirebaseAnalytics.logEvent("user_interaction", params);

                        for (int x : selectedPositions)
                            selectedRecordIds.add(((CTHoldItem)patronHolds.get(x)).recordId);
                        accountManager.accountItemsListener = CTManageAccountItemsActivity.this;
                        accountManager.manageItems(selectedRecordIds, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionFreeze);
                    }
                    else if (which == 2) {
                        pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                        pDialog.setMessage("Unfreezing...");
                        pDialog.show();

                        params.putString("name", "Unfreeze Item");
                        mFirebaseAnalytics.logEvent("user_interaction", params);

                        for (int x : selectedPositions)
                            selectedRecordIds.add(((CTHoldItem)patronHolds.get(x)).recordId);
                        accountManager.accountItemsListener = CTManageAccountItemsActivity.this;
                        accountManager.manageItems(selectedRecordIds, chosenPatron, CTAccountManager.AccountItemAction.kAccountItemActionUnfreeze);
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void didReceiveCheckouts(List<CTCheckoutItem> _items, CTPatronAccount patron) {
        // The same list object is cleared and refilled, keeping the adapter's reference valid; the
        // adapter is attached here, not in onCreate, so the list stays empty until the first
        // result.
        pDialog.cancel();

        patronCheckouts.clear();
        patronCheckouts.addAll(_items);
        itemsAdapter.notifyDataSetChanged();
        listView.setAdapter(itemsAdapter);
        itemsAdapter.notifyDataSetChanged();

        // totalFines is formatted to two decimals, for example 3.5 becomes "Fines: $3.50".
        lblFines.setText("Fines: $" + String.format("%.2f", patron.totalFines));
        lblFines.setVisibility(View.VISIBLE);

        // The renew button appears only when there is at least one checkout to renew; with none
        // its visibility is left unchanged.
        if (patronCheckouts.size() > 0) {
            btnManage.setText("RENEW SELECTED");
            btnManage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void didReceiveBills(List<CTBillItem> _items, CTPatronAccount patron) {
        pDialog.cancel();

        patronBills.clear();
        patronBills.addAll(_items);
        itemsAdapter.notifyDataSetChanged();
        listView.setAdapter(itemsAdapter);
        itemsAdapter.notifyDataSetChanged();

        lblFines.setText("Total Bills: $" + String.format("%.2f", patron.totalFines));
        lblFines.setVisibility(View.VISIBLE);

        // Shown whatever the bill count, since paying fines opens the web page and needs no
        // selected rows.
        btnManage.setText("PAY FINES");
        btnManage.setVisibility(View.VISIBLE);
    }

    @Override
    public void didReceiveReadingHistory(List<CTCheckoutItem> _items, CTPatronAccount patron) {
        pDialog.cancel();

        patronCheckouts.clear();
        patronCheckouts.addAll(_items);
        itemsAdapter.notifyDataSetChanged();
        listView.setAdapter(itemsAdapter);
        itemsAdapter.notifyDataSetChanged();

        lblFines.setText("Fines: $" + String.format("%.2f", patron.totalFines));
        lblFines.setVisibility(View.VISIBLE);

        // Reading history has no action, so the button is hidden when items exist; with an empty
        // list its visibility is left unchanged.
        if (patronCheckouts.size() > 0)
            btnManage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void didReceiveHolds(List<CTHoldItem> _holds, CTPatronAccount patron) {
        pDialog.cancel();

        patronHolds.clear();
        patronHolds.addAll(_holds);
        itemsAdapter.notifyDataSetChanged();
        listView.setAdapter(itemsAdapter);
        itemsAdapter.notifyDataSetChanged();

        lblFines.setText("Fines: $" + String.format("%.2f", patron.totalFines));
        lblFines.setVisibility(View.VISIBLE);

        // The button's text is not changed here, and it is shown only when at least one hold
        // exists.
        if (patronHolds.size() > 0)
            btnManage.setVisibility(View.VISIBLE);
    }

    @Override
    public void itemActionSuccessful(final boolean _success, String message, CTAccountManager.AccountItemAction action) {
        pDialog.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(CTManageAccountItemsActivity.this);
        String title = "Manage Account";
        if (_success && requestType == ManageAccountType.CHECKOUTS)
            title = "Renewed";
        builder.setTitle(title).setMessage(message).setCancelable(true).setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                if (_success) {
                    selectedPositions.clear();

                    pDialog = new ProgressDialog(CTManageAccountItemsActivity.this);
                    pDialog.setMessage("Loading...");
                    pDialog.show();

                    if (requestType == ManageAccountType.CHECKOUTS)
                        accountManager.getCheckouts(chosenPatron);
                    else if (requestType == ManageAccountType.BILLS) {
                        Log.e("BILLS", "BILLS");
                        accountManager.getBills(chosenPatron);
                    }
                    else if (requestType == ManageAccountType.READING_HISTORY) {
                        Log.e("READING", "READING");
                        accountManager.getReadingHistory(chosenPatron);
                    }
                    else
                        accountManager.getHolds(chosenPatron);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void didFailWithError(String message, int errorCode) {
        pDialog.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(CTManageAccountItemsActivity.this);
        builder.setTitle("Error").setMessage("There was an error retrieving account details. Please try again later.").setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
