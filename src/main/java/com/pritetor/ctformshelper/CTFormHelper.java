/*
 * Serializes a map with Gson and posts it as a JSON body to the given URL on an AsyncTask,
 * reporting only the HTTP status and never reading the response body. The URL and the JSON travel
 * to the task as its two string parameters, in that order.
 */
package com.pritetor.ctformshelper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Posts a form to a forms service as one JSON body. The answer reaches formsListener on the main
 * thread: success on HTTP 200, failure otherwise with the status (or -1 when no answer came).
 */
public class CTFormHelper
{
    public interface CTFormHelperListener
    {
        void onFormDidSubmit(boolean success, int messageCode);
    }

    /**
     * Checked for null before the call, so a submit made with no listener just ends silently.
     */
    public CTFormHelperListener formsListener;

    public CTFormHelper(Context context)
    {
    }

    public void submitFormAsJSON(String url, HashMap<String, Object> parameters)
    {
        // params[0] is the URL and params[1] the JSON text, which doInBackground depends on.
        new SubmitTask().execute(url, new Gson().toJson(parameters));
    }

    private class SubmitTask extends AsyncTask<String, Void, Integer>
    {
        @Override
        protected Integer doInBackground(String... params)
        {
            byte[] body = params[1].getBytes(StandardCharsets.UTF_8);
            HttpURLConnection conn = null;
            try
            {
                conn = (HttpURLConnection) new URL(params[0]).openConnection();
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                try (OutputStream out = conn.getOutputStream())
                {
                    out.write(body);
                }
                // Any status is returned as is, including non-200 ones; only onPostExecute decides
                // what counts as success.
                return conn.getResponseCode();
            }
            catch (Exception e)
            {
                // Every exception, including a malformed URL, is logged and becomes -1.
                Log.d("CTFormHelper", e.toString());
                return -1;
            }
            finally
            {
                if (conn != null)
                    conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(Integer status)
        {
            if (formsListener != null)
                formsListener.onFormDidSubmit(status == 200, status);
        }
    }
}
