package com.renriza.mobilesdk;

import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.renriza.im.ServerManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The cloud's REST API: where it is, its paths, and one JSON request to it.
 * Account requests made before a sign-in go to the server the user chose (setServer), on its
 * plain HTTP port (default preference settings_port); everything else goes to the REST base URL
 * that the login reply hands out (ServerManager.getRestAPIBaseUrl).
 */
public class ServerConfig {
	static final String USERS = "users";
	static final String FORGOT_PASSWORD = "users/password/forgot";
	static final String FORGOT_USERNAME = "users/username/forgot";
	static final String CURRENT_USER = "users/me";
	static final String CURRENT_PASSWORD = "users/me/password";
	static final String CODE_GRANT = "oauth/code";
	static final String EVENTS = "events";
	static final String DEVICES = "devices/";
	static final String DEVICE_SETTINGS = "/settings";
	static final String DEVICE_VIEW_STATE = "/viewState";
	static final String DEVICE_FIRMWARE = "/firmware";

	private static String server;

	/** Answer of one request: the HTTP code (-1 when the server was not reached) and the body. */
	interface ResponseListener {
		void onResponse(int code, String body);
	}

	public static void setServer(String host) {
		server = host;
	}

	/** The URL of an account request: on the chosen server when one was set, else the login's. */
	static String accountUrl(String path) {
		if (server == null)
			return ServerManager.getRestAPIBaseUrl() + path;
		String port = PreferenceManager.getDefaultSharedPreferences(SdkConfig.getAppContext()).getString("settings_port", "4104");
		return "http://" + server + ":" + port + "/rest/" + path;
	}

	static String restUrl(String path) {
		return ServerManager.getRestAPIBaseUrl() + path;
	}

	/**
	 * Sends body (null for none) as JSON off the main thread, with the app's key and the session
	 * cookie, and answers on the main thread.
	 */
	static void request(final String method, final String url, final String key, final String body, final ResponseListener listener) {
		new AsyncTask<Void, Void, Void>() {
			int code = -1;
			String answer = "";

			@Override
			protected Void doInBackground(Void... params) {
				try {
					HttpURLConnection huc = (HttpURLConnection) new URL(url).openConnection();
					huc.setRequestMethod(method);
					huc.setConnectTimeout(30000);
					huc.setReadTimeout(30000);
					huc.setRequestProperty("Content-Type", "application/json");
					huc.setRequestProperty("X-Api-Key", String.valueOf(key));
					huc.setRequestProperty("Cookie", "sid=" + ServerManager.getSessionId());
					if (body != null) {
						huc.setDoOutput(true);
						OutputStream out = huc.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					code = huc.getResponseCode();
					InputStream in = code < 400 ? huc.getInputStream() : huc.getErrorStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; in != null && (n = in.read(buf)) > 0; )
						bytes.write(buf, 0, n);
					answer = bytes.toString("UTF-8");
					huc.disconnect();
				} catch (Exception e) {
					LogUtils.println("REST " + method + " " + url + " failed: " + e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				LogUtils.println("REST " + method + " " + url + " -> " + code);
				listener.onResponse(code, answer);
			}
		}.execute();
	}

	/** The server's error body; one with no errors when it sent none or none could be read. */
	static ErrorResponse parseError(String body) {
		ErrorResponse error = null;
		try {
			error = GsonFactory.getGson().fromJson(body, ErrorResponse.class);
		} catch (Exception e) {
			LogUtils.println("unreadable error body: " + body);
		}
		return error != null ? error : new ErrorResponse();
	}
}
