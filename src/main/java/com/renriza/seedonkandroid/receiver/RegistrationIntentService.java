/*
 * Registers the device for push messages on a worker thread. onHandleIntent fetches a GCM token,
 * sends it with device and user details to the app server, subscribes it to each topic, and stores
 * in default shared preferences whether every step finished. Whatever the outcome, it then sends a
 * local REGISTRATION_COMPLETE broadcast, so listeners can read SENT_TOKEN_TO_SERVER.
 */
package com.renriza.seedonkandroid.receiver;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.renriza.im.ServerManager;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.RenrizaAccountManager;
import com.renriza.seedonkandroid.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * Each entry gets one subscription under the "/topics/" prefix.
     */
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {

            // TAG is a string constant, so this locks one shared object and runs token work one
            // run at a time.
            synchronized (TAG) {
                InstanceID instanceID = InstanceID.getInstance(this);
                // The sender id comes from the gcm_defaultSenderId string resource; getToken may
                // block on the network, which this worker thread allows.
                String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                Log.i(TAG, "GCM Registration Token: " + token);

                sendRegistrationToServer(token);

                subscribeTopics(token);

                // Set only after registration and subscription return without throwing. A request
                // that fails or is refused in sendGCMTokenToTendServer throws, which stores false.
                sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        // Sent after both success and failure, so receivers check the stored flag to learn the
        // result.
        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendRegistrationToServer(String token) throws IOException {
        sendGCMTokenToTendServer(this, token);
    }

    private void subscribeTopics(String token) throws IOException {
        // Any IOException from subscribe stops the remaining topics and reaches the catch in
        // onHandleIntent.
        for (String topic : TOPICS) {
            GcmPubSub pubSub = GcmPubSub.getInstance(this);
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    /**
     * Fills the named placeholders of the registration URL template and sends it as a GET. Nothing
     * is returned; a request that fails, or that the server answers with an error status, is
     * printed and thrown as an IOException.
     */
    public void sendGCMTokenToTendServer(Context mContext, final String registrationId) throws IOException {

        if (mContext != null) {
            // Starts from the current user's name; a null or empty result triggers the
            // account-manager fallback below.
            String username = "";
            if (AuthenticationManager.getInstance().getCurrentUser() != null) {
                username = AuthenticationManager.getInstance().getCurrentUser().getUsername();
            }

            // fall back to the stored account name when there is no current user
            if(username == null || username.equals("")){
                try {
                    username = RenrizaAccountManager.getInstance().getUsername();
                } catch (Exception e) {
                    // A failed fallback is only printed and leaves username empty or null, which
                    // the check below turns into an early return.
                    e.printStackTrace();
                }
            }
            LogUtils.println(TAG, "===== registrationId= " + registrationId + " username= " + username);
            if (username ==  null || username.length() == 0 || registrationId == null || registrationId.length() == 0) {
                // Returning here without an exception lets onHandleIntent store
                // SENT_TOKEN_TO_SERVER as true although no request was sent.
                return;
            }
            // get unique device id for the phone
            String androidID = Settings.Secure.getString(
                    mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

            // get app name and version
            String appname = "Tend";
            // These defaults are sent when a lookup fails: version "0.0.0" without package info,
            // and model "unknowndevice" with version "2.2" if encoding throws.
            String appvers = "0.0.0";
            String devicemodel = "unknowndevice";
            String deviceversion = "2.2";
            try {
                PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                appvers = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // clean up device model and system version strings
            try {
                // URL-encodes the values so spaces or symbols cannot break the query; for example,
                // a model "Pixel 3" becomes "Pixel+3".
                devicemodel = URLEncoder.encode(Build.MODEL, "UTF-8");
                deviceversion = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // set up url
            String url = ServerManager.getPushNotificationRegistrationURLString();
            LogUtils.println(TAG, "=========== url=" + url);
            // Each call substitutes one named placeholder in the ServerManager template;
            // deviceName and the three push flags are always fixed values.
            url = ServerManager.replaceArgWithValue(url, "appName", appname);
            url = ServerManager.replaceArgWithValue(url, "appVersion", appvers);
            url = ServerManager.replaceArgWithValue(url, "deviceUuid", androidID);
            url = ServerManager.replaceArgWithValue(url, "deviceToken", registrationId);
            url = ServerManager.replaceArgWithValue(url, "deviceName", "whatever");
            url = ServerManager.replaceArgWithValue(url, "deviceModel", devicemodel);
            url = ServerManager.replaceArgWithValue(url, "deviceSystemVersion", deviceversion);
            url = ServerManager.replaceArgWithValue(url, "pushBadge", "enabled");
            url = ServerManager.replaceArgWithValue(url, "pushAlert", "enabled");
            url = ServerManager.replaceArgWithValue(url, "pushSound", "enabled");
            url = ServerManager.replaceArgWithValue(url, "os", "android");
            url = ServerManager.replaceArgWithValue(url, "username", username);

            try {

                // The catch below also wraps the IOException thrown for an error status, so the
                // caller always gets an IOException whose cause is the original failure.
                HttpClient httpclientGet = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                HttpResponse responseGet = httpclientGet.execute(httpGet);
                HttpEntity resEntityGet = responseGet.getEntity();
                if (resEntityGet != null) {
                    // The body is read and printed before the status check, so error replies are
                    // logged too.
                    LogUtils.println(EntityUtils.toString(resEntityGet));
                }
                // Any status of 300 or above, for example 404 or 500, becomes an IOException; only
                // codes below 300 count as success.
                if (responseGet.getStatusLine().getStatusCode() >= 300) {
                    throw new IOException("Registration refused: " + responseGet.getStatusLine());
                }
            } catch (Exception e){ e.printStackTrace(); throw new IOException(e); }
        }
    }
}
