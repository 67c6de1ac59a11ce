/*
 * Holds one encoded frame as its own copy of the received bytes, with the codec, source
 * resolution, sequence number and key-frame flag needed to queue, filter and decode it; the copied
 * data always starts at index 0 and getDataSize equals its length.
 */
package com.renriza.mobilesdk;

public class VideoFrameData {
	private byte[] frameData = null;
	private int dataSize = 0;
	private int videoFormat = Device.Codec.UNKNOWN.getValue();
	private int width = 0;
	private int height = 0;
	private int seqNumber = 0;
	private boolean keyFrame = false;
	
	public VideoFrameData(byte[] data, int offset, int length, int videoFormat, int width, int height, int seqNumber, boolean keyFrame) {
		frameData = new byte[length];
		System.arraycopy(data, offset, frameData, 0, length);
		dataSize = length;
		this.videoFormat = videoFormat;
		this.width = width;
		this.height = height;
		this.seqNumber = seqNumber;
		this.keyFrame = keyFrame;
	}
	
	public final byte[] getVideoFrameData() {
		return frameData;
    }
	
	public final int getDataSize() {
		return dataSize;
	}
	
	public final int getVideoFormat() {
		return videoFormat;
	}
	
	public final int getWidth() {
		return width;
	}
	
	public final int getHeight() {
		return height;
	}
	
	final int getSeqNumber() {
		return seqNumber;
	}
	
	public final boolean isKeyFrame() {
		return keyFrame;
	}
}
