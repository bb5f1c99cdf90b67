/*
 * Keeps patron accounts as a JSON array of CTPatronAccount under one SharedPreferences key, and
 * talks to the account service through one AsyncTask per call. Each public call builds an
 * AccountTask, which starts its fields with code, barcode and PIN, may add more, and then executes
 * it. doInBackground posts the fields form-encoded to serviceUrl plus the service name, and
 * onPostExecute routes the parsed answer or the failure, by service name, to one of the two
 * listeners. setAPIVersion must run first, because serviceUrl and libraryCode are read when a task
 * is built or run. Stored accounts change only through storeAccount, after a successful login.
 */
package com.pritetor.ctaccountsmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The patron accounts stored on the device (SharedPreferences, as a Gson list) and the calls to
 * the vendor's account service. Each call posts the patron's barcode and PIN with the library
 * code; the answer reaches accountItemsListener (lists, manage) or itemRequestListener (login,
 * request) on the main thread.
 */
public class CTAccountManager
{
    public enum AccountItemAction
    {
        kAccountItemActionRenew,
        kAccountItemActionCancel,
        kAccountItemActionFreeze,
        kAccountItemActionUnfreeze
    }

    public interface CTAccountItemsListener
    {
        void didReceiveCheckouts(List<CTCheckoutItem> items, CTPatronAccount patron);
        void didReceiveHolds(List<CTHoldItem> holds, CTPatronAccount patron);
        void didReceiveBills(List<CTBillItem> items, CTPatronAccount patron);
        void didReceiveReadingHistory(List<CTCheckoutItem> items, CTPatronAccount patron);
        void itemActionSuccessful(boolean success, String message, AccountItemAction action);
        void didFailWithError(String message, int errorCode);
    }

    public interface CTAccountRequestListener
    {
        void didFailWithError(String message, int errorCode);
        void itemRequestSuccessful(boolean success, String message, CTPatronAccount patron);
    }

    /**
     * Neither listener is checked for null before it is called, so the one a call reports to must
     * be set before that call finishes. Login and request answers go to itemRequestListener;
     * checkouts, holds, bills, history and manage answers go to accountItemsListener.
     */
    public CTAccountItemsListener accountItemsListener;
    public CTAccountRequestListener itemRequestListener;

    private static final String ACCOUNTS_KEY = "accounts";
    private static final Gson GSON = new Gson();

    private SharedPreferences preferences;
    private String serviceUrl;
    private String libraryCode;

    public CTAccountManager(Context context)
    {
        preferences = context.getSharedPreferences("CTAccountManager", Context.MODE_PRIVATE);
    }

    public void setAPIVersion(String apiVersion, String libraryCode)
    {
        // For apiVersion "v2" the base path ends in "/v2/account/", and each task appends its
        // service name and a slash, giving a path such as "/v2/account/holds/".
        serviceUrl = "https://webservices.vendor.example/" + apiVersion + "/account/";
        this.libraryCode = libraryCode;
    }

    public ArrayList<CTPatronAccount> getAllStoredAccounts()
    {
        // With nothing stored, the default "[]" parses to an empty array, so the result is an
        // empty list rather than null. The JSON is parsed afresh on each call, so changing the
        // returned list does not change storage; only storeAccount writes it back.
        return new ArrayList<>(Arrays.asList(GSON.fromJson(preferences.getString(ACCOUNTS_KEY, "[]"), CTPatronAccount[].class)));
    }

    public int numberOfAccounts()
    {
        // Parses the whole stored JSON each time, only to count the entries.
        return getAllStoredAccounts().size();
    }

    /**
     * Checks barcode and PIN with the server; when it accepts them the account is stored with the
     * name, expiration and fines it gives, replacing a stored account with the same barcode.
     */
    public void addAccount(String barcode, String pin)
    {
        // The new account holds only barcode and PIN until a successful login fills in name,
        // expiration and fines.
        CTPatronAccount patron = new CTPatronAccount();
        patron.barcode = barcode;
        patron.pin = pin;
        new AccountTask("login", patron, null).execute();
    }

    public void getCheckouts(CTPatronAccount patron)
    {
        new AccountTask("checkouts", patron, null).execute();
    }

    public void getHolds(CTPatronAccount patron)
    {
        new AccountTask("holds", patron, null).execute();
    }

    public void getBills(CTPatronAccount patron)
    {
        new AccountTask("bills", patron, null).execute();
    }

    public void getReadingHistory(CTPatronAccount patron)
    {
        new AccountTask("history", patron, null).execute();
    }

    public void manageItems(ArrayList<String> recordIds, CTPatronAccount patron, AccountItemAction action)
    {
        // The action also goes to the task, so that the manage answer can be reported to the
        // listener together with it.
        AccountTask task = new AccountTask("manage", patron, action);
        // The action goes out as its last word: renew, cancel, freeze, unfreeze.
        task.fields.put("action", action.name().substring("kAccountItemAction".length()).toLowerCase());
        // Ids are joined with commas and no spaces: ["a1", "b2"] is sent as "a1,b2", and an empty
        // list sends an empty value.
        task.fields.put("recordIds", String.join(",", recordIds));
        task.execute();
    }

    public void requestItem(String recordId, CTPatronAccount patron, String pickupLocationCode, String volumeId)
    {
        AccountTask task = new AccountTask("request", patron, null);
        task.fields.put("recordId", recordId);
        task.fields.put("pickupLocation", pickupLocationCode);
        task.fields.put("volumeId", volumeId);
        task.execute();
    }

    private void storeAccount(CTPatronAccount patron)
    {
        // Walking backwards lets remove(i) drop each entry with a matching barcode without
        // skipping the one that slides into its place. The new patron then goes to the end, so
        // re-adding an account moves it to the bottom of the menu.
        ArrayList<CTPatronAccount> accounts = getAllStoredAccounts();
        for (int i = accounts.size() - 1; i >= 0; i--)
            if (accounts.get(i).barcode.equals(patron.barcode))
                accounts.remove(i);
        accounts.add(patron);
        // apply() writes to disk in the background, but a getAllStoredAccounts call made
        // afterwards in this process already reads the new value.
        preferences.edit().putString(ACCOUNTS_KEY, GSON.toJson(accounts)).apply();
    }

    /** The service's JSON answer; items holds the list calls' entries. */
    private static class Answer
    {
        /**
         * Gson fills the fields whose names match the JSON; any that are missing stay false, null
         * or 0.
         */
        boolean success;
        String message;
        String name;
        String expirationDate;
        double totalFines;
        /**
         * Kept as a raw JSON array, so that items() can convert it into whichever item class the
         * service calls for.
         */
        JsonArray items;
    }

    /** Posts one call to the account service and hands its answer to the listener. */
    private class AccountTask extends AsyncTask<Void, Void, Answer>
    {
        final String service;
        final CTPatronAccount patron;
        final AccountItemAction action;
        /**
         * Insertion order is kept, so the body always starts with code, barcode and pin, followed
         * by any fields the caller added.
         */
        final Map<String, String> fields = new LinkedHashMap<>();
        /**
         * Stays -1 when no HTTP status was read, for example when the connection threw; otherwise
         * it holds the non-200 status.
         */
        int errorCode = -1;

        AccountTask(String service, CTPatronAccount patron, AccountItemAction action)
        {
            this.service = service;
            this.patron = patron;
            this.action = action;
            // libraryCode is read here, when the task is built, so setAPIVersion must have run
            // before any public call.
            fields.put("code", libraryCode);
            fields.put("barcode", patron.barcode);
            fields.put("pin", patron.pin);
        }

        @Override
        protected Answer doInBackground(Void... nothing)
        {
            HttpURLConnection conn = null;
            try
            {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> field : fields.entrySet())
                    body.append(body.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
                byte[] bytes = body.toString().getBytes("UTF-8");

                conn = (HttpURLConnection) new URL(serviceUrl + service + "/").openConnection();
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                // The length is the count of encoded UTF-8 bytes, not of characters, so it matches
                // exactly what is written below.
                conn.setFixedLengthStreamingMode(bytes.length);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                try (OutputStream out = conn.getOutputStream())
                {
                    out.write(bytes);
                }
                int status = conn.getResponseCode();
                // Any status other than 200 returns null with errorCode set, and onPostExecute
                // then reports its generic message.
                if (status != 200)
                {
                    errorCode = status;
                    return null;
                }
                try (InputStream in = conn.getInputStream())
                {
                    return GSON.fromJson(new InputStreamReader(in, "UTF-8"), Answer.class);
                }
            }
            catch (IOException e)
            {
                // An I/O failure also returns null, but errorCode stays -1, which tells it apart
                // from an HTTP status.
                return null;
            }
            finally
            {
                if (conn != null)
                    conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(Answer answer)
        {
            // A null answer means the connection failed, the status was not 200, or the body
            // parsed to null (for example, an empty body).
            if (answer == null)
            {
                String error = "The library's account service could not be reached.";
                if (service.equals("login") || service.equals("request"))
                    itemRequestListener.didFailWithError(error, errorCode);
                else
                    accountItemsListener.didFailWithError(error, errorCode);
            }
            else if (service.equals("login"))
            {
                if (answer.success)
                {
                    // The server's details are copied onto the patron before storing, so the
                    // stored JSON includes name, expiration and fines along with the credentials.
                    patron.name = answer.name;
                    patron.expirationDate = answer.expirationDate;
                    patron.totalFines = answer.totalFines;
                    storeAccount(patron);
                }
                // The patron is handed over only on success; a rejected login gives null together
                // with the server's message.
                itemRequestListener.itemRequestSuccessful(answer.success, answer.message, answer.success ? patron : null);
            }
            else if (service.equals("request"))
                itemRequestListener.itemRequestSuccessful(answer.success, answer.message, patron);
            else if (service.equals("manage"))
                accountItemsListener.itemActionSuccessful(answer.success, answer.message, action);
            else
            {
                // Every list answer refreshes the fines on the caller's own patron object, in
                // place, before the items are delivered. This object is not written back to
                // storage.
                patron.totalFines = answer.totalFines;
                // Any service not matched above falls through to the reading-history branch; here
                // that is only "history".
                if (service.equals("checkouts"))
                    accountItemsListener.didReceiveCheckouts(items(answer, CTCheckoutItem[].class), patron);
                else if (service.equals("holds"))
                    accountItemsListener.didReceiveHolds(items(answer, CTHoldItem[].class), patron);
                else if (service.equals("bills"))
                    accountItemsListener.didReceiveBills(items(answer, CTBillItem[].class), patron);
                else
                    accountItemsListener.didReceiveReadingHistory(items(answer, CTCheckoutItem[].class), patron);
            }
        }

        private <T> List<T> items(Answer answer, Class<T[]> type)
        {
            // Arrays.asList gives a fixed-size list backed by the parsed array, so listeners
            // cannot add to it or remove from it.
            return Arrays.asList(GSON.fromJson(answer.items, type));
        }
    }
}
