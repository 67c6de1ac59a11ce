package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One timeline event (a log entry, loud noise or motion clip) with its ISO 8601 start time and
 * values: {"type":"LOG_ENTRY","startTime":"..","values":{"category","code","text"}}.
 */
public class Event {

	public enum Type {
		LOG_ENTRY,
		AUDIO_DATAONLY,
		MOTION_MJPEG,
		MOTION_MP4
	}

	/**
	 * The details of a log entry, for example category "feeding", code "formula".
	 */
	public static class Values {
		@Expose @SerializedName("category") private String category;
		@Expose @SerializedName("code") private String code;
		@Expose @SerializedName("text") private String text;

		public String getCategory() {
			return category;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	@Expose @SerializedName("type") private Type type;
	@Expose @SerializedName("startTime") private String startTime;
	@Expose @SerializedName("values") private Values values;

	/**
	 * Null when absent or not in ISO 8601 form.
	 */
	public Date getStartTime() {
		return ISO8601DateFormat.parse(startTime);
	}

	public void setStartTime(String isoStartTime) {
		startTime = isoStartTime;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Values getValues() {
		return values;
	}

	public void initValues() {
		values = new Values();
	}
}
