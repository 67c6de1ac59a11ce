/*
 * JNI binding to a native peer-to-peer and RTP streaming library. It holds one native handle per
 * instance plus process-wide static state. An instance is used in order: the constructor creates
 * the handle, setRenrizaP2PListener registers the callback target, one of startP2PDirect,
 * startP2PRemote or startRTP opens a session, send pushes data, and then stop and
 * destroyRenrizaP2P end it. Static helpers map four randomly chosen local RTP and RTCP ports
 * through UPnP on a background thread, remove them again, run AES decryption and probe the
 * library. Instance methods call native code only when the static initialized flag is set, and the
 * wrapper's public methods turn native errors into failure return values.
 */
package com.renriza.im;

import com.renriza.mobilesdk.LogUtils;

public class Seedonkp2pWrapper 
{
	/**
	 * RTP payload type numbers passed on by startRTP; P2PManager picks H264 for video and G711A
	 * for audio.
	 */
	public static final int SDNK_PT_VIDEO_MJPEG = 26;	//video
	public static final int SDNK_PT_VIDEO_MPEG4 = 99;	//video
	public static final int SDNK_PT_VIDEO_H264 = 102;	//video
	public static final int SDNK_PT_AUDIO_G711A = 8;	//audio

	
	private long nativeHandle = 0;
	
	/**
	 * Static, so the result of the most recent constructor decides, for every instance, whether
	 * native calls are attempted.
	 */
	private static boolean initialized = false;
	
	/**
	 * Set only by the UPnP thread after initUpnp returns 1. startRTP passes its current value, so
	 * a session started before that thread finishes passes false.
	 */
	private static boolean upnpMapped = false;
	
	/**
	 * Picked once per process in the range 20000 to 20499, since Math.random()*500 truncates to 0
	 * to 499. The other three ports follow from it: 20123 gives RTCP 20124, audio 20133 and audio
	 * RTCP 20134.
	 */
	private static int videoPort = (int)(Math.random()*500) + 20000;
	private static int videoRtcpPort = videoPort + 1;
	private static int audioPort = videoPort + 10;
	private static int audioRtcpPort = audioPort + 1;

	/**
	 * Tries the plain library name first, then the lib-prefixed one. A second failure is only
	 * printed, so init then throws and the constructor leaves initialized false.
	 */
	static
    {
		try
		{
			System.loadLibrary("seedonkp2pWrapper");
			LogUtils.println("RenrizaP2PWrapper::loadLibrary finished!");
		}
		catch (Throwable e)
		{
			try 
            {
                System.loadLibrary("libseedonkp2pWrapper");
            } 
            catch (Throwable loadException2) 
            {
				loadException2.printStackTrace();
            }
		}
    }
	
	


	public Seedonkp2pWrapper()
	{
		try
		{
			LogUtils.println("RenrizaP2PWrapper::init");
			
			nativeHandle = init();
			
			initialized = true;
		}
		catch (Throwable e)
		{
			initialized = false;
		}
	}
	
	/**
	 * Returns true only when the native probe returns without throwing, which requires the library
	 * to be linked.
	 */
	public static boolean ckNativeLib()
	{
		boolean result = false;
		
		try
		{
			ckNative();
			result = true;
		}
		catch (Throwable e) 
		{
			
		}
		
		return result;
	}

	
	public static void InitUpnp(final String localIp)
	{
		try
		{
			LogUtils.println("RenrizaP2PWrapper::InitUpnp");
			
			// The UPnP work runs on its own thread, so InitUpnp returns before any mapping exists.
			// Old mappings with the same descriptions for this IP are deleted first, and then each
			// port is mapped to the same external number.
			Thread InitUpnpThread = new Thread(new Runnable() {
	            public void run() {
	            	if (initUpnp() == 1)
	            	{
	            		upnpMapped = true;
	            		
	            		delAllUpnpPortMap(localIp, "sdnk-v");
	            		delAllUpnpPortMap(localIp, "sdnk-a");
	            		
		            	addUpnpPortMap(localIp, videoPort, videoPort, "sdnk-v");
		            	addUpnpPortMap(localIp, videoRtcpPort, videoRtcpPort, "sdnk-v");
		            	addUpnpPortMap(localIp, audioPort, audioPort, "sdnk-a");
		            	addUpnpPortMap(localIp, audioRtcpPort, audioRtcpPort, "sdnk-a");
	            	}
	            }
	        }, "InitUpnpThread");
			
			InitUpnpThread.start();
		}
		catch (Throwable e) {}
	}
	
	
	public static boolean DestroyUpnp()
	{
		boolean result = false;
		
		try
		{
			// The four port deletions run only if mapping succeeded, but destroyUpnp runs either
			// way.
			if (upnpMapped)
			{
				delUpnpPortMap(videoPort);
				delUpnpPortMap(videoRtcpPort);
				delUpnpPortMap(audioPort);
				delUpnpPortMap(audioRtcpPort);
			}
			
			LogUtils.println("RenrizaP2PWrapper::DestroyUpnp");
			destroyUpnp();
			result = true;
		}
		catch (Throwable e) {}
		
		return result;
	}
	
	
	public static int AESDec(byte[] key, int keyLen, byte[] data, int dataLen, byte[] out, int outLen)
	{
		// -1000 marks a thrown native error, such as an unloaded library; otherwise the native
		// result passes through unchanged.
		int result = -1000;
		
		try
		{
			result = aesDec(key, keyLen, data, dataLen, out, outLen);
		}
		catch (Throwable e) {}
		
		return result;
	}
	
	
	
	
	public void destroyRenrizaP2P()
	{
		if (initialized)
		{
			try 
			{
				LogUtils.println("RenrizaP2PWrapper::destroyRenrizaP2P() - 1");
				unInit(nativeHandle);
				nativeHandle = 0;
				LogUtils.println("RenrizaP2PWrapper::destroyRenrizaP2P() - 2");
			}
			catch (Throwable e) {}
		}
	}
	
	public void setRenrizaP2PListener(RenrizaP2PListener li)
	{
		if (initialized)
		{
			try
			{
				setListener(nativeHandle, li);
			}
			catch (Throwable e) {}
		}
	}
	
	
	
	
	public int startRTP(String viewerId, String netcaptureId, 
			String localip, 
			String serverIp, int serverFilePort,
			boolean forVideo, int payloadType, int fps, int frameSize)
	{
		int result = -1;
		
		if (!initialized) return result;
		
		try
		{
			// Chooses the video or the audio static port pair, the same pairs that InitUpnp maps.
			int localPort = forVideo ? videoPort : audioPort;
			int rtcpPort = forVideo ? videoRtcpPort : audioRtcpPort;
			
			result = startRTP(
					nativeHandle,
					viewerId,
					netcaptureId,
					localip,
					localPort,
					rtcpPort,
					serverIp,
					serverFilePort,
					forVideo,
					payloadType,
					fps,
					frameSize,
					upnpMapped);
		}
		catch (Throwable e) {}
		
		return result;
	}

	
	public void stop()
	{
		if (initialized)
		{
			try
			{
				LogUtils.println("RenrizaP2PWrapper::stop() - 1");
				stop(nativeHandle);
				LogUtils.println("RenrizaP2PWrapper::stop() - 2");
			}
			catch (Throwable e) {}
		}
	}
	
	
	
	public boolean send(byte[] data, int len)
	{
		boolean result = false;
		
		if (initialized)
		{
			try
			{
				// Only a native result of 1 counts as a successful send.
				if (send(nativeHandle, data, len) == 1)
					result = true;
			}
			catch (Throwable e) {}
		}
		
		return result;
	}
	
	
	public int startP2PDirect(
			String myId, String peerId, 
			String localip,
			String mac,
			String aesKey,
			String pip, int pport,
			int p2pmode,
			boolean forVideo)
	{
		int result = -1;
		LogUtils.println("1 myId=" + myId + ", peerId=" + peerId + ", localip=" + localip
				+ ", mac=" + mac + ", pip=" + pip + ", pport=" + pport + ", p2pMode=" + p2pmode);
		// -1 is returned when initialization failed or when the native call throws; the log line
		// above runs in either case.
		if (!initialized) return result;
		
		try
		{
			LogUtils.println("myId=" + myId + ", peerId=" + peerId + ", localip=" + localip
					+ ", mac=" + mac + ", pip=" + pip + ", pport=" + pport + ", p2pMode=" + p2pmode);
			
			result = startP2PDirect(
					nativeHandle,
					myId, peerId, localip, mac, aesKey,
					pip, pport, p2pmode,
					forVideo);
			
		}
		catch (Throwable e) {}
		
		return result;
	}
	
	public int startP2PRemote(
			String myId, String peerId, 
			String localip,
			String natAddr, String natAddr2,
			int tcpPort, int tcpPort2,
			int udpPort, int udpPort2,
			int p2pmode,
			boolean forVideo)
	{
		int result = -1;
		
		if (!initialized) return result;
		
		try
		{
			result = startP2PRemote(
					nativeHandle,
					myId, peerId, localip,
					natAddr, natAddr2,
					tcpPort, tcpPort2,
					udpPort, udpPort2,
					p2pmode,
					forVideo);
		}
		catch (Throwable e) {}
		
		return result;
	}
	
	
	
    /**
     * Instance entry points take the handle made by init; the static ones need no handle.
     */
    private native long init();
    private native void unInit(long handle);
    private native int setListener(long handle, RenrizaP2PListener li);
    private native int startRTP(long handle, String viewerId, String netcaptureId, 
			String localip, int localPort, int localRtcpPort,
			String serverIp, int serverFilePort,
			boolean forVideo, int payloadType, int fps, int frameSize, boolean upnpMapped);
    private native void stop(long handle);
    private native int send(long handle, byte[] data, int len);
    
    private native int startP2PDirect(
			long handle,
			String myId, String peerId, 
			String localip,
			String mac,
			String aesKey, 
			String pip, int pport,
			int p2pmode,
			boolean forVideo);
    
    private native int startP2PRemote(
			long handle,
			String myId, String peerId, 
			String localip,
			String natAddr, String natAddr2,
			int tcpPort, int tcpPort2,
			int udpPort, int udpPort2,
			int p2pmode,
			boolean forVideo);
    
    private static native int initUpnp();
    private static native void addUpnpPortMap(String localIp, int intPort, int extPort, String desp);
    private static native void destroyUpnp();
    private static native void delUpnpPortMap(int extPort);
    private static native void delAllUpnpPortMap(String localIp, String desp);
    private static native int aesDec(byte[] key, int keyLen, byte[] data, int dataLen, byte[] out, int outLen);
    private static native void ckNative();
    
    /**
     * Reason codes delivered to RenrizaP2PListener.renrizaP2PCallback.
     */
    public static final int RCB_START = 0;
    public static final int RCB_STOP = 1;
    public static final int RCB_FAILED = 2;
    public static final int RCB_NETWORK_ERROR = 100;
    public static final int RCB_DATA = 200;
    
}
