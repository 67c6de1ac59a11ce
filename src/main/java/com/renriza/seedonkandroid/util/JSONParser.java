package com.renriza.seedonkandroid.util;

import com.renriza.mobilesdk.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a JSON object over HTTP GET. Blocking: call it off the main thread (AsyncTaskParseJson
 * does so in doInBackground).
 */
public class JSONParser {

    private static final String TAG = JSONParser.class.getSimpleName();
    private static final int TIMEOUT_MS = 30000;

    /**
     * @return the parsed body, or null when the request fails, the server answers with an error
     * code or the body is not a JSON object
     */
    public JSONObject getJSONFromUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                LogUtils.println(TAG, "GET " + url + " answered " + responseCode);
                return null;
            }
            String body = readStream(connection.getInputStream());
            return new JSONObject(body);
        } catch (IOException e) {
            LogUtils.println(TAG, "GET " + url + " failed: " + e);
        } catch (JSONException e) {
            LogUtils.println(TAG, "GET " + url + " returned no JSON object: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    private static String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        try {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            return sb.toString();
        } finally {
            reader.close();
        }
    }
}
