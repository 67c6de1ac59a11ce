package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wi-Fi extender settings of a device ("wifiExtend": whether the extender is on).
 */
@SuppressWarnings("unused")
public class WifiExtenderSettings implements Cloneable {

	@Expose @SerializedName("enabled") private Boolean enabled;

	@Override
	protected WifiExtenderSettings clone() {
		WifiExtenderSettings clone = null;
		try {
			clone = (WifiExtenderSettings) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}
}
