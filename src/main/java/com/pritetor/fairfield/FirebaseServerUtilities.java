/*
 * Registers the device with a push server. sendRegistrationToServer starts a RegisterTask, whose
 * doInBackground gathers the stored Firebase token, the device's ANDROID_ID, fixed library codes
 * and OS details into a map. It passes that map to post, which joins it into a form body and sends
 * it over HTTP. The token comes from the "Token" key in the default shared preferences written by
 * the messaging service. The name and regId arguments reach the task, but doInBackground does not
 * read them, and no result is reported back to the caller.
 */
package com.pritetor.fairfield;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Helper class used to register the device with the push server.
 */
public class FirebaseServerUtilities {

    /**
     * Register this account/device pair within the server.
     */
    public static void sendRegistrationToServer(final Context context, final String name, final String regId) {
        // Each call creates and executes a new task. AsyncTask.execute uses a shared serial
        // executor, so rapid repeated calls queue up rather than run in parallel.
        new RegisterTask(context).execute(new String[] { name, regId });
    }

    /**
     * Issue a POST request to the server. Connection and response errors are only logged.
     *
     * @param endpoint POST address.
     * @param params request parameters.
     */
    private static void post(String endpoint, Map<String, String> params) throws IOException {
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            // This is raised before the try block below, so the catch there does not absorb it;
            // RegisterTask's own catch-all does.
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }

        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // Keys and values are joined exactly as given, and the caller URL-encodes only the
            // model value. For a map holding token=abc and os=X, the body is "token=abc&os=X", in
            // whatever order the HashMap iterates.
            bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
            // A separator is added only when another entry follows, so there is no trailing '&'.
            // An empty map gives an empty body.
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v(TAG, "Posting '" + body + "' to " + url);
        // getBytes() uses the platform default charset, which is UTF-8 on Android and matches the
        // charset declared in the Content-Type header.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            Log.e("URL", "> " + url);

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // The declared length is the byte count of the body written below; writing a different
            // number of bytes makes the request fail.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // Log Response
            Log.d("Response from Server:", conn.getResponseMessage());
            // handle the response
            int status = conn.getResponseCode();
            // Reading the response message and code first forces the request to complete. Any
            // status other than 200, including other 2xx codes, counts as failure, and the
            // IOException thrown here is caught by the catch below and only logged.
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }
        finally {

            // conn stays null if the exception happened before openConnection returned, which is
            // why it is checked here.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // Posts the device registration in the background.
    private static class RegisterTask extends AsyncTask<String, Void, Void> {
        /**
         * The context is held for the whole life of the task and used on the worker thread to
         * reach shared preferences and the content resolver.
         */
        private Context mContext;
        public RegisterTask(Context context) {
            mContext = context;
        }
        @Override
        protected Void doInBackground(String... params) {
            // Any exception is swallowed silently here, including UnsupportedEncodingException
            // from URLEncoder and the IllegalArgumentException from post.
            try {
                // Post this Token to the server
                Map<String, String> registrationParams = new HashMap<>();
                // "0" is sent when no token has been saved yet.
                registrationParams.put("token", PreferenceManager.getDefaultSharedPreferences(mContext).getString("Token","0"));
                registrationParams.put("name", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
                registrationParams.put("barcode", "");
                registrationParams.put("code", "cuyafalloh");
                registrationParams.put("homelibrary", "cuyafalloh");

                // OS Information
                String OS_ver = android.os.Build.VERSION.RELEASE;
                registrationParams.put("version",OS_ver);
                String modelo = android.os.Build.MODEL;
                // The model is URL-encoded because post joins values as they are; spaces, for
                // example, become '+'.
                modelo = URLEncoder.encode(modelo,"utf-8");
                registrationParams.put("os", modelo);

                String url = "https://webservices.vendor.example/v1/register/";

                FirebaseServerUtilities.post(url, registrationParams);
            } catch (Exception e) {
            }
            return null;
        }

        protected void onPostExecute() {


        }
    }

    /**
     * My tag for logging
     */
    private static final String TAG = "FirebaseServerUtilities";
}
