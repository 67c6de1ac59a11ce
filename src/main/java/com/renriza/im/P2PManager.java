/*
 * Drives one peer connection, for video or audio, through a Seedonkp2pWrapper that it creates and
 * registers itself with. A caller sets a P2PListener and then starts the link by one of three
 * routes: directly to a peer address, remotely through two server addresses, or as RTP through a
 * server. A start the wrapper accepts only moves the status to connecting. Native callbacks then
 * set it to connected or disconnected, tell the listener the outcome and forward received data.
 * stop resets the status and drops the wrapper, after which start calls return false; two static
 * helpers report Wi-Fi state and a local IPv4 address.
 */
package com.renriza.im;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.SdkConfig;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public class P2PManager implements RenrizaP2PListener {
	/**
	 * Fixed at construction and passed to all three wrapper start calls. In startRTP it also
	 * chooses between the H.264 and G.711A payload types.
	 */
	private boolean videoMode = true;
	/**
	 * Becomes CONNECTING on an accepted start and CONNECTED on RCB_START. It returns to
	 * DISCONNECTED on stop, RCB_FAILED, RCB_STOP or RCB_NETWORK_ERROR.
	 */
	private int connStatus = P2P_CONN_STATUS_DISCONNECTED;
	/**
	 * Mode of the last accepted start, and -1 before any start and after stop. It is reported to
	 * the listener when RCB_START arrives.
	 */
	private int p2pMode = -1;
	
	private String peerId = null;
	
	
	private P2PListener p2pListener = null;

    private Seedonkp2pWrapper p2pWrapper = null;
    
	
	
	public static final int P2P_CONN_STATUS_DISCONNECTED = -1;
	public static final int P2P_CONN_STATUS_CONNECTING = 0;
	public static final int P2P_CONN_STATUS_CONNECTED = 1;
	
	
	
	
	
	/**
	 * Registers itself as the wrapper's listener, so native callbacks arrive in
	 * renrizaP2PCallback.
	 */
	public P2PManager(boolean forVideo)
	{
		videoMode = forVideo;
    	
    	p2pWrapper = new Seedonkp2pWrapper();
    	p2pWrapper.setRenrizaP2PListener(this);
	}
	
	
	
	public String getPeerId() { return peerId; }
	
	
	
	
	
	
	
	/**
	 * Reads Wi-Fi connectivity from the app context's ConnectivityManager and reports false when
	 * no context is set.
	 */
	public static boolean isOnWifi() {
		boolean result = false;
		
		Context ctx = SdkConfig.getAppContext();
		if (ctx != null)
		{
			ConnectivityManager mConnectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			if (mWiFi != null && mWiFi.isConnected())
				result = true;
		}
		
		LogUtils.println("P2PManager::isOnWifi=" + result);
		
		return result;
	}
	
	
	
	
	
	public static String getLocalIpAddress() {
		// This default is returned when there is no context, when neither Wi-Fi nor mobile data is
		// connected, when no address matches, or when a SocketException occurs.
		String result = "0.0.0.0";
		
		Context ctx = SdkConfig.getAppContext();
		if (ctx != null)
		{
			ConnectivityManager mConnectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mMobile = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	
			if (mWiFi != null && mWiFi.isConnected()) 
			{
				WifiManager wifiManager = (WifiManager) SdkConfig.getAppContext().getSystemService(Context.WIFI_SERVICE);
		        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		        // WifiInfo holds the first dotted field in the lowest byte, so bytes a, b, c, d
		        // from low to high print as a.b.c.d. Locale.US keeps the digits ASCII whatever the
		        // device locale is.
		        int ipAddress = wifiInfo.getIpAddress();
		         
		        result = String.format(Locale.US,
	                    "%d.%d.%d.%d",
	                    (ipAddress & 0xff),
	                    (ipAddress >> 8 & 0xff),
	                    (ipAddress >> 16 & 0xff),
	                    (ipAddress >> 24 & 0xff));
			}
			else if (mMobile != null && mMobile.isConnected())
			{
				// On mobile data, returns the first non-loopback IPv4 address in the order in
				// which the interfaces and their addresses are enumerated; IPv6 addresses are
				// skipped.
				try
				{
					for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
					{
						NetworkInterface intf = en.nextElement();
						
						LogUtils.println("===== interface details:" + intf.toString());
						
						for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
								.hasMoreElements();) 
						{
							InetAddress inetAddress = enumIpAddr.nextElement();
							
							String hostAddress = inetAddress.getHostAddress();
							LogUtils.println("ss=" + hostAddress);
							
							if (!inetAddress.isLoopbackAddress()) {
								
								if (inetAddress instanceof Inet4Address)
								{
									LogUtils.println( "interface name: " + intf.getName() + ";   " + "display name: " + intf.getDisplayName());
									return hostAddress;
								}
								
							}
						}
					}
				}
				catch (SocketException ex)
				{
					ex.printStackTrace();
				}
			}
		}

		return result;
	}
	
	
	
	
	
	
	
	
	/**
	 * Set this before starting, because the RCB_START and RCB_FAILED callbacks call the listener
	 * directly.
	 */
	public void setP2PListener(P2PListener li)
	{
		p2pListener = li;
	}
	
	
	
	
	public int getP2PConnStatus() { return connStatus; }
	
	
	/**
	 * peerId is recorded before the attempt and kept even when it fails. The wrapper takes the own
	 * id (myId) before the peer id.
	 */
	public boolean startP2PDirect(int mode, String id, String myId, 
			String locIp, String peerIp, int peerPort, 
			String mac, String aesKey)
	{
		boolean result = false;
		
		try
		{
			peerId = id;
			
			// Only a wrapper result of 1 counts as accepted. CONNECTED then waits for the
			// RCB_START callback. Any Exception, including the one raised when the wrapper has
			// been dropped by stop, yields false.
			int r = p2pWrapper.startP2PDirect(
					myId,
					id,
					locIp,
					mac,
					aesKey,
					peerIp,
					peerPort,
					mode,
					videoMode);
			
			if (r == 1)
			{
				connStatus = P2P_CONN_STATUS_CONNECTING;
				p2pMode = mode;
				
				LogUtils.println("startP2PDirect seems OK, m_isForVideo=" + videoMode);
				
				result = true;
			}
			else
			{
				LogUtils.println("startP2PDirect Failed, m_isForVideo=" + videoMode);
				
				result = false;
			}
		}
		catch (Exception e){}
		
		return result;
	}
	
	
	public boolean startP2PRemote(int mode, String id, String myId, String locIp,
			String stunAddr, String stunAddr2,
			int tcpPort, int tcpPort2, 
			int udpPort, int udpPort2)
	{		
		boolean result = false;
		
		try
		{
			peerId = id;
			
			// A null second address is sent as an empty string, while the first address is passed
			// on as given.
			String addr2 = stunAddr2 != null ? stunAddr2 : "";
			
			// Each non-positive port falls back on its own, to 9122 for TCP and 8122 for UDP:
			// tcpPort 0 and tcpPort2 7000 give tp 9122 and tp2 7000.
			int tp = tcpPort > 0 ? tcpPort : 9122;
			int tp2 = tcpPort2 > 0 ? tcpPort2 : 9122;
			int up = udpPort > 0 ? udpPort : 8122;
			int up2 = udpPort2 > 0 ? udpPort2 : 8122;
			
			LogUtils.println("startP2PRemote - 2 myid=" + myId + " peerId=" + id + " m_isForVideo=" + videoMode);
			
			int r = p2pWrapper.startP2PRemote(
					myId,
					id,
					locIp,
					stunAddr,
					addr2,
					tp, tp2,
					up, up2,
					mode,
					videoMode);
			
			if (r == 1)
			{
				connStatus = P2P_CONN_STATUS_CONNECTING;
				p2pMode = mode;
				
				LogUtils.println("startP2PRemote seems OK, m_isForVideo=" + videoMode);
				
				result = true;
			}
			else
			{
				LogUtils.println("startP2PRemote Failed, m_isForVideo=" + videoMode);
				
				result = false;
			}
		}
		catch (Exception e){}
		
		return result;
	}
	
	
	
	
	public boolean startRTP(int mode, String id, String myId, String locIp, String serverIp, int serverPort)
	{		
		boolean result = false;
		
		try
		{
			peerId = id;
			
			LogUtils.println("startRTP - 2 myid=" + myId + " peerId=" + id + " m_isForVideo=" + videoMode);
			
			// The peer id doubles as the device alias, and the fps in that device's camera
			// settings feeds the video stream.
			Device dev = DevicesManager.getInstance().getDeviceByAlias(id);
			
			int pt = videoMode ? Seedonkp2pWrapper.SDNK_PT_VIDEO_H264 : Seedonkp2pWrapper.SDNK_PT_AUDIO_G711A;
			
			Double fpsObj = dev.getSettings().getCamSettings().getFps();
			
			// A missing fps becomes 0 for video, and audio always uses 50 whatever the camera
			// setting is. frameSize is 262144 for video and 1024 for audio.
			int fps = fpsObj == null ? 0 : fpsObj.intValue();
			
			if (!videoMode)
				fps = 50;
			
			int frameSize = videoMode ? 262144 : 1024;
			
			int r = p2pWrapper.startRTP(
					myId,
					id,
					locIp,
					serverIp,
					serverPort,
					videoMode,
					pt,
					fps,
					frameSize);
			
			if (r == 1)
			{
				connStatus = P2P_CONN_STATUS_CONNECTING;
				p2pMode = mode;
				
				LogUtils.println("startRTP seems OK, m_isForVideo=" + videoMode);
				
				result = true;
			}
			else
			{
				LogUtils.println("startRTP Failed, m_isForVideo=" + videoMode);
				
				result = false;
			}
		}
		catch (Exception e){}
		
		return result;
	}
	

	
	
	
	public void stop()
	{
		// The status is reset before the wrapper is touched, so sendTalkbackData refuses at once.
		// The null check makes repeated stop calls harmless.
		connStatus = P2P_CONN_STATUS_DISCONNECTED;
		p2pMode = -1;
		
		try
		{
			if (p2pWrapper != null)
			{
				p2pWrapper.stop();
				p2pWrapper.destroyRenrizaP2P();
				p2pWrapper = null;
			}
		}
		catch (Exception e) {}
	}
	
	
	
	public boolean sendTalkbackData(byte[] data, int dataLen)
	{
		boolean result = false;
		
		// Sends only after RCB_START and before stop or a failure, stop or network-error callback.
		// Otherwise it returns false without calling the wrapper.
		if (connStatus == P2P_CONN_STATUS_CONNECTED)
		{
			result = p2pWrapper.send(data, dataLen);
		}
		
		return result;
	}
	
	
	
	
	
	//synchronized since it is called from threads in C code
	@Override
	public synchronized void renrizaP2PCallback(byte[] buf, int len, int reason, int dsc) 
	{
		// Exceptions, including any thrown by the listener, are swallowed so that none reach the
		// native caller.
		try
		{
			// Only RCB_START and RCB_FAILED report status to the listener. RCB_STOP and
			// RCB_NETWORK_ERROR change the status silently, and other reason codes are ignored.
			if (reason == Seedonkp2pWrapper.RCB_START)
			{
				LogUtils.println( "P2PManager:" + (videoMode ? "Video" : "Audio") + " Started" );
				connStatus = P2P_CONN_STATUS_CONNECTED;

				p2pListener.p2pConnInfoUpdated(true, p2pMode);
			}
			else if (reason == Seedonkp2pWrapper.RCB_FAILED)
			{
				LogUtils.println( "P2PManager:" + (videoMode ? "Video" : "Audio") + " Start failed" );
				connStatus = P2P_CONN_STATUS_DISCONNECTED;
				
				p2pListener.p2pConnInfoUpdated(false, -1);
			}
			else if (reason == Seedonkp2pWrapper.RCB_STOP)
			{
				LogUtils.println( "P2PManager:" + (videoMode ? "Video" : "Audio") + " Stopped" );
				
				connStatus = P2P_CONN_STATUS_DISCONNECTED;
			}
			else if (reason == Seedonkp2pWrapper.RCB_NETWORK_ERROR)
			{
				LogUtils.println( "P2PManager:" + (videoMode ? "Video" : "Audio") + " Reach max error count" );
				
				connStatus = P2P_CONN_STATUS_DISCONNECTED;
			}
			else if (reason == Seedonkp2pWrapper.RCB_DATA)
			{
				// Received data goes to the listener together with the dsc value, and is dropped
				// when no listener is set.
				if (p2pListener != null)
					p2pListener.p2pReceived(buf, dsc);
			}
		}
		catch (Exception e) {}
	}

	
}
