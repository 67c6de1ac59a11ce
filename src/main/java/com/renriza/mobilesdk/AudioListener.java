package com.renriza.mobilesdk;

/**
 * Receives the decoded audio of an AudioConnectionManager and changes of its connection type.
 */
public interface AudioListener {

	/**
	 * Decoded audio: 16-bit little-endian PCM in pcm (sbuffer is null as sent today).
	 *
	 * @param length the number of valid bytes in pcm
	 * @param is8KAudio true for 8 kHz audio
	 */
	public void audioUpdated(short[] sbuffer, byte[] pcm, int length, boolean is8KAudio);

	public void audioConnTypeUpdated(int connType);
}
