/*
 * Collects a barcode and a PIN and asks the account manager to verify and store the account,
 * showing a progress dialog while it waits. onAddAccount registers this activity as
 * itemRequestListener and then calls addAccount. The manager answers on the main thread through
 * itemRequestSuccessful or didFailWithError, each of which closes the dialog. Success finishes the
 * screen, so the account menu reloads and shows the new account on resume.
 */
package com.pritetor.fairfield;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;

/**
 * Adds a patron account: the server checks the barcode and PIN, the account manager stores the
 * account, and the screen closes.
 */
public class CTAccountSetupActivity extends CTBaseActivity implements CTAccountManager.CTAccountRequestListener
{
    EditText txtBarcode;
    EditText txtPin;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_main);

        screenName = "Add Account";

        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_accountsetup);
        stub.inflate();

        super.onCreate(savedInstanceState);

        txtBarcode = (EditText) findViewById(R.id.txtBarcode);
        txtPin = (EditText) findViewById(R.id.txtPin);

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onAddAccount(View view)
    {
        // Both inputs are trimmed, so whitespace alone counts as empty and no request is sent.
        String barcode = txtBarcode.getText().toString().trim();
        String pin = txtPin.getText().toString().trim();
        if (barcode.isEmpty() || pin.isEmpty())
        {
            showAlert("Missing Information", "Please enter both your library card barcode and your PIN.");
            return;
        }

        // pDialog is created only here, so the callbacks below rely on onAddAccount having run
        // first.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Verifying...");
        pDialog.show();

        // Must be set before the answer arrives, because the manager calls this listener without a
        // null check.
        accountManager.itemRequestListener = this;
        accountManager.addAccount(barcode, pin);
    }

    @Override
    public void itemRequestSuccessful(boolean success, String message, CTPatronAccount patron)
    {
        pDialog.cancel();
        // On rejection the server's own message is shown, and the screen stays open for another
        // try.
        if (success)
            finish();
        else
            showAlert("Unable to Add Account", message);
    }

    @Override
    public void didFailWithError(String message, int errorCode)
    {
        pDialog.cancel();
        // The message and error code are ignored, so connection failures and HTTP errors show the
        // same text.
        showAlert("Error", "There was an error verifying the account. Please try again later.");
    }

    private void showAlert(String title, String message)
    {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(true)
                .setPositiveButton("Close", null).create().show();
    }
}
