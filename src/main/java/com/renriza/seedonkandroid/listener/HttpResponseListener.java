/*
 * Callback that receives an HTTP response's URL, status code and body text.
 */
package com.renriza.seedonkandroid.listener;

public interface HttpResponseListener {

    public void onResponseReceived(String url, int responseCode, String responseString);
}
