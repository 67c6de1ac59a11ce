/*
 * Gson model of a device service's email and push flags, with a copy used when the enclosing
 * service settings are cloned.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Which notifications (email, push) a device service sends; absent flags read as off.
 */
public class NotificationSettings implements Cloneable {

	@Expose @SerializedName("email") private Boolean email;
	@Expose @SerializedName("push") private Boolean push;

	@Override
	protected NotificationSettings clone() {
		NotificationSettings clone = null;
		try {
			// super.clone copies both Boolean references, and since Boolean is immutable the copy
			// shares no mutable state.
			clone = (NotificationSettings) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}

	public boolean isPushNotificationEnabled() {
		return push == null ? false : push;
	}

	public void setPushNotificationEnabled(boolean enabled) {
		push = enabled;
	}
}
