package com.renriza.util;

import android.content.Context;

import java.util.Hashtable;

/**
 * Process-wide helpers and values shared by the SDK and the app.
 */
public class MyStaticObject {
	/** Decoder limits; CheckVideoDecoderPerformance may measure better ones. */
	private static int max720PFPS = 20;
	private static int maxVGAFPS = 30;
	private static int zoomRateIndex = 0;
	private static boolean needToReloadEventsFragment = false;
	/** Redirected login host -> the host the user chose. */
	private static final Hashtable<String, String> redirectHosts = new Hashtable<String, String>();

	/**
	 * Returns the text after key up to the next delimiter (or the end), or null when the key is
	 * absent. The key matches only at the start of src or right after a delimiter, so "TZ=" does
	 * not match inside "PTZ=".
	 */
	public static String getValueStr(String key, String src, String delim) {
		if (key == null || src == null)
			return null;
		int start;
		if (src.startsWith(key)) {
			start = key.length();
		} else {
			int pos = src.indexOf(delim + key);
			if (pos < 0)
				return null;
			start = pos + delim.length() + key.length();
		}
		int end = src.indexOf(delim, start);
		return end < 0 ? src.substring(start) : src.substring(start, end);
	}

	public static void mapRedirectHostToOriginal(String newHost, String oldHost) {
		redirectHosts.put(newHost, oldHost);
	}

	public static int getMax720PFPS() {
		return max720PFPS;
	}

	public static int getMaxVGAFPS() {
		return maxVGAFPS;
	}

	public static int getResourceId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static void setNeedToReloadEventsFragment(boolean need) {
		needToReloadEventsFragment = need;
	}

	public static void setZoomRateIndex(int index) {
		zoomRateIndex = index;
	}
}
