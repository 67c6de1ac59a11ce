package com.renriza.im;

/**
 * Told by MediaWrapper when a recording file has been closed, so it can be handed to the media
 * scanner.
 */
public interface RecordingListener {

	public void scanMedia(String path);
}
