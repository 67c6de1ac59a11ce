/*
 * Holds one audio track entry read from JSON by Gson: each field is filled from the key named in
 * its @SerializedName and read only through its getter.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AudioTrack {
	@SerializedName("id")
	@Expose
	private String id;//"noise01",
	
	@SerializedName("descr")
	@Expose
	private String description;//"Fan Noise A",
	
	@SerializedName("type")
	@Expose
	private Type type;//"noise",
	
	/**
	 * If the JSON has no "lengthSec" key, Gson leaves this at 0.
	 */
	@SerializedName("lengthSec")
	@Expose
	private int lengthSec = 0;//35
	
	@SerializedName("folder")
	@Expose
	private String folder;//"sd"
	
	public enum Type {
		@SerializedName("noise")
		NOISE("noise"),
		
		@SerializedName("music")
		MUSIC("music");
		
		private final String value;
		
		private Type(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return value;
		}
	}
	
	public String getId() {
		return id;
	}
	
	public String getDescription() {
		return description;
	}
	
	public Type getType() {
		return type;
	}
	
	public int getLengthSec() {
		return lengthSec;
	}
	
	public String getFolder() {
		return folder;
	}
}
