package com.renriza.util;

import android.net.Uri;
import android.webkit.CookieManager;

import com.renriza.im.ServerManager;

/**
 * Hands the IM session to the app's WebViews: the session id as a cookie for the REST server.
 */
public class RenrizaCookieManager {

	public static void enableCookieForWebView() {
		CookieManager.getInstance().setAcceptCookie(true);
	}

	public static void setSessionCookieForWebView() {
		String host = Uri.parse(ServerManager.getRestAPIBaseUrl()).getHost();
		if (host != null && ServerManager.getSessionId().length() > 0)
			CookieManager.getInstance().setCookie(host, "sid=" + ServerManager.getSessionId());
	}
}
