package com.renriza.mobilesdk;

import android.util.Log;

/**
 * The SDK's and the app's logging: android.util.Log, switched on and off as a whole.
 */
public class LogUtils {
	private static final String TAG = "Renriza";
	private static boolean loggingEnabled = true;

	public static void setLoggingState(boolean enabled) {
		loggingEnabled = enabled;
	}

	public static void println(String msg) {
		println(TAG, msg);
	}

	public static void println(String tag, String msg) {
		if (loggingEnabled)
			Log.d(tag, String.valueOf(msg));
	}
}
