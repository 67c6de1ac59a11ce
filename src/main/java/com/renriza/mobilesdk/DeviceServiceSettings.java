package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Settings of a device event service (motion or audio alerts): enabled flag and notifications.
 */
public class DeviceServiceSettings implements Cloneable {

	@Expose @SerializedName("enabled") private Boolean enabled;
	@Expose @SerializedName("notification") private NotificationSettings notification;

	@Override
	protected DeviceServiceSettings clone() {
		DeviceServiceSettings clone = null;
		try {
			clone = (DeviceServiceSettings) super.clone();
			if (notification != null) {
				clone.notification = notification.clone();
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}

	/**
	 * A missing block is created and stored, so changes to the returned object are kept.
	 */
	public NotificationSettings getNotificationSettings() {
		if (notification == null) {
			notification = new NotificationSettings();
		}
		return notification;
	}

	public void setNotificationSettings(NotificationSettings notification) {
		this.notification = notification;
	}
}
