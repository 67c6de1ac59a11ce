package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A device's hardware description: platform ("brand:model"), model, partner, firmware version
 * and location.
 */
@SuppressWarnings("unused")
public class DeviceHardware {

	@Expose @SerializedName("platform") private String platform;
	@Expose @SerializedName("model") private String model;
	@Expose @SerializedName("partnerId") private String partnerId;
	@Expose @SerializedName("firmwareVer") private String firmwareVersion;
	@Expose @SerializedName("latitude") private Double latitude;
	@Expose @SerializedName("longitude") private Double longitude;

	/**
	 * The raw CAM string, for example "Compro:TN600"; null when absent.
	 */
	public String getPlatform() {
		return platform;
	}

	public String getModel() {
		return model;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}
}
