package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Microphone settings of a device: mic on/off, audio (loud noise) events, their sensitivity and
 * the event service. Filled from "enabled" or the camera's MIC_S JSON.
 */
public class MicSettings implements Cloneable {

	@Expose @SerializedName("enabled") private Boolean enabled;
	@Expose @SerializedName("events") private Boolean events;
	@Expose @SerializedName("eventSens") private Integer eventSensitivity;
	@Expose @SerializedName("eventService") private DeviceServiceSettings eventService;

	@Override
	protected MicSettings clone() {
		MicSettings clone = null;
		try {
			clone = (MicSettings) super.clone();
			if (eventService != null) {
				clone.eventService = eventService.clone();
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}

	public boolean isEventsEnabled() {
		return events == null ? false : events;
	}

	public void setEventsEnabled(boolean enabled) {
		events = enabled;
	}

	/**
	 * Returns 0 when no sensitivity was received.
	 */
	public int getEventSensitivity() {
		return eventSensitivity == null ? 0 : eventSensitivity;
	}

	public void setEventSensitivity(int sensitivity) {
		eventSensitivity = sensitivity;
	}

	public DeviceServiceSettings getDeviceServiceSettings() {
		return eventService;
	}

	public void setDeviceServiceSettings(DeviceServiceSettings serviceSettings) {
		eventService = serviceSettings;
	}
}
