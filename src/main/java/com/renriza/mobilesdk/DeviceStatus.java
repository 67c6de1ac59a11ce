package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A device's live status: whether it is online and whether a firmware upgrade is running.
 */
public class DeviceStatus {

	@Expose @SerializedName("online") private Boolean online;
	@Expose @SerializedName("upgradeInProgress") private Boolean upgradeInProgress;

	/**
	 * An absent value reads as offline.
	 */
	public boolean isOnline() {
		return online == null ? false : online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isFirmwareUpgradeInProgress() {
		return upgradeInProgress == null ? false : upgradeInProgress;
	}

	public void setUpgradeInProgress(boolean upgradeInProgress) {
		this.upgradeInProgress = upgradeInProgress;
	}
}
