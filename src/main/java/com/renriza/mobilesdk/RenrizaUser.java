package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Properties;

/**
 * A cloud user: built from the login properties, or read from the REST server as JSON.
 */
public class RenrizaUser {
	@Expose @SerializedName("username") private String username;
	@Expose @SerializedName("alias") private String alias;
	@Expose @SerializedName("email") private String email;

	/** A null properties gives a user with empty fields. */
	public RenrizaUser(Properties properties) {
		Properties p = properties != null ? properties : new Properties();
		username = p.getProperty("username", "");
		alias = p.getProperty("alias", "");
		email = p.getProperty("email", "");
	}

	public String getUsername() {
		return username;
	}

	public String getAlias() {
		return alias;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
