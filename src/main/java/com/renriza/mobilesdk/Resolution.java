/*
 * Represents a video resolution with an id, a description, a width and a height, mapped by Gson
 * from the keys id, descr, w and h. Equality and the hash use width and height only, so two
 * resolutions with different ids but the same size count as equal. The package-private constructor
 * builds one from a "WxH" string.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Resolution implements Cloneable {

	@Expose @SerializedName("id") String resolutionId;
	@Expose @SerializedName("descr") String description;
	@Expose @SerializedName("w") Integer width = 0;
	@Expose @SerializedName("h") Integer height = 0;

	@Override
	public String toString(){
		// For example width 1280 and height 720 give "1280x720", the same shape the String
		// constructor parses.
		return this.width + "x" + this.height;
	}

	@Override
	protected Resolution clone() {
		Resolution clone = null;
		try {
			clone = (Resolution) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}

	@Override
	public boolean equals(Object obj) {
		// The Integer field is unboxed against the int getter, so sizes are compared by value; id
		// and description play no part.
		return obj != null &&
				obj instanceof Resolution &&
				this.width == ((Resolution)obj).getWidth() &&
				this.height == ((Resolution)obj).getHeight();
	}

	@Override
	public int hashCode() {
		// For example 1280x720 hashes to 31 * 1280 + 720 = 40400, consistent with equals because
		// both use only width and height.
		return 31 * getWidth() + getHeight();
	}

	/**
	 * "640x480" sets 640 and 480; null or any string without exactly one "x" leaves 0x0. If the
	 * width parses but the height does not, the width is kept and the height stays 0, since the
	 * exception only prints.
	 */
	Resolution(String s) {
		try {
			if (s != null) {
				String[] parts = s.split("x");
				if (parts != null && parts.length == 2){
					width = Integer.parseInt(parts[0]);
					height = Integer.parseInt(parts[1]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getId() {
		return resolutionId;
	}

	public String getDescription() {
		return description;
	}

	public int getHeight() {
		return height == null ? 0 : height;
	}

	public int getWidth() {
		return width == null ? 0 : width;
	}

	void setId(String s) {
		this.resolutionId = s;
	}
}
