/*
 * Read-only Gson model of the notification channels a device supports and the motion filters it
 * offers; push and email are nullable and read as false when absent.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationCapabilities {

	public static enum Filter {
		@SerializedName("basicMotion") BASIC_MOTION,
		@SerializedName("objectsAndPeople") OBJECTS_AND_PEOPLE,
		@SerializedName("objectsOrPeople") OBJECTS_OR_PEOPLE,
		@SerializedName("peopleOnly") PEOPLE_ONLY
	}

	@Expose @SerializedName("push") private Boolean push;
	@Expose @SerializedName("email") private Boolean email;
	@Expose @SerializedName("filterList") private List<Filter> filterList;

	public boolean isPushNotificationSupported() {
		return push == null ? false : push;
	}

	public boolean isEmailNotificationSupported() {
		return email == null ? false : email;
	}

	/**
	 * Null when the JSON had no filterList.
	 */
	public List<Filter> getFilterList() {
		return filterList;
	}
}
