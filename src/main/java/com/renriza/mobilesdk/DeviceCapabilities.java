package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * What a device can do: its camera, speaker and lights ("cap" block of the device JSON).
 */
public class DeviceCapabilities {

	@Expose @SerializedName("cam") private CamCapabilities camCapabilities;
	@Expose @SerializedName("spk") private SpeakerCapabilities speakerCapabilities;
	@Expose @SerializedName("lightList") private List<LightCapabilities> lightCapabilities;

	public CamCapabilities getCamCapabilities() {
		return camCapabilities;
	}

	public SpeakerCapabilities getSpeakerCapabilities() {
		return speakerCapabilities;
	}

	/**
	 * The list itself, or null when the device has no lights.
	 */
	public List<LightCapabilities> getLightCapabilities() {
		return lightCapabilities;
	}
}
