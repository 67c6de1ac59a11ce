/*
 * Wraps two calls on the REST events path. One is a GET filtered by source and event type, parsed
 * into EventItems; the other is a POST of one Event as JSON. Both go through ServerConfig.request
 * with the key from BaseManager, so listeners are called on the main thread. init must run before
 * getInstance returns non-null.
 */
package com.renriza.mobilesdk;

import android.net.Uri;

/**
 * Events on the cloud's REST API: the signed-in user's log entries and the cameras' alerts.
 */
public class EventsManager extends BaseManager {
	private static EventsManager instance;

	public interface OnEventItemRetrievalListener extends BaseListener {
		void onEventItemRetrievalSucceeded(EventItems eventItems);

		void onEventItemRetrievalFailed();
	}

	public interface OnEventsPostListener extends BaseListener {
		void onEventPostSucceeded();

		void onEventPostFailed();
	}

	public static void init() {
		if (instance == null)
			instance = new EventsManager();
	}

	public static EventsManager getInstance() {
		return instance;
	}

	/** srcType "user" or "cam"; eventType e.g. "LOG_ENTRY" or "AUDIO_DATAONLY". */
	public void retrieveEventListBySrcTypeAndEventType(String srcType, String eventType, final OnEventItemRetrievalListener listener) {
		// Uri percent-encodes each value, so srcType "cam" and eventType "AUDIO_DATAONLY" give
		// events?srcType=cam&eventType=AUDIO_DATAONLY.
		String url = Uri.parse(ServerConfig.restUrl(ServerConfig.EVENTS)).buildUpon()
				.appendQueryParameter("srcType", srcType)
				.appendQueryParameter("eventType", eventType).build().toString();
		ServerConfig.request("GET", url, getSecretKey(), null, new ServerConfig.ResponseListener() {
			@Override
			public void onResponse(int code, String answer) {
				// A non-200 code, an unparseable body, or an empty body that Gson reads as null
				// all end in onEventItemRetrievalFailed.
				EventItems items = null;
				try {
					items = code == 200 ? GsonFactory.getGson().fromJson(answer, EventItems.class) : null;
				} catch (Exception e) {
					LogUtils.println("events: bad answer " + e);
				}
				if (items != null)
					listener.onEventItemRetrievalSucceeded(items);
				else
					listener.onEventItemRetrievalFailed();
			}
		});
	}

	public void postEventInfo(Event event, final OnEventsPostListener listener) {
		String body = GsonFactory.getGson().toJson(event);
		ServerConfig.request("POST", ServerConfig.restUrl(ServerConfig.EVENTS), getSecretKey(), body, new ServerConfig.ResponseListener() {
			@Override
			public void onResponse(int code, String answer) {
				// Only 200 counts as success.
				if (code == 200)
					listener.onEventPostSucceeded();
				else
					listener.onEventPostFailed();
			}
		});
	}
}
