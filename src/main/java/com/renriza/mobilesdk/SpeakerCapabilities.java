package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * What a device's speaker can do: talkback, the volume range and white-noise playback with its
 * tracks (from ATB/VOL or the camera's SPK_C JSON).
 */
@SuppressWarnings("unused")
public class SpeakerCapabilities {

	@Expose @SerializedName("talkback") private Boolean talkback;
	@Expose @SerializedName("volMin") private Integer volumeMin;
	@Expose @SerializedName("volMax") private Integer volumeMax;
	@Expose @SerializedName("playback") private Boolean playback;
	@Expose @SerializedName("playbackTrackList") private List<AudioTrack> playbackTrackList;

	/**
	 * Returns 0 when no maximum was received.
	 */
	public int getVolumeMax() {
		return volumeMax == null ? 0 : volumeMax;
	}

	public boolean isPlaybackSupported() {
		return playback == null ? false : playback;
	}

	/**
	 * The list itself, or null when none was received.
	 */
	public List<AudioTrack> getPlaybackTrackList() {
		return playbackTrackList;
	}
}
