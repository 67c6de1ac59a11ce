package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Doorbell settings of a device (the camera's DOORBELL_S JSON: whether the doorbell is on).
 */
@SuppressWarnings("unused")
public class DoorbellSettings implements Cloneable {

	@Expose @SerializedName("enabled") private Boolean enabled;

	@Override
	protected DoorbellSettings clone() {
		DoorbellSettings clone = null;
		try {
			clone = (DoorbellSettings) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}
}
