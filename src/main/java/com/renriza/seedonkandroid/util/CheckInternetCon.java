package com.renriza.seedonkandroid.util;

import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.renriza.seedonkandroid.TendApplication;
import com.renriza.seedonkandroid.setup.APCamHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The result is true only when the device is not on the camera's access point and the check host
 * (default preference settings_check_host, google.com unless set) resolves.
 */
public abstract class CheckInternetCon extends AsyncTask<Void, Void, Boolean> {
    
    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // While connected to the camera's access point, this reports no internet without doing
            // a lookup.
            if(!APCamHelper.checkIsAPCam(TendApplication.getAppContext())) {
                InetAddress ipAddress = InetAddress.getByName(PreferenceManager.getDefaultSharedPreferences(TendApplication.getAppContext()).getString("settings_check_host", "google.com"));
                
                // InetAddress.toString has the form "host/address" and is never empty, so any
                // successful lookup yields true.
                if (!ipAddress.toString().equals(""))
                    return true;
                else
                    return false;
            }else{
               return false;
            }
        } catch (UnknownHostException e) {
            // A failed lookup falls through and returns false.
            e.printStackTrace();
        }

        return false;

    }

    @Override
    protected  abstract void onPostExecute(Boolean result);

}
