package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Speaker settings of a device: volume and the playback (white noise) track, status and sleep
 * timer. The camera's own SPK_S JSON names ("volume", "status", "track", "sleepTimer") are read
 * into the raw fields and moved to the typed ones by applyFromJson.
 */
public class SpeakerSettings implements Cloneable {

	public enum PlaybackStatus {
		@SerializedName("play") PLAY,
		@SerializedName("stop") STOP
	}

	@Expose @SerializedName("vol") private Integer volume;
	@Expose @SerializedName("playbackStatus") private PlaybackStatus playbackStatus;
	@Expose @SerializedName("playbackTrack") private String playbackTrack;
	@Expose @SerializedName("playbackSleepTimer") private Scheduler playbackSleepTimer;

	// The camera's SPK_S names; emptied by applyFromJson, so they are not written back out.
	@SerializedName("volume") private Integer rawVolume;
	@SerializedName("status") private PlaybackStatus rawStatus;
	@SerializedName("track") private String rawTrack;
	@SerializedName("sleepTimer") private Scheduler rawSleepTimer;

	@Override
	protected SpeakerSettings clone() {
		SpeakerSettings clone = null;
		try {
			clone = (SpeakerSettings) super.clone();
			if (playbackSleepTimer != null) {
				clone.playbackSleepTimer = playbackSleepTimer.clone();
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}

	/**
	 * Copies the values that arrived under the camera's names into the typed fields. A name that
	 * was absent leaves its typed field unchanged.
	 */
	void applyFromJson() {
		if (rawVolume != null) {
			volume = rawVolume;
		}
		if (rawStatus != null) {
			playbackStatus = rawStatus;
		}
		if (rawTrack != null) {
			playbackTrack = rawTrack;
		}
		if (rawSleepTimer != null) {
			playbackSleepTimer = rawSleepTimer;
		}
		rawVolume = null;
		rawStatus = null;
		rawTrack = null;
		rawSleepTimer = null;
	}

	/**
	 * Returns 0 when no volume was received.
	 */
	public int getVolume() {
		return volume == null ? 0 : volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public void setPlaybackTrack(String track) {
		playbackTrack = track;
	}

	/**
	 * An absent status reads as STOP.
	 */
	public PlaybackStatus getPlaybackStatus() {
		return playbackStatus == null ? PlaybackStatus.STOP : playbackStatus;
	}

	public void setPlaybackStatus(PlaybackStatus status) {
		playbackStatus = status;
	}

	/**
	 * Like LightSettings.getSchedule, a missing timer gives a new Scheduler that is not stored;
	 * pass it to setPlaybackSleepTimer to keep it.
	 */
	public Scheduler getPlaybackSleepTimer() {
		return playbackSleepTimer == null ? new Scheduler() : playbackSleepTimer;
	}

	public void setPlaybackSleepTimer(Scheduler timer) {
		playbackSleepTimer = timer;
	}
}
