/*
 * Wraps a native media context, reached through a long handle, that either decodes compressed
 * video frames into BGRA ints or YUV bytes, or writes a file from H.264, BGRA or YUV video and PCM
 * audio. The constructor creates the handle and marks the instance ready. An Open call then picks
 * decoder or writer mode, and the decode and add methods check ready and that mode before using
 * the handle. closeWriter ends writing and notifies the recording listener, and destroy releases
 * the handle. The constructor, destroy and decode paths catch native errors, while the open, add
 * and close calls let them reach the caller.
 */
package com.renriza.im;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.LogUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class MediaWrapper {
	private long nativeHandle = 0;
	/**
	 * These defaults stay at 320x240 unless init returns a nonzero handle, because only then are
	 * the constructor arguments stored.
	 */
	private int width = 320;
	private int height = 240;
	private int videoCodec = Device.Codec.UNKNOWN.getValue();
	/**
	 * Set when this instance's init returned a handle, cleared by its destroy().
	 */
	private boolean ready = false;
	/**
	 * Static, so the static Yuv420PToArgb can check it: how many instances hold a handle.
	 */
	private static final AtomicInteger readyCount = new AtomicInteger();
	
	/**
	 * Set by the last successful Open call: true after OpenVideoWriter, false after
	 * OpenVideoDecoder. decodeH264 and decodeH264OutYUV require false; the add methods and
	 * closeWriter require true.
	 */
	private boolean isWriter = false;
	/**
	 * Set by OpenVideoWriter and cleared by closeWriter. While it is false, the add methods skip
	 * the native call and return false.
	 */
	private boolean writing = false;
	private String filename = null;
	
	private RecordingListener recordingListener = null;
	
	/**
	 * Loads ffmpeg before mediaWrapper. If either load throws, both are retried with lib-prefixed
	 * names. A second failure is only printed, so later native calls throw UnsatisfiedLinkError,
	 * which the constructor swallows, leaving the instance not ready.
	 */
	static
    {
        try 
        {
            System.loadLibrary("ffmpeg");
            System.loadLibrary("mediaWrapper");
            LogUtils.println("MediaWrapper", "libraries loaded!");
        } 
        catch (Throwable loadException) 
        {
        	loadException.printStackTrace();
        	
        	try 
            {
                System.loadLibrary("libffmpeg");
                System.loadLibrary("libmediaWrapper");
            } 
            catch (Throwable loadException2) 
            {
            	loadException2.printStackTrace();
            }
        	
        }
    }
	
    
    public MediaWrapper(int w, int h) 
	{
		try
		{
			// init may throw or return 0. In both cases ready stays false and readyCount is
			// unchanged, so the open, decode and add methods return their failure values.
			nativeHandle = init(w, h);
			
			if (nativeHandle != 0)
			{
				width = w;
				height = h;
				ready = true;
				readyCount.incrementAndGet();
			}
		}
		catch (Throwable e) {}
	}
	
	
	public void destroy()
	{
		// The ready flag lowers readyCount once per instance, so calling destroy again does
		// nothing. The flag and the count are updated even if unInit throws, which keeps the count
		// equal to the number of ready instances.
		if (ready)
		{
			try
			{
				if (nativeHandle != 0)
				{
					unInit(nativeHandle);
					nativeHandle = 0;
				}
			}
			catch (Throwable e) {}
			
			ready = false;
			readyCount.decrementAndGet();
		}
	}
	
	
	
	
    
    public boolean OpenVideoDecoder(int vBase)
    {
    	boolean result = false;
    	
    	// Only a native result of exactly 1 counts as success; any other value leaves the codec
    	// and the mode unchanged.
    	if (ready && nativeHandle != 0
    			&& openVideoDecoder(nativeHandle, vBase) == 1)
    	{
    		videoCodec = vBase;
        	isWriter = false;
        	result = true;
    	}
    	
    	return result;
    }
    
    
    
    public boolean OpenVideoWriter(String filenameParam, boolean enableAudio, int vBase, int aBase)
    {
    	boolean result = false;
    	
    	if (ready && nativeHandle != 0)
    	{
    		// Stored before the native result is checked, so a failed open still records the
    		// requested name.
    		filename = filenameParam;
    		
	    	// The audio flag crosses JNI as 1 or 0. Only a result of 1 switches the instance into
	    	// writer mode and starts writing.
	    	int r = openVideoWriter(nativeHandle, filenameParam, 
	    			enableAudio? 1:0, vBase, aBase);
	    	
	    	if (r == 1)
	    	{
	    		videoCodec = vBase;
	        	isWriter = true;
	        	writing = true;
	        	result = true;
	    	}
    	}
    	
    	return result;
    }
	
	
	
	
	public int decodeH264(byte[] compBuffer, int pos, int len, 
            int[] decompIntBuffer) 
	{
		int result = -1;
		
		if (ready && !isWriter)
		{
			try
			{
				result = decodeVideoToBgra(nativeHandle, compBuffer, pos, len, decompIntBuffer);
				
				// Zero and negative native results both become -1, so callers see either a
				// positive count or -1; a thrown error also leaves -1.
				if (result <= 0)
					result = -1;
			}
			catch (Throwable e) {}
		}
		
		return result;
	}
	
	public int decodeH264OutYUV(byte[] compBuffer, int pos, int len, 
            byte[] decompByteBuffer) 
	{
		int result = -1;
		
		if (ready && !isWriter)
		{
			try
			{
				result = decodeVideoToYuv(nativeHandle, compBuffer, pos, len, decompByteBuffer);
				
				if (result <= 0)
					result = -1;
			}
			catch (Throwable e) {}
		}
		
		return result;
	}
	
	/**
	 * Needs no handle, only some instance that holds one. Non-positive native results become -1.
	 */
	public static int Yuv420PToArgb(int w, int h, byte[] decompByteBuffer, int len, int[] decompIntBuffer)
	{
		int result = -1;
		
		if (readyCount.get() > 0)
		{
			try
			{
				int r = yuvToBgra(w, h, decompByteBuffer, len, decompIntBuffer);
				
				if (r > 0)
					result = r;
			}
			catch (Throwable e) {}
		}
		
		return result;
	}
	
	public int decodeMpeg4(byte[] compBuffer, int pos, int len, 
            int[] decompIntBuffer) 
	{
		int result = -1;
		
		if (ready)
		{
			try
			{
				// Calls the same native BGRA decoder as decodeH264 and checks ready alone.
				// Positive results pass through; anything else becomes -1.
				int r = decodeVideoToBgra(nativeHandle, compBuffer, pos, len, decompIntBuffer);
				
				if (r > 0)
					result = r;
			}
			catch (Throwable e) {}
		}
		
		return result;
	}
    
    
    
    public int getWidth() { return width; }
    
    public int getHeight() { return height; }
    
    public String getFilename() { return filename; }
    
    public int getVideoCodec() { return videoCodec; }
    
    public void setVideoCodec(int vc) { videoCodec = vc; }
    
    public void setRecordingListener(RecordingListener listener)
    {
    	recordingListener = listener;
    }
    
    public void closeWriter()
    {
    	if (ready && isWriter)
    	{
    		// Cleared first, so any later add call returns false without calling the native write
    		// functions.
    		writing = false;
    		close(nativeHandle);
    		
    		// The listener gets the written filename once and is then dropped. A second
    		// closeWriter still calls close but notifies nobody unless a new listener has been
    		// set.
    		if (recordingListener != null)
    		{
    			recordingListener.scanMedia(filename);
    			recordingListener = null;
    		}
    	}
    }
    
    public boolean addH264Video(byte[] data, int pos, int len)
    {
    	boolean result = false;
    	
    	if (ready && isWriter)
    	{
    		int r = 0;
    		
    		// While not writing, r stays 0 and the method returns false; only a native 1 counts as
    		// success. No catch surrounds the native write, so its errors reach the caller.
    		if (writing)
    		{
    			r = writeH264Video(nativeHandle, data, pos, len);
    		}
    		
    		if (r == 1)
    			result = true;
    	}
    	
    	return result;
    }
    
    
    public boolean addBgraVideo(int[] data, int pos, int len, long ts, int w, int h)
    {
    	boolean result = false;
    	
    	if (ready && isWriter)
    	{
    		int r = 0;
    		
    		if (writing)
    		{
    			r = writeBgraVideo(nativeHandle, data, pos, len, ts, w, h);
    		}
    		
    		if (r == 1)
    			result = true;
    	}
    	
    	return result;
    }
    
    
    public boolean addYuvVideo(byte[] data, int pos, int len, long ts, int w, int h)
    {
    	boolean result = false;
    	
    	if (ready && isWriter)
    	{
    		int r = 0;
    		
    		if (writing)
    		{
    			r = writeYuvVideo(nativeHandle, data, pos, len, ts, w, h);
    		}
    		
    		if (r == 1)
    			result = true;
    	}
    	
    	return result;
    }
    
    
    
    public boolean addPcmAudio(byte[] data, int pos, int len)
    {
    	boolean result = false;
    	
    	if (ready && isWriter)
    	{
    		int r = 0;
    		
    		if (writing)
    			r = writePcmAudio(nativeHandle, data, pos, len);
    		
    		if (r == 1)
    			result = true;
    	}
    	
    	return result;
    }
    
    
    private native long init(int w, int h);
    private native void unInit(long handle);
    
    private native int openVideoDecoder(long handle, int vc);
    private native int openVideoWriter(long handle, String filename, int enaudio, int vc, int ac);
    
    private native int decodeVideoToBgra(long handle, byte[] compBuffer, int pos, int len,
    		int[] decompIntBuffer);
    private native int decodeVideoToYuv(long handle, byte[] compBuffer, int pos, int len,
    		byte[] decompByteBuffer);
	private static native int yuvToBgra(int w, int h, byte[] decompByteBuffer, int len,
    		int[] decompIntBuffer);
    												    			
    
    private native int writeH264Video(long handle, byte[] data, int pos, int len);
    private native int writeBgraVideo(long handle, int[] data, int pos, int len, long ts, int w, int h);
    private native int writeYuvVideo(long handle, byte[] data, int pos, int len, long ts, int w, int h);
    private native int writePcmAudio(long handle, byte[] data, int pos, int len);
    
    private native void close(long handle);
}
