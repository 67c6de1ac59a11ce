/*
 * Builds a JSON body for each account request, sends it with ServerConfig.request using the
 * caller's key, and turns the HTTP status of the answer into one success or failure call on the
 * listener. Only status 200 counts as success, and the code grant also needs a "code" in the
 * answer. The password change also updates the saved account before telling its listener.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Properties;

/**
 * The account requests to the cloud's REST API: sign-up, forgotten password or username,
 * password change and authorization code. Each answers its listener on the main thread.
 */
public class AccountRequestHandler {

	public void signup(String key, String username, String password, String email, Properties optionalProperties,
			final AuthenticationManager.OnSignupFinishedListener listener) {
		JsonObject body = new JsonObject();
		// Optional properties go in first, so one named username, password or email is replaced by
		// the explicit values below; every value is sent as a JSON string through String.valueOf.
		if (optionalProperties != null) {
			for (Map.Entry<Object, Object> e : optionalProperties.entrySet())
				body.addProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
		}
		body.addProperty("username", username);
		body.addProperty("password", password);
		body.addProperty("email", email);
		ServerConfig.request("POST", ServerConfig.accountUrl(ServerConfig.USERS), key, body.toString(), new ServerConfig.ResponseListener() {
			@Override
			public void onResponse(int code, String answer) {
				// Any status other than 200, such as 201 or 409, is a failure, reported with the
				// code and the error parsed from the answer.
				if (code == 200)
					listener.onSignupSucceeded();
				else
					listener.onSignupFailed(code, ServerConfig.parseError(answer));
			}
		});
	}

	public void initiateForgotPassword(String key, String username, String email, final AuthenticationManager.ForgotPasswordListener listener) {
		JsonObject body = new JsonObject();
		body.addProperty("username", username);
		body.addProperty("email", email);
		ServerConfig.request("POST", ServerConfig.accountUrl(ServerConfig.FORGOT_PASSWORD), key, body.toString(), new ServerConfig.ResponseListener() {
			@Override
			public void onResponse(int code, String answer) {
				// The forgot-password and forgot-username listeners get no status or message on
				// failure, only the call itself.
				if (code == 200)
					listener.onInitiationSucceeded();
				else
					listener.onInitiationFailed();
			}
		});
	}

	public void initiateForgotUsername(String key, String email, final AuthenticationManager.ForgotUsernameListener listener) {
		JsonObject body = new JsonObject();
		body.addProperty("email", email);
		ServerConfig.request("POST", ServerConfig.accountUrl(ServerConfig.FORGOT_USERNAME), key, body.toString(), new ServerConfig.ResponseListener() {
			@Override
			public void onResponse(int code, String answer) {
				if (code == 200)
					listener.onInitiateForgotUsernameSucceeded();
				else
					listener.onInitiateForgotUsernameFailed();
			}
		});
	}

	public void changePassword(String key, String oldPassword, final String newPassword, final AuthenticationManager.ChangePasswordListener listener) {
		JsonObject body = new JsonObject();
		body.addProperty("oldPassword", oldPassword);
		body.addProperty("newPassword", newPassword);
		// Unlike the other account requests this one goes to restUrl, not accountUrl, and uses
		// PUT.
		ServerConfig.request("PUT", ServerConfig.restUrl(ServerConfig.CURRENT_PASSWORD), key, body.toString(), new ServerConfig.ResponseListener() {
			@Override
			public void onResponse(int code, String answer) {
				if (code == 200) {
					// A saved account keeps the password that now signs it in.
					RenrizaAccountManager saved = RenrizaAccountManager.getInstance();
					// The saved password is replaced only when an account with a non-empty
					// username is saved, and before the listener runs, so the listener already
					// sees the new one.
					if (saved != null && !saved.getUsername().isEmpty())
						saved.saveAccount(saved.getUsername(), newPassword);
					listener.onChangePasswordSucceeded();
				} else
					listener.onChangePasswordFailed(code, ServerConfig.parseError(answer));
			}
		});
	}

	public void codeGrant(String key, String clientId, String responseType, String redirectUri, final AuthenticationManager.CodeGrantListener listener) {
		JsonObject body = new JsonObject();
		body.addProperty("clientId", clientId);
		body.addProperty("responseType", responseType);
		body.addProperty("redirectUri", redirectUri);
		ServerConfig.request("POST", ServerConfig.restUrl(ServerConfig.CODE_GRANT), key, body.toString(), new ServerConfig.ResponseListener() {
			@Override
			public void onResponse(int code, String answer) {
				String grant = null;
				try {
					// Any answer that is not JSON, is empty, or lacks "code" throws here or yields
					// nothing, which leaves grant null; the answer is parsed whatever the status.
					grant = GsonFactory.getGson().fromJson(answer, JsonObject.class).get("code").getAsString();
				} catch (Exception e) {
					LogUtils.println("code grant: no code in the answer");
				}
				// A 200 answer of {} still fails, calling onCodeGrantFailed(200).
				if (code == 200 && grant != null)
					listener.onCodeGrantSucceeded(grant);
				else
					listener.onCodeGrantFailed(code);
			}
		});
	}
}
