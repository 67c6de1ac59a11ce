/*
 * Wraps a native decoder whose library is loaded once, trying two names. The constructor runs init
 * and records success in a static flag, so the latest construction decides the flag for every
 * instance. putSpeex feeds input, getRaw collects output and destroyDecoder releases the decoder;
 * each call is serialized on a per-instance lock and does nothing except return -1 when the flag
 * is false.
 */
package com.renriza.im;

import com.renriza.mobilesdk.LogUtils;

public class SpeexWrapper {
	private Object lock = new Object();
	private static boolean initialized = false;

	public SpeexWrapper() {

		try {
			init();
			initialized = true;
		} catch (Throwable t) {
			initialized = false;
		}
	}

	static {
		try {
			System.loadLibrary("speexWrapper");
		} catch (Throwable t) {
			try{
				System.loadLibrary("libspeexWrapper");
			}catch(Throwable tt)
			{
				tt.printStackTrace();
			}
		}
	}

	
	/**
	 * Returns false when ckNative throws, such as when neither library name loaded.
	 */
	public static boolean ckNativeLib()
	{
		boolean bRet = true;
		try {
			ckNative();
		} catch (Throwable t) {
			bRet =false;
		}
		return bRet;
	}
	private native static void ckNative();
	private native void init();
	private native void unInit(); // clean-up everything, delete all objects
	private native int processData(byte[] abSpeeData, int offset, int len);
	private native int getProcessData(byte[] abRetData);

	public void destroyDecoder() {
		if (!initialized) {
			return;
		}

		try {
			synchronized (lock) {
				unInit();
			}
		} catch (Throwable t) {
		}
	}

	
	public int putSpeex(byte[] abSpeeData, int offset, int len) {
		int ret = -1;
		if (!initialized) {
			return ret;
		}

		try {
			int result=-1;
			synchronized (lock) {
				result = processData(abSpeeData, offset,  len);
				// Any non-negative native result maps to 1.
				if (result >= 0){
					ret=1;
				}
			}
		} catch (Throwable t) {
			LogUtils.println("SpeexWrapper::put() throwable offset="+offset+" len="+len);
		}
		
		
		return ret;
	}

	public int getRaw(byte[] abRetData) {
		int ret = -1;
		if (!initialized) {
			return ret;
		}
		
		try {
			int result=-1;
			synchronized (lock) {
				result = getProcessData(abRetData);
				// Any positive native result reports a fixed 640 rather than the native count;
				// otherwise the result is -1.
				if (result>0){
					ret=640;
				}
			}
		} catch (Throwable t) {
			
		}
		
		return ret;
	}
}
