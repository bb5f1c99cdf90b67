/*
 * Shows the stored patron accounts by name and opens screens for the chosen one. onResume reloads
 * the accounts from the account manager and rebuilds the list, keeping accounts and the rows in
 * the same order, so a tapped position maps to its account. Choosing an account shows a dialog,
 * and the chosen entry picks the next activity, which receives the account as Gson JSON under
 * "CHOSENACCOUNT". onAddAccount and onCardSignUp open the setup and sign-up screens.
 */
package com.pritetor.fairfield;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.pritetor.ctaccountsmanager.CTPatronAccount;

import java.util.ArrayList;

/**
 * The stored patron accounts. Tapping one offers its checkouts, holds, fines, reading history and
 * digital card; the buttons add an account or open the library card sign-up form.
 */
public class AccountMenuActivity extends CTBaseActivity
{
    ListView listView;
    ArrayList<CTPatronAccount> accounts;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_main);

        screenName = "My Account";

        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_accountmenu);
        stub.inflate();

        super.onCreate(savedInstanceState);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes accounts directly, because the adapter's names are built from
                // that list, in its order, on each resume.
                onChooseAccount(accounts.get(position));
            }
        });

        gaTracker.setScreenName(screenName);
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /** Refreshed on every resume, so an account added in the setup screen shows on return. */
    @Override
    protected void onResume()
    {
        super.onResume();

        // Replaced on each resume, so taps always refer to the list that is currently shown.
        accounts = accountManager.getAllStoredAccounts();
        ArrayList<String> names = new ArrayList<>();
        for (CTPatronAccount account : accounts)
            names.add(account.name);
        // Each row shows the account's name as stored when its login succeeded.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private void onChooseAccount(CTPatronAccount account)
    {
        // Serialized once, before the dialog opens, so every choice sends the same JSON, PIN
        // included.
        final String chosenAccount = new Gson().toJson(account);
        String[] choices = {"Checkouts", "Holds", "Fines", "Reading History", "Library Card"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(account.name).setCancelable(true).setItems(choices, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();

                Intent i;
                // which is the index of the tapped entry in choices; 4 is "Library Card" and opens
                // the digital card screen instead.
                if (which == 4)
                    i = new Intent(AccountMenuActivity.this, CTDigitalLibraryCardActivity.class);
                else
                {
                    // The first four choices follow ManageAccountType's order.
                    i = new Intent(AccountMenuActivity.this, CTManageAccountItemsActivity.class);
                    i.putExtra("RequestType", CTManageAccountItemsActivity.ManageAccountType.values()[which]);
                }
                // Both target screens receive the chosen account.
                i.putExtra("CHOSENACCOUNT", chosenAccount);
                startActivity(i);
            }
        });
        builder.create().show();
    }

    public void onAddAccount(View view)
    {
        startActivity(new Intent(this, CTAccountSetupActivity.class));
    }

    public void onCardSignUp(View view)
    {
        startActivity(new Intent(this, CardFormActivity.class));
    }
}
