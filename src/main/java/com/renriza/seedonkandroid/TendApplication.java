/*
 * Runs once at process start: it turns SDK logging off, prepares the SDK, and initializes
 * authentication and the account manager, printing and swallowing any setup exception so the
 * callback handler is still initialized. It also keeps the application context in a static field.
 */
package com.renriza.seedonkandroid;

import android.app.Application;
import android.content.Context;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.SdkConfig;
import com.renriza.mobilesdk.RenrizaAccountManager;
import com.renriza.seedonkandroid.application.ApplicationCallBackHandler;

public class TendApplication extends Application {


    private static Context context;


    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        LogUtils.setLoggingState(false);
        try {
            SdkConfig.prepareSdk(this, "Tend", "0");
            AuthenticationManager.init();
            RenrizaAccountManager.init("ACCOUNT_MANAGER_KEY_PLACEHOLDER");
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        ApplicationCallBackHandler.init(this);
    }



    /**
     * Returns null until onCreate has run and stored the context.
     */
    public static Context getAppContext(){
        return context;
    }


}
