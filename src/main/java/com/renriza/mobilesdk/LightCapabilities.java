package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What one of a device's lights is (from the camera's LIGHT0_C JSON), with the enums its
 * settings use.
 */
public class LightCapabilities {

	public enum Type {
		@SerializedName("nightlight") NIGHTLIGHT
	}

	public enum SwitchState {
		@SerializedName("on") ON,
		@SerializedName("off") OFF,
		@SerializedName("program") PROGRAM
	}

	public enum Program {
		@SerializedName("on") ON,
		@SerializedName("off") OFF
	}

	@Expose @SerializedName("type") private Type type;

	public Type getType() {
		return type;
	}
}
