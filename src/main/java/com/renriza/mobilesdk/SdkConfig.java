package com.renriza.mobilesdk;

import android.app.Application;
import android.content.Context;

/**
 * The SDK's set-up: the application it runs in and the name and version of that app.
 */
public class SdkConfig {
	private static Context appContext;
	private static String appName;

	public static void prepareSdk(Application app, String name, String version) {
		appContext = app.getApplicationContext();
		appName = name + "/" + version;
	}

	public static Context getAppContext() {
		return appContext;
	}

	/** Identifies the app to the REST server. */
	static String getAppName() {
		return appName;
	}
}
