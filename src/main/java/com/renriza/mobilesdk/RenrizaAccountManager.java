package com.renriza.mobilesdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in account's credentials on the phone, in the preferences named by the key
 * given to init.
 */
public class RenrizaAccountManager {
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static RenrizaAccountManager instance;
	private final String key;

	private RenrizaAccountManager(String key) {
		this.key = key;
	}

	public static void init(String key) {
		instance = new RenrizaAccountManager(key);
	}

	public static RenrizaAccountManager getInstance() {
		return instance;
	}

	private SharedPreferences prefs() {
		return SdkConfig.getAppContext().getSharedPreferences(key, Context.MODE_PRIVATE);
	}

	public void saveAccount(String username, String password) {
		prefs().edit().putString(USERNAME, username).putString(PASSWORD, password).commit();
	}

	public void clearAccount() {
		prefs().edit().clear().commit();
	}

	/** "" when no account is saved. */
	public String getUsername() {
		return prefs().getString(USERNAME, "");
	}

	public String getPassword() {
		return prefs().getString(PASSWORD, "");
	}
}
