/*
 * Shows a catalog item passed in as JSON. Its full details are fetched by record id and rendered
 * as HTML in a web view, with a collapsible panel and an action bar below. For digital items the
 * action bar opens content in a custom tab. For physical items it starts a request when at least
 * one account exists, and otherwise offers account setup. A progress dialog is shown before the
 * fetch and dismissed by whichever listener callback arrives.
 */
package com.pritetor.fairfield;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritetor.ctsearchmanager.CTCatalogServices;
import com.pritetor.ctsearchmanager.CTSearchResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;

public class CTItemDetailsActivity extends CTBaseActivity implements CTCatalogServices.CTCatalogServicesItemDetailsListener {
    CTCatalogServices catalogServices;
    CTSearchResult displayItem;

    WebView webView;
    Button btnRequest;
    LinearLayout layoutRequest;
    TextView lblActionTitle;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        screenName = "Item Details";

        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_itemdetails);
        stub.inflate();

        super.onCreate(savedInstanceState);

        webView = (WebView) findViewById(R.id.webView);
        lblActionTitle = (TextView) findViewById(R.id.lblActionTitle);
        layoutRequest = (LinearLayout) findViewById(R.id.layoutRequest);

        Bundle extras = getIntent().getExtras();
        Gson gson = new Gson();
        displayItem = gson.fromJson(extras.getString("ITEM"), CTSearchResult.class);

        // Physical items keep the label text from the layout; only digital items change it.
        if (displayItem.isDigital) {
            lblActionTitle.setText("VIEW DIGITAL CONTENT");
        }

        // The listener is set before the fetch starts, so the result callbacks have a target.
        catalogServices = new CTCatalogServices(this);
        catalogServices.setAPIVersion(mApiVersion, currentLibrary.code);
        catalogServices.catalogServicesItemDetailsListener = this;

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        catalogServices.retrieveItemDetails(displayItem.recordId);

        // The panel starts expanded with the up arrow and the request bar pinned to the parent
        // bottom, the same state as the expanded branch of onTouchItemDetails.
        RelativeLayout layoutCellContent = (RelativeLayout) findViewById(R.id.layoutCellContent);

        ImageView imgArrow = (ImageView) findViewById(R.id.imgArrow);

        imgArrow.setImageResource(R.drawable.cell_arrowup_dark);
        layoutCellContent.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)layoutRequest.getLayoutParams();

        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Passing 0 as the anchor removes the BELOW rule, so bottom alignment alone places the
        // bar.
        lp.addRule(RelativeLayout.BELOW, 0);

        layoutRequest.setLayoutParams(lp);

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onTouchItemDetails(View view) {
        RelativeLayout layoutCellContent = (RelativeLayout) findViewById(R.id.layoutCellContent);
        ImageView imgArrow = (ImageView) findViewById(R.id.imgArrow);

        // A collapsed (GONE) panel is expanded and the bar is pinned to the bottom; a visible
        // panel is collapsed.
        if (layoutCellContent.getVisibility() == View.GONE) {
            imgArrow.setImageResource(R.drawable.cell_arrowup_dark);
            layoutCellContent.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)layoutRequest.getLayoutParams();

            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.BELOW, 0);

            layoutRequest.setLayoutParams(lp);
        } else {
            imgArrow.setImageResource(R.drawable.cell_arrowdown_dark);
            layoutCellContent.setVisibility(View.GONE);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)layoutRequest.getLayoutParams();

            // When collapsed, the request bar is anchored under layoutDetails instead of the bottom.
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            lp.addRule(RelativeLayout.BELOW, R.id.layoutDetails);

            layoutRequest.setLayoutParams(lp);
        }
    }

    public void onRequestItem(View v) {
        if (displayItem.isDigital) {
            gaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("User Interaction")
                    .setAction("View Digital Content")
                    .setLabel(displayItem.recordId)
                    .build());

            Bundle bundle = new Bundle();
            bundle.putString("name", "View Digital Content");
            mFirebaseAnalytics.logEvent("user_interaction", bundle);

            customTabsIntent.launchUrl(this, Uri.parse(displayItem.link));
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("name", "Request Item");
            mFirebaseAnalytics.logEvent("user_interaction", bundle);

            // Requesting needs a stored account. With none, a dialog offers to open
            // CTAccountSetupActivity.
            if (accountManager.numberOfAccounts() > 0) {
                Intent i = new Intent(this, CTRequestItemActivity.class);

                Gson gson = new Gson();
                // The item travels to the request screen as JSON under the same ITEM key this
                // screen reads.
                i.putExtra("ITEM", gson.toJson(displayItem));

                startActivity(i);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("No Accounts Configured")
                        .setMessage("You currently have no accounts configured. Would you like to set one up now?")
                        .setCancelable(true)
                        .setPositiveButton("Configure", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                                startActivity(new Intent(CTItemDetailsActivity.this, CTAccountSetupActivity.class));
                            }
                        })
                        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    public void didFailWithError(String errorMessage, int identifier) {
        // On failure only the progress dialog is closed; the web view stays empty and no message
        // is shown.
        pDialog.cancel();
    }

    @Override
    public void didReceiveItemDetails(String itemDetails) {
        pDialog.cancel();
        // The details arrive as an HTML string and are rendered as UTF-8 text/html.
        webView.loadDataWithBaseURL("", itemDetails, "text/html", "UTF-8", "");
    }
}
