package com.renriza.seedonkandroid.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.events.AppInBackgroundEvent;

import de.greenrobot.event.EventBus;

/**
 * Tells whether the app is in the foreground, from the activity lifecycle callbacks: the app is in
 * the foreground while at least one of its activities is started. When the last started activity
 * stops (and not only to be recreated for a configuration change), an AppInBackgroundEvent is
 * posted on the default EventBus, so video and audio playback can stop.
 */
public class ApplicationCallBackHandler implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = ApplicationCallBackHandler.class.getSimpleName();

    private static ApplicationCallBackHandler sInstance;

    private final Application mApplication;
    private int mStartedActivities = 0;

    private ApplicationCallBackHandler(Application application) {
        mApplication = application;
    }

    /**
     * Registers a handler on the application. Called again with the same application it keeps
     * the handler; with another application object (a new one in the same process, as in tests)
     * a new handler replaces the one registered on the old application.
     */
    public static synchronized void init(Application application) {
        if (sInstance != null) {
            if (sInstance.mApplication == application) {
                return;
            }
            sInstance.mApplication.unregisterActivityLifecycleCallbacks(sInstance);
        }
        sInstance = new ApplicationCallBackHandler(application);
        application.registerActivityLifecycleCallbacks(sInstance);
    }

    /**
     * The handler registered by init, or null before init.
     */
    public static ApplicationCallBackHandler get() {
        return sInstance;
    }

    public boolean isForeground() {
        return mStartedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mStartedActivities > 0) {
            mStartedActivities--;
        }
        // An activity recreated for a configuration change starts again at once, so the app does
        // not count as gone to the background.
        if (mStartedActivities == 0 && !activity.isChangingConfigurations()) {
            LogUtils.println(TAG, "App went to the background");
            EventBus.getDefault().post(new AppInBackgroundEvent());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
