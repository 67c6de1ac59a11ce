package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A device's network block; it holds the Ethernet/Wi-Fi connection details under "eth".
 */
public class DeviceNetwork {

	@Expose @SerializedName("eth") private DeviceNetworkEth ethernet;

	public DeviceNetworkEth getEthernet() {
		return ethernet;
	}
}
