/*
 * Holds one schedule entry for a device as a Gson model: its kind (type, function), how it starts
 * and ends (clock time, sunrise or sunset with an offset, or a duration), a status, seven weekday
 * flags and a last-modified time. Setters compare old and new values and set the private modified
 * flag only on a real change. Times are "HH:mm" or "HH:mm:ss" strings, turned into seconds by
 * parseTimeToSeconds and back by formatSeconds. When endType is null, no end time is stored:
 * getEndTime derives it from startTime plus duration, and setEndTime rewrites the duration
 * instead.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

@GsonModel
public class Scheduler implements Cloneable {
	public enum Type{ @SerializedName("action") ACTION("action"), @SerializedName("filter") FILTER("filter");
		private String value;
		Type(String value){this.value = value;}
		public String getValue(){return value;}
	}

	public enum Function{ @SerializedName("cam/motion") CAM_MOTION("cam/motion"), @SerializedName("feed/motion") FEED_MOTION("feed/motion"), @SerializedName("feed/notification") FEED_NOTIFICATION("feed/notification");
		private String value;
		Function(String value){this.value = value;}
		public String getValue(){return value;}
	}

	public enum StartType{ @SerializedName("time") TIME("time"), @SerializedName("occasion") OCCASION("occasion");
		private String value;
		StartType(String value){this.value = value;}
		public String getValue(){return value;}
	}

	public enum EndType{ @SerializedName("time") TIME("time"), @SerializedName("occasion") OCCASION("occasion"), @SerializedName("duration") DURATION("duration");
		private String value;
		EndType(String value){this.value = value;}
		public String getValue(){return value;}
	}

	public enum StartOccasion{ @SerializedName("sunrise") SUNRISE("sunrise"), @SerializedName("sunset") SUNSET("sunset");
		private String value;
		StartOccasion(String value){this.value = value;}
		public String getValue(){return value;}
	}

	public enum EndOccasion{ @SerializedName("sunrise") SUNRISE("sunrise"), @SerializedName("sunset") SUNSET("sunset");
		private String value;
		EndOccasion(String value){this.value = value;}
		public String getValue(){return value;}
	}

	/**
	 * isActive counts every status except INACTIVE as active, including SINGLE_RUN and a null
	 * status.
	 */
	public enum Status{ @SerializedName("A") ACTIVE("A"), @SerializedName("I") INACTIVE("I"), @SerializedName("S") SINGLE_RUN("S");
		private String value;
		Status(String value){this.value = value;}
		public String getValue(){return value;}
	}

	@Expose @SerializedName("id") private String id;
	@Expose @SerializedName("deviceId") private String deviceId;
	@Expose	@SerializedName("type") private Type type;
	@Expose	@SerializedName("function") private Function function;
	@Expose @SerializedName("startType") private StartType startType;
	@Expose	@SerializedName("endType") private EndType endType;
	@Expose	@SerializedName("startTime") private String startTime;
	@Expose	@SerializedName("endTime") private String endTime;
	@Expose	@SerializedName("startOccasion") private StartOccasion startOccasion;
	@Expose	@SerializedName("startOffsetSec") private Integer startOffsetSec;
	@Expose	@SerializedName("endOccasion") private EndOccasion endOccasion;
	@Expose	@SerializedName("endOffsetSec") private Integer endOffsetSec;
	@Expose	@SerializedName("duration") private String duration;
	@Expose	@SerializedName("status") private Status status;
	/**
	 * The weekday flags are nullable; each is...Scheduled getter reads null as false, and each
	 * setter treats null as differing from any value.
	 */
	@Expose	@SerializedName("mo") private Boolean mondayScheduled;
	@Expose	@SerializedName("tu") private Boolean tuesdayScheduled;
	@Expose	@SerializedName("we") private Boolean wednesdayScheduled;
	@Expose	@SerializedName("th") private Boolean thursdayScheduled;
	@Expose	@SerializedName("fr") private Boolean fridayScheduled;
	@Expose	@SerializedName("sa") private Boolean saturdayScheduled;
	@Expose	@SerializedName("su") private Boolean sundayScheduled;
	@Expose	@SerializedName("lastModTime") private Date lastModTime;

	/**
	 * Set to true by the setters when a value actually changes; setDuration is the one setter that
	 * never sets it.
	 */
	private boolean modified = false;

	/**
	 * Shallow copy: lastModTime is a mutable Date shared by both copies, while the other fields
	 * are enums, Strings or boxed numbers that cannot change.
	 */
	@Override
	public Scheduler clone() {
		Scheduler clone = null;
		try {
			clone = (Scheduler) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}

	public boolean isOfType(Type type){
		return this.type == type;
	}

	public boolean isForFunction(Function function){
		return this.function == function;
	}

	public boolean isActive(){
		return this.status != Status.INACTIVE;
	}


	public String getId() {
		return id;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String newDeviceId) {
		// Null is ignored, so the device id cannot be cleared here.
		if (newDeviceId != null && !newDeviceId.equals(deviceId)) {
			deviceId = newDeviceId;
			modified = true;
		}
	}

	public Type getType() {
		return type;
	}

	public void setType(Type newType) {
		if (this.type != newType) {
			this.type = newType;
			modified = true;
		}
	}

	public Function getFunction() {
		return function;
	}

	public void setFunction(Function newFunction) {
		if (this.function != newFunction) {
			this.function = newFunction;
			modified = true;
		}
	}

	public StartType getStartType() {
		return startType;
	}

	public void setStartType(StartType newStartType) {
		if (this.startType != newStartType) {
			this.startType = newStartType;
			modified = true;
		}
	}

	public EndType getEndType() {
		return endType;
	}

	public void setEndType(EndType newEndType) {
		if (this.endType != newEndType) {
			this.endType = newEndType;
			modified = true;
		}
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String newStartTime) {
		// A null argument always counts as a change, so clearing an already-null start time still
		// sets modified.
		if ((newStartTime == null) || (!newStartTime.equals(this.startTime))) {
			this.startTime = newStartTime;
			modified = true;
		}
	}

	public String getEndTime() {
		// Derived end: start "22:30" with duration "03:00" gives (81000 + 10800) % 86400 = 5400,
		// returned as "01:30:00". The result always includes seconds, and a missing or unparseable
		// start or duration gives null.
		if (endType == null) {
			long duration = getDurationSeconds();
			long startSeconds = parseTimeToSeconds(this.startTime);
			if ((duration < 0) || (startSeconds < 0)) {
				return null;
			} else {
				return formatSeconds((startSeconds + duration) % SECONDS_PER_DAY);
			}
		} else {
			return endTime;
		}
	}

	public void setEndTime(String newEndTime) {
		if (endType == null) {
			// Without a valid start time there is nothing to measure a duration from, so the call
			// does nothing.
			if (startTime != null && parseTimeToSeconds(startTime) >= 0) {
				// Compared with the derived "HH:mm:ss" text, so "01:30" differs from "01:30:00"
				// and the duration is recomputed, though to the same number of seconds.
				if (newEndTime == null || !newEndTime.equals(getEndTime())){
					// A null or unparseable end gives -1, which setDurationFromSeconds ignores, but
					// modified is still set.
					setDurationFromSeconds(durationBetween(newEndTime));
					modified = true;
				}
			}
		} else {
			if ((newEndTime == null) || (!newEndTime.equals(this.endTime))) {
				this.endTime = newEndTime;
				modified = true;
			}
		}
	}

	public StartOccasion getStartOccasion() {
		return startOccasion;
	}

	public void setStartOccasion(StartOccasion newStartOccasion) {
		if (this.startOccasion != newStartOccasion) {
			this.startOccasion = newStartOccasion;
			modified = true;
		}
	}

	public Integer getStartOffsetSec() {
		return startOffsetSec;
	}

	public void setStartOffsetSec(Integer newStartOffsetSec) {
		if (!Objects.equals(this.startOffsetSec, newStartOffsetSec)) {
			this.startOffsetSec = newStartOffsetSec;
			modified = true;
		}
	}

	public EndOccasion getEndOccasion() {
		return endOccasion;
	}

	public void setEndOccasion(EndOccasion newEndOccasion) {
		if (this.endOccasion != newEndOccasion) {
			this.endOccasion = newEndOccasion;
			modified = true;
		}
	}

	public Integer getEndOffsetSec() {
		return endOffsetSec;
	}

	public void setEndOffsetSec(Integer newEndOffsetSec) {
		if (!Objects.equals(this.endOffsetSec, newEndOffsetSec)) {
			this.endOffsetSec = newEndOffsetSec;
			modified = true;
		}
	}

	public long getDurationSeconds() {
		// Uses the same clock-time parsing, so "01:30" means 5400 seconds; a null or malformed
		// duration gives -1.
		return parseTimeToSeconds(duration);
	}

	private void setDurationFromSeconds(long duration) {
		// Zero or negative values are dropped, so a zero-length duration is never stored. For
		// example 10800 is stored as "03:00:00".
		if (duration > 0) {
			String formattedDuration = formatSeconds(duration);
			if (formattedDuration != null && !formattedDuration.equals(this.duration)) {
				this.duration = formattedDuration;
				modified = true;
			}
		}
	}

	public void setDuration(String s) {
		// validate duration value
		if (parseTimeToSeconds(s) >= 0) {
			this.duration = s;
		}
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status newStatus) {
		if (this.status != newStatus) {
			this.status = newStatus;
			modified = true;
		}
	}

	public boolean isMondayScheduled() {
		return mondayScheduled == null ? false : mondayScheduled;
	}

	public void setMondayScheduled(boolean newValue) {
		if (mondayScheduled == null || mondayScheduled.booleanValue() != newValue) {
			mondayScheduled = newValue;
			modified = true;
		}
	}

	public boolean isTuesdayScheduled() {
		return tuesdayScheduled == null ? false : tuesdayScheduled;
	}

	public void setTuesdayScheduled(boolean newValue) {
		if (tuesdayScheduled == null || tuesdayScheduled.booleanValue() != newValue) {
			tuesdayScheduled = newValue;
			modified = true;
		}
	}

	public boolean isWednesdayScheduled() {
		return wednesdayScheduled == null ? false : wednesdayScheduled;
	}

	public void setWednesdayScheduled(boolean newValue) {
		if (wednesdayScheduled == null || wednesdayScheduled.booleanValue() != newValue) {
			wednesdayScheduled = newValue;
			modified = true;
		}
	}

	public boolean isThursdayScheduled() {
		return thursdayScheduled == null ? false : thursdayScheduled;
	}

	public void setThursdayScheduled(boolean newValue) {
		if (thursdayScheduled == null || thursdayScheduled.booleanValue() != newValue) {
			thursdayScheduled = newValue;
			modified = true;
		}
	}

	public boolean isFridayScheduled() {
		return fridayScheduled == null ? false : fridayScheduled;
	}

	public void setFridayScheduled(boolean newValue) {
		if (fridayScheduled == null || fridayScheduled.booleanValue() != newValue) {
			fridayScheduled = newValue;
			modified = true;
		}
	}

	public boolean isSaturdayScheduled() {
		return saturdayScheduled == null ? false : saturdayScheduled;
	}

	public void setSaturdayScheduled(boolean newValue) {
		if (saturdayScheduled == null || saturdayScheduled.booleanValue() != newValue) {
			saturdayScheduled = newValue;
			modified = true;
		}
	}

	public boolean isSundayScheduled() {
		return sundayScheduled == null ? false : sundayScheduled;
	}

	public void setSundayScheduled(boolean newValue) {
		if (sundayScheduled == null || sundayScheduled.booleanValue() != newValue) {
			sundayScheduled = newValue;
			modified = true;
		}
	}

	public Date getLastModTime() {
		return lastModTime;
	}


	/**
	 * Seconds from startTime forward to endTime, wrapping past midnight. For example, 22:00 to
	 * 01:00 gives 3600 - 79200 + 86400 = 10800, and equal times give a full day, 86400. A missing
	 * time or an end that does not parse gives -1.
	 */
	private long durationBetween(String endTime) {
		if (startTime == null || endTime == null) {
			return -1;
		}
		long start = parseTimeToSeconds(startTime);
		long end = parseTimeToSeconds(endTime);
		if (end < 0) {
			return -1;
		}
		// setEndTime calls this only after checking that startTime parses, so start is not -1 on
		// that path. A later end needs no wrap; an equal or earlier one is moved to the next day.
		if (end > start) {
			return end - start;
		} else {
			return (end - start) + SECONDS_PER_DAY;
		}
	}
	
	private long parseTimeToSeconds(String value) {
		long result = -1;
		if ("now".equals(value)) {
			// currentTimeMillis counts from the UTC epoch, so this gives the current UTC time of
			// day in seconds, e.g. 13:05:00 UTC gives 47100.
			return (System.currentTimeMillis() / 1000) % SECONDS_PER_DAY;
		}
		int[] timeParts = parseTimeParts(value);
		if (timeParts == null) {
			return result;
		}
		
		// "07:15:30" gives 7 * 3600 + 15 * 60 + 30 = 26130, and "07:15" gives 26100. Parts are not
		// range-checked: "25:99" gives 95940, and a negative hour gives a negative total, which
		// callers treat as invalid.
		long timeValueInSeconds = timeParts[0] * SECONDS_PER_HOUR + timeParts[1] * SECONDS_PER_MINUTE;
		if (timeParts.length == 3) {
			timeValueInSeconds += timeParts[2];
		}
		return timeValueInSeconds;
	}

	
	/**
	 * 86400, 3600 and 60 seconds.
	 */
	private static final int SECONDS_PER_DAY = 24 * 60 * 60;
	private static final int SECONDS_PER_HOUR = 60 * 60;
	private static final int SECONDS_PER_MINUTE = 60;
	
	/**
	 * Formats seconds as "HH:mm:ss"; null for negative input.
	 */
	private String formatSeconds(long value) {
		if (value < 0) {
			return null;
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat(":mm:ss", Locale.getDefault());
		// UTC keeps the local zone's offset from shifting the minutes and seconds read from the
		// epoch-based Date.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date d = new Date(value * 1000);
		// Hours come from division rather than the date pattern, so totals past a day still print;
		// for example 90000 gives "25:00:00".
		long hours = value / SECONDS_PER_HOUR;
		return String.format("%02d", hours) + sdf.format(d);
	}

	/**
	 * Returns two or three integers, or null for null input, fewer than two or more than three
	 * colon-separated parts, or any part Integer.parseInt rejects. split drops trailing empty
	 * strings, so "12:" yields one part and gives null.
	 */
	private int[] parseTimeParts(String value) {
		try {
			if (value != null) {
				String[] parts = value.split(":");
				if (parts == null || parts.length < 2 || parts.length > 3) {
					return null;
				}
				
				int[] timeParts = new int[parts.length];
				for (int i = 0; i < parts.length; i++) {
					timeParts[i] = Integer.parseInt(parts[i]);
				}
				
				return timeParts;
			}
		} catch (Exception e) {
			// malformed values are treated as missing
		}
		return null;
	}
}
