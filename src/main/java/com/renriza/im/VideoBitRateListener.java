package com.renriza.im;

/**
 * Told by VideoBitRateManager when it changes the camera's frame rate or quality, and when it
 * has measured the frame rate actually received.
 */
public interface VideoBitRateListener {

	public void handleNewVideoFPS(double fps);

	public void handleNewVideoQuality(int quality);

	public void handleRealVideoFPS(double fps);
}
