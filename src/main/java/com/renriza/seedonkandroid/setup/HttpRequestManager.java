/*
 * Sends JSON REST calls off the main thread and hands the status code and body to an
 * HttpResponseListener on the main thread. callApi creates a new manager for each call. That
 * manager's AsyncTask opens a connection with fixed headers, writes the JSON body for POST and
 * PUT, and reads the reply. When no status code is obtained, it retries up to RETRY_LIMIT times,
 * one second apart.
 */
package com.renriza.seedonkandroid.setup;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.listener.HttpResponseListener;
import com.renriza.seedonkandroid.model.API;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpRequestManager {
    private static final String TAG = HttpRequestManager.class.getSimpleName();
    private final static String HEADER_NAME_AUTHORIZATION = "Authorization";
    private final static String HEADER_NAME_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_NAME_ANTI_CSRF = "AntiCSRF";
    private static final String HEADER_NAME_CACHE_CONTROL = "Cache-Control";
    private static int RETRY_LIMIT = 3;
    /**
     * A per-instance counter that all retries of one call share, since each retry reuses this same
     * manager.
     */
    private int retryAttempt;

    public static void callApi(String requestId, API apiDetails, JsonObject requestParams, RequestMethod method, HttpResponseListener listener) {
        HttpRequestManager client = new HttpRequestManager();
        client.sendRequestAsync(requestId, apiDetails, requestParams, method, listener);
    }

    private void sendRequestAsync(final String requestId, final API apiDetails, final JsonObject requestParams, final RequestMethod method, final HttpResponseListener listener) {
        AsyncTask<Void, Void, String> request = new AsyncTask<Void, Void, String>() {

            // Task fields carry the results of doInBackground to onPostExecute; a responseCode
            // left at 0 means no reply was read.
            String contentStr = "";
            int responseCode = 0;

            @Override
            protected String doInBackground(Void... params) {
                String requestUrl = apiDetails.getRequestUrl();
                LogUtils.println(TAG, "Request URL: " + requestUrl);
                try {
                    HttpURLConnection huc = prepareHttpURLConnection(requestUrl, method);
                    if (huc == null) {
                        // Returning here skips the status read and leaves responseCode at 0, so
                        // onPostExecute retries.
                        return null;
                    }
                    if (method == RequestMethod.POST || method == RequestMethod.PUT) {
                        huc.setDoOutput(true);
                        // send post body
                        if (requestParams != null && !requestParams.isJsonNull()) {
                            // Writing to the output stream starts the request, so POST and PUT
                            // need no explicit connect.
                            OutputStreamWriter osw = new OutputStreamWriter(huc.getOutputStream());
                            String requestBody = requestParams.toString();
                            LogUtils.println(TAG + "requestBody: " + requestBody);

                            osw.write(requestBody);
                            osw.close();
                        }
                    } else {
                        huc.connect();
                    }
                    responseCode = huc.getResponseCode();
                    InputStream is;
                    // For codes of 400 and above, getInputStream throws, so the body comes from
                    // the error stream, which is null when the error has no body.
                    if (responseCode >= 400) {
                        is = huc.getErrorStream();
                    } else {
                        is = huc.getInputStream();
                    }
                    if (is != null) {
                        // readIt joins lines with no separator, so line breaks in the reply are
                        // dropped.
                        contentStr = readIt(is);
                        is.close();
                    }

                } catch (ConnectTimeoutException cte) {
                    Log.e(TAG, "Timeout", cte);
                } catch (SocketTimeoutException ste) {
                    Log.e(TAG, " Socket timeout", ste);
                } catch (IOException io) {
                    io.printStackTrace();
                }
                // After an exception, a responseCode already read is kept and reported; otherwise
                // it stays 0, which leads to a retry.
                return contentStr;
            }

            @Override
            protected void onPostExecute(String contentStr) {
                super.onPostExecute(contentStr);
                // Any HTTP status, including errors such as 404 or 500, is passed on without
                // retrying.
                if (responseCode != 0) {
                    listener.onResponseReceived(requestId, responseCode, contentStr);
                } else {
                    // With RETRY_LIMIT 3, the counter reads 0, 1 and 2 across three retries; a
                    // fourth failed attempt then finds 3 and reports code 0, so one call makes at
                    // most four attempts.
                    if(retryAttempt < RETRY_LIMIT){
                       final Runnable retry = new Runnable() {
                            @Override
                            public void run() {
                                // The increment runs before the new task's onPostExecute, because
                                // both run on the main thread and that callback is posted later.
                                sendRequestAsync(requestId, apiDetails, requestParams, method, listener);
                                retryAttempt++;
                            }
                        };
                       // Created in onPostExecute, which runs on the main thread, so the delayed
                       // retry also starts there.
                       final Handler handler = new Handler();
                        handler.postDelayed(retry, 1000);
                    }else{
                        listener.onResponseReceived(requestId, responseCode, contentStr);
                    }

                }
            }
        };
        request.execute();
    }

    private String readIt(InputStream is) throws IOException {
        // Decodes the reply as UTF-8, whatever charset the server declares.
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder str = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            str.append(line);
        }
        return str.toString();
    }

    private HttpURLConnection prepareHttpURLConnection(String urlStr, RequestMethod method) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection huc = (HttpURLConnection) url.openConnection();
        huc.setRequestMethod(method.name());
        huc.setConnectTimeout(30 * 1000);
        String authStr = "Basic YOUR_BASE64_CREDENTIALS";
        huc.setRequestProperty(HEADER_NAME_AUTHORIZATION, authStr);
        huc.setRequestProperty(HEADER_NAME_CONTENT_TYPE, "application/json");
        // Every request carries the same fixed headers, marking the body as JSON and disabling
        // caching.
        huc.setRequestProperty(HEADER_NAME_ANTI_CSRF, "AntiCSRF");
        huc.setRequestProperty(HEADER_NAME_CACHE_CONTROL, "no-cache");
        return huc;
    }
}
