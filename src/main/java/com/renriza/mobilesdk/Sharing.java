package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * How a device is shared: live sharing, the friends it is shared with and whether it is hidden
 * (private).
 */
@SuppressWarnings("unused")
public class Sharing implements Cloneable {

	@Expose @SerializedName("shareLive") private Boolean shareLive;
	@Expose @SerializedName("sharedWith") private List<String> sharedWith;
	@Expose @SerializedName("hidden") private Boolean hidden;

	@Override
	protected Sharing clone() {
		Sharing clone = null;
		try {
			clone = (Sharing) super.clone();
			if (sharedWith != null) {
				clone.sharedWith = new ArrayList<String>(sharedWith);
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
