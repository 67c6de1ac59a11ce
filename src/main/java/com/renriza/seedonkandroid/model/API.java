/*
 * Lists the setup endpoints, each built on one fixed default host. Every call to getRequestUrl
 * rewrites that host with the user's saved camera host, so changing the preference redirects all
 * endpoints without rebuilding the enum.
 */
package com.renriza.seedonkandroid.model;

import android.preference.PreferenceManager;

import com.renriza.seedonkandroid.TendApplication;

public enum API {
    SETUP_DEVICE_SETTINGS("http://10.68.68.22/setup/device/settings"),
    SETUP_OWNER_DO_CREATE("http://10.68.68.22/setup/owner/do/signup"),
    SETUP_OWNER_DO_LOGIN("http://10.68.68.22/setup/owner/do/login"),
    SETUP_VISIBLE_WIFI("http://10.68.68.22/setup/device/visibleWifi"),
    SETUP_DEVICE_WIFI("http://10.68.68.22/setup/device/wifi"),
    SETUP_CHECK("http://10.68.68.22/setup/check"),
    SETUP_INFO("http://10.68.68.22/setup/info");

    private String requestUrl;

	/**
	 * @param requestUrl
	 */
	private API(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	/**
	 * @return the requestUrl, on the camera address of the default preference settings_camera_host
	 *         ("host" or "host:port", 10.68.68.22 unless set)
	 */
	public String getRequestUrl() {
		// Every occurrence of the default host text is replaced. The preference falls back to that
		// same host, so with nothing saved the URL comes back unchanged.
		return requestUrl.replace("10.68.68.22", PreferenceManager.getDefaultSharedPreferences(TendApplication.getAppContext()).getString("settings_camera_host", "10.68.68.22"));
	}
    
}
