package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's error body, {"errors":[{"code":"..","description":".."}]}.
 */
public class ErrorResponse {

	@Expose @SerializedName("errors") private List<Error> errors;

	/**
	 * The list itself, or null when the body had none.
	 */
	public List<Error> getErrors() {
		return errors;
	}

	@Override
	public String toString() {
		return "ErrorResponse" + errors;
	}
}
