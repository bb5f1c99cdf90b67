/*
 * Sends an event search to the events service on an AsyncTask and keeps the latest results in a
 * single list. executeWithQuery merges the caller's filters with the library code and the query.
 * EventsTask posts them form-encoded and parses a JSON array of CTEvent; onPostExecute then either
 * reports the error or refills cachedEvents in place and passes that same list to eventsListener.
 * setAPIVersion must be called first, because the URL and the library code are read when a search
 * is built or run.
 */
package com.pritetor.cteventsmanager;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Searches the vendor's events service. Each answer refills the one cached list in place, since
 * the events adapter holds it, and reaches eventsListener on the main thread.
 */
public class CTEventManager
{
    public interface CTEventsListener
    {
        void didFailWithError(String message, int code);
        void didReceiveEvents(List<CTEvent> events);
    }

    /**
     * Called without a null check after every search, so it must be set before a search finishes.
     */
    public CTEventsListener eventsListener;

    /**
     * Final and refilled rather than replaced, so a reference from getCachedEvents keeps showing
     * the latest results.
     */
    private final List<CTEvent> cachedEvents = new ArrayList<>();
    private String eventsUrl;
    private String libraryCode;

    public CTEventManager(Context context)
    {
    }

    public void setAPIVersion(String apiVersion, String libraryCode)
    {
        eventsUrl = "https://webservices.vendor.example/" + apiVersion + "/events/";
        this.libraryCode = libraryCode;
    }

    /**
     * Returns the live list rather than a copy, so its contents change after the next successful
     * search.
     */
    public List<CTEvent> getCachedEvents()
    {
        return cachedEvents;
    }

    /** Posts the query words with the filters in parameters (library, ages, category; may be empty). */
    public void executeWithQuery(String query, HashMap<String, String> parameters)
    {
        // Copying leaves the caller's map untouched. code and query are put after the copy, so
        // they replace any entries with the same keys in parameters.
        HashMap<String, String> fields = new HashMap<>(parameters);
        fields.put("code", libraryCode);
        fields.put("query", query);
        new EventsTask(fields).execute();
    }

    private class EventsTask extends AsyncTask<Void, Void, CTEvent[]>
    {
        private final Map<String, String> fields;
        private String errorMessage;
        /**
         * Stays -1 when the failure was an exception rather than an HTTP status.
         */
        private int errorCode = -1;

        EventsTask(Map<String, String> fields)
        {
            this.fields = fields;
        }

        @Override
        protected CTEvent[] doInBackground(Void... unused)
        {
            HttpURLConnection conn = null;
            try
            {
                StringBuilder body = new StringBuilder();
                // HashMap iteration order is not defined, so the order of the fields in the body
                // can vary. Both names and values are encoded.
                for (Map.Entry<String, String> field : fields.entrySet())
                {
                    if (body.length() > 0)
                        body.append('&');
                    body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(field.getValue(), "UTF-8"));
                }
                byte[] bytes = body.toString().getBytes("UTF-8");

                conn = (HttpURLConnection) new URL(eventsUrl).openConnection();
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setFixedLengthStreamingMode(bytes.length);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                try (OutputStream out = conn.getOutputStream())
                {
                    out.write(bytes);
                }
                int status = conn.getResponseCode();
                if (status != 200)
                {
                    // Besides setting the message and code, a non-200 status returns null.
                    errorMessage = "Events request failed with status " + status;
                    errorCode = status;
                    return null;
                }
                try (Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8"))
                {
                    return new Gson().fromJson(in, CTEvent[].class);
                }
            }
            catch (IOException e)
            {
                // The exception text becomes the message passed to the listener; errorCode stays
                // -1.
                errorMessage = e.toString();
                return null;
            }
            finally
            {
                if (conn != null)
                    conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(CTEvent[] events)
        {
            // events is also null when the body parsed to null, and in that case errorMessage and
            // errorCode are still null and -1.
            if (events == null)
            {
                eventsListener.didFailWithError(errorMessage, errorCode);
                return;
            }
            // Clearing and refilling the same list, rather than assigning a new one, keeps every
            // holder of it in step.
            cachedEvents.clear();
            Collections.addAll(cachedEvents, events);
            eventsListener.didReceiveEvents(cachedEvents);
        }
    }
}
