package com.renriza.mobilesdk;

/**
 * Receives the decoded video of a VideoConnectionManager and the changes of its stream.
 */
public interface ImageListener {

	/**
	 * A decoded frame. imgType 1 passes ARGB ints in argb (yuv is null), imgType 3 passes I420
	 * bytes in yuv (argb is null).
	 *
	 * @param mediaFormat the codec of the frame (Device.Codec value)
	 * @param rawBufferSize the size of the encoded frame
	 */
	public void imageUpdated(int[] argb, int argbSize, byte[] yuv, int yuvSize, int width, int height,
			int imgType, int mediaFormat, int rawBufferSize);

	/**
	 * An encoded frame that was kept (not dropped) and queued for decoding.
	 */
	public void encodedVideoDataUpdated(VideoFrameData videoFrameData);

	public void videoSizeUpdated(int videoWidth, int videoHeight);

	public void videoConnTypeUpdated(int connType);

	public void vbrFPSUpdated(double fps);

	public void vbrQualityUpdated(int quality);

	public void vbrRealFPSChanged(double realFps, double cameraFps);

	public void hasMicEnabled(String deviceAlias, boolean isMicEnabled);

	/**
	 * The server relay session ran out of time.
	 */
	public void timeout();

	/**
	 * No frame has arrived for the given number of milliseconds.
	 */
	public void notReceivingForTooLong(long period);
}
