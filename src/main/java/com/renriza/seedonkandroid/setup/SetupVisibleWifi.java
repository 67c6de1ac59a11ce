/*
 * Gson model for the camera's visible Wi-Fi reply, filled in by SetupManager when a
 * SETUP_VISIBLE_WIFI request returns 200. It holds the JSON "current" value and a "list" array,
 * and each array element maps to a nested VisibleWifi.
 */
package com.renriza.seedonkandroid.setup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SetupVisibleWifi {
	
	@SerializedName("current")
	@Expose
	private String current;
	
	/**
	 * Reads from the JSON key "list". The field stays null if the reply has no such key.
	 */
	@SerializedName("list")
	@Expose
	private List<VisibleWifi> visibleWifiList;

	public String getCurrent(){
		return this.current;
	}
	
	public List<VisibleWifi> getVisibleWifiList(){
		return this.visibleWifiList;
	}
	
	/**
	 * Holds one entry of the "list" array: its ssid, strength, secure flag and security protocol.
	 */
	public class VisibleWifi {
		@SerializedName("ssid")
		@Expose
		private String ssid;
		
		@SerializedName("strength")
		@Expose
		private int strength;
		
		@SerializedName("secure")
		@Expose
		private boolean secure;
		
		@SerializedName("securityProtocol")
		@Expose
		private String securityProtocol;
		
		public String getSSID(){
			return this.ssid;
		}
		
		public int getStrength(){
			return this.strength;
		}
		
		public boolean getSecure(){
			return this.secure;
		}
		
		public String getSecurityProtocol(){
			return this.securityProtocol;
		}
	}
}
