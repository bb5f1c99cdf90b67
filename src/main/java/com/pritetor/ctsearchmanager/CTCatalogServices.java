/*
 * Posts catalog searches and item-detail lookups to the catalog service, one ServiceTask per call.
 * Each call passes its fields to execute as alternating names and values. The task puts the
 * library code first, posts everything form-encoded to baseUrl plus the service name, and returns
 * the raw body. onPostExecute parses a search body as an array of CTSearchResult into the cached
 * list for the search listener, and hands an item-detail body to its listener unchanged.
 * setAPIVersion must come first.
 */
package com.pritetor.ctsearchmanager;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Client of the vendor's catalog services: keyword/material search and item details. Answers reach
 * the listeners on the main thread.
 */
public class CTCatalogServices
{
    public interface CTCatalogServicesSearchListener
    {
        void didFailWithError(String message, int code);
        void didReceiveResults(List<CTSearchResult> results);
    }

    public interface CTCatalogServicesItemDetailsListener
    {
        void didFailWithError(String message, int code);
        void didReceiveItemDetails(String html);
    }

    /**
     * The listener matching each call's service is called without a null check, so it must be set
     * before that call finishes.
     */
    public CTCatalogServicesSearchListener catalogServicesSearchListener;
    public CTCatalogServicesItemDetailsListener catalogServicesItemDetailsListener;

    /**
     * Final and refilled in place, so the list from getCachedSearchResults stays current.
     */
    private final List<CTSearchResult> cachedSearchResults = new ArrayList<>();

    private String baseUrl;
    private String libraryCode;

    public CTCatalogServices(Context context)
    {
    }

    public void setAPIVersion(String apiVersion, String libraryCode)
    {
        baseUrl = "https://webservices.vendor.example/" + apiVersion + "/";
        this.libraryCode = libraryCode;
    }

    /**
     * The live list, not a copy; it changes with the next successful search.
     */
    public List<CTSearchResult> getCachedSearchResults()
    {
        return cachedSearchResults;
    }

    public void executeWithSearchQuery(String query, String material, String options)
    {
        // The varargs alternate name and value, so execute receives an even number of strings in
        // the order doInBackground pairs them.
        new ServiceTask("search").execute("query", query, "material", material, "options", options);
    }

    public void retrieveItemDetails(String recordId)
    {
        new ServiceTask("itemdetails").execute("recordId", recordId);
    }

    /** POSTs the code and the given name/value pairs to one service; the answer's body is the result. */
    private class ServiceTask extends AsyncTask<String, Void, String>
    {
        private final String service;
        private String error;
        /**
         * Holds the HTTP status, or -1 after an exception, and is passed to the listener as its
         * error code.
         */
        private int status;

        ServiceTask(String service)
        {
            this.service = service;
        }

        @Override
        protected String doInBackground(String... fields)
        {
            HttpURLConnection conn = null;
            try
            {
                // The body begins with the encoded library code. For example, ("recordId", "123")
                // becomes "code=<code>&recordId=123": names are appended as given and values are
                // encoded.
                StringBuilder body = new StringBuilder("code=").append(URLEncoder.encode(libraryCode, "UTF-8"));
                // Steps by two, so fields[i] is a name and fields[i + 1] is its value; this
                // requires an even count.
                for (int i = 0; i < fields.length; i += 2)
                    body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
                byte[] bytes = body.toString().getBytes("UTF-8");

                conn = (HttpURLConnection) new URL(baseUrl + service + "/").openConnection();
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setFixedLengthStreamingMode(bytes.length);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();

                status = conn.getResponseCode();
                if (status != 200)
                {
                    error = service + " failed with error code " + status;
                    return null;
                }
                // The whole body is read as one UTF-8 string; the search answer is parsed from it
                // later, on the main thread.
                return new String(conn.getInputStream().readAllBytes(), "UTF-8");
            }
            catch (IOException e)
            {
                status = -1;
                error = e.toString();
                return null;
            }
            finally
            {
                if (conn != null)
                    conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String answer)
        {
            // Routing depends only on the service name: any service other than "search" reports to
            // the item-details listener.
            boolean search = service.equals("search");
            if (answer == null && search)
                catalogServicesSearchListener.didFailWithError(error, status);
            else if (answer == null)
                catalogServicesItemDetailsListener.didFailWithError(error, status);
            else if (search)
            {
                cachedSearchResults.clear();
                // The results are parsed before the old ones are cleared from view.
                cachedSearchResults.addAll(Arrays.asList(new Gson().fromJson(answer, CTSearchResult[].class)));
                catalogServicesSearchListener.didReceiveResults(cachedSearchResults);
            }
            else
                catalogServicesItemDetailsListener.didReceiveItemDetails(answer);
        }
    }
}
