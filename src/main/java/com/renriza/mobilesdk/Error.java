package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One error of a server error body: a code such as "username-exists" and its description.
 */
public class Error {

	@Expose @SerializedName("code") private String code;
	@Expose @SerializedName("description") private String description;

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return code + ": " + description;
	}
}
