/*
 * Abstract background task that downloads JSON from a URL with JSONParser and keeps only the value
 * stored under one key. doInBackground always returns null, so callers read the value through
 * getJsonObject. Subclasses override onPostExecute to act once the task finishes.
 */
package com.renriza.seedonkandroid.util;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AsyncTaskParseJson extends AsyncTask<String, String, String> {

    private String yourJsonStringUrl = "";
    private JSONObject mJsonObject;
    private Object mObject = null;
    private String mKey = "";
    private static final String TAG = "AsyncTaskParseJson.java";
    private Context mContext;

    public AsyncTaskParseJson(Context context, String url, String key)
    {
    	mContext = context;
        yourJsonStringUrl = url;
        mKey = key;
    }
    
    /**
     * Stays null until the background run has fetched the JSON and found the key.
     */
    public Object getJsonObject(){
    	return mObject;
    }

    @Override
    protected String doInBackground(String... arg0) {
        // instantiate our json parser
        JSONParser jParser = new JSONParser();

        try {

            // get json string from url
            mJsonObject = jParser.getJSONFromUrl(yourJsonStringUrl);

            if(mJsonObject != null){
            	// JSONObject.get throws JSONException if the key is missing; the catch below
            	// handles it, and mObject then stays null.
            	mObject = mJsonObject.get(mKey);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onPostExecute(String strFromDoInBg) {

    }
}
