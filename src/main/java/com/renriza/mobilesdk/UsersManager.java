/*
 * Keeps one shared manager, made by init, that reads the signed-in user's account with a GET and
 * writes it back with a PUT to the same REST path, both signed with getSecretKey.
 * retrieveCurrentUser stores the parsed answer in currentUser, and updateCurrentUser serializes
 * that same object, so changes made to the user a retrieval returned are what an update sends.
 * Both report through their listener: success only on status 200, otherwise the status code with
 * the parsed error body.
 */
package com.renriza.mobilesdk;

/**
 * The signed-in user's account on the cloud's REST API: read it, and write back changes made to it.
 */
public class UsersManager extends BaseManager {
	private static UsersManager instance;
	private RenrizaUser currentUser;

	public interface OnUserRetrievalFinishedListener extends BaseListener {
		void onUserRetrievalSucceeded(RenrizaUser user);

		void onUserRetrievalFailed(int errorCode, ErrorResponse errorResponse);
	}

	public interface OnUserUpdateListener extends BaseListener {
		void onUserUpdateSucceeded();

		void onUserUpdateFailed(int errorCode, ErrorResponse errorResponse);
	}

	public static void init() {
		// Later calls keep the first instance, so currentUser outlives repeated init calls.
		if (instance == null)
			instance = new UsersManager();
	}

	public static UsersManager getInstance() {
		return instance;
	}

	/** The user the last retrieval read; null before one succeeded. */
	public RenrizaUser getCurrentUser() {
		return currentUser;
	}

	public void retrieveCurrentUser(final OnUserRetrievalFinishedListener listener) {
		ServerConfig.request("GET", ServerConfig.restUrl(ServerConfig.CURRENT_USER), getSecretKey(), null, new ServerConfig.ResponseListener() {
			@Override
			public void onResponse(int code, String answer) {
				if (code == 200) {
					// currentUser changes only on 200; a failed retrieval keeps the user read
					// before.
					currentUser = GsonFactory.getGson().fromJson(answer, RenrizaUser.class);
					listener.onUserRetrievalSucceeded(currentUser);
				} else {
					listener.onUserRetrievalFailed(code, ServerConfig.parseError(answer));
				}
			}
		});
	}

	/** Sends the current user as it now stands. */
	public void updateCurrentUser(final OnUserUpdateListener listener) {
		String body = GsonFactory.getGson().toJson(currentUser);
		ServerConfig.request("PUT", ServerConfig.restUrl(ServerConfig.CURRENT_USER), getSecretKey(), body, new ServerConfig.ResponseListener() {
			@Override
			public void onResponse(int code, String answer) {
				if (code == 200)
					listener.onUserUpdateSucceeded();
				else
					listener.onUserUpdateFailed(code, ServerConfig.parseError(answer));
			}
		});
	}
}
