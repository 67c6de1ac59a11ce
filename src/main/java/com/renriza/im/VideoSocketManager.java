/*
 * Sets up, tears down and receives a video stream from a remote device, choosing among a direct
 * P2P link, RTP through the P2P manager, a server-requested connection and a server relay.
 * setupMediaConnection picks a requested connection type from the device's capabilities and
 * network data and either starts a direct link or sends a require-video-send command. handleAVMid
 * stores the mid and server option that handleAcceptAVReceive later uses to open the relay channel
 * or start RTP. handleP2PConnResult steps down on failure from direct to type 2 to type 0.
 * Incoming packets reach serverRelayReceived or p2pReceived, which check framed headers, decrypt
 * P2P payloads when flagged, and pass each length-prefixed frame to the VideoConnectionManager.
 */
package com.renriza.im;

import android.os.AsyncTask;
import android.os.Handler;

import com.creosys.cxs.net.CXC_CommandItem;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DeviceInfo;
import com.renriza.mobilesdk.DeviceNetworkEth;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.VideoConnectionManager;

import java.util.Vector;

/**
 * Connection state inherited from MediaConnectionManager is shared by the setup, command and
 * receive paths below: the destination alias, requested and real connection types, the direct-P2P
 * flag, the P2P manager and the AES key.
 */
public class VideoSocketManager extends MediaConnectionManager {
	/**
	 * Receives connection outcomes, relay timeouts and every parsed video frame; assigned once in
	 * the constructor.
	 */
	private VideoConnectionManager videoManager;
	/**
	 * Set by setupMediaConnection and sent in every require-video-send command as "1" or "0".
	 */
	private boolean requireMobileStream;
	
	public VideoSocketManager(VideoConnectionManager videoMgr) {
		super(true);
		videoManager = null;
		requireMobileStream = false;
		videoManager = videoMgr;
	}
	
	/**
	 * With start true, removes any pending timeout before posting, so at most one is queued; with
	 * false it only cancels. Nothing happens without a ConnectionManager instance, and exceptions
	 * are swallowed.
	 */
	private void scheduleRelayTimeout(boolean start) {
		try {
			ConnectionManager connMgr = ConnectionManager.getInstance();
			if (connMgr != null) {
				if (start) {
					timeoutHandler.removeCallbacks(relayTimeoutTask);
					
					// Minutes to milliseconds: a relay setting of 5 gives 5 * 60 * 1000 = 300000
					// ms.
					int videoRelayInMs = connMgr.getVideoRelay() * 60 * 1000;
					timeoutHandler.postDelayed(relayTimeoutTask, videoRelayInMs);
				} else {
					timeoutHandler.removeCallbacks(relayTimeoutTask);
				}
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * Starts from type 2 with no direct link, upgrades to 8 or 9 for RTP-capable cameras, or tries
	 * a direct link for direct-connect devices. The command is sent only when no direct link was
	 * started. Any exception, such as from a device alias that is not found, is printed and ends
	 * setup without a command.
	 */
	public void setupMediaConnection(String dstUserAlias, boolean mobileStream,
			VideoConnectionManager.OnVideoStartFinishedListener listener) {
		try {
			ConnectionManager connMgr = ConnectionManager.getInstance();
			if (connMgr != null) {
				m_requireConnType = 2;
				m_bP2PDirect = false;
				m_dstId = dstUserAlias;
				requireMobileStream = mobileStream;
				DevicesManager devMgr = DevicesManager.getInstance();
				
				DeviceInfo device = (DeviceInfo) devMgr.getDeviceByAlias(m_dstId);
				mAesKey = device.getSettings().getCamSettings().getAesKey();
				
				// RTP capability takes precedence over direct connect; a non-empty AES key selects
				// type 9, a null or empty one type 8.
				if (device.getCapabilities().getCamCapabilities().isRtpSupported()) {
					if (mAesKey != null && !mAesKey.equals("")) {
						m_requireConnType = 9;
					} else {
						m_requireConnType = 8;
					}
				} else if (device.supportsDirectConnect()) {
		            DeviceNetworkEth deviceEthernet = device.getNetwork().getEthernet();
		            String lipAddr = deviceEthernet.getLocalIp();
		            String wipAddr = deviceEthernet.getUpnpIp();
		            String gipAddr = deviceEthernet.getGlobalIp();
		            String macAddr = deviceEthernet.getMacAddress();
		            int lport = deviceEthernet.getLocalPort();
		            int wport = deviceEthernet.getUpnpPort();
		            
		            String myGIP = connMgr.getGlobalIP();
		            String myIP = P2PManager.getLocalIpAddress();
		            
		            LogUtils.println("Phone's global IP: " + myGIP);
		            
		            // When areSameNetwork reports true, the device's local address and local port
		            // become the direct target.
		            boolean sameNetwork = areSameNetwork(myGIP, myIP, gipAddr, lipAddr);
		            if (sameNetwork) {
		        		m_bP2PDirect = true;
		            	wipAddr = lipAddr;
		            } else {
		            	// Across networks a direct link needs a UPnP mapping that is non-null, not
		            	// "0", has a non-zero port, equals the device's global IP, and whose
		            	// global IP differs from the phone's. Any failed test clears target and
		            	// port so no attempt follows; otherwise the UPnP port and the phone's
		            	// global IP are used.
		            	if (wipAddr == null || wipAddr.equals("0") || wport == 0 ||
		            			!wipAddr.equals(gipAddr) || gipAddr.equals(myGIP)) {
		            		wipAddr = null;
		            		lport = 0;
		            	} else {
		            		m_bP2PDirect = true;
		            		lport = wport;
		            		myIP = myGIP;
		            	}
		            }
		            
		            LogUtils.println("p2pDirect, lip=" + lipAddr + ", gip=" + gipAddr +
		            		", aip=" + myIP + ", m_myGip=" + myGIP + ", mac=" + macAddr + "\n");
		            LogUtils.println("sameNetwork=" + sameNetwork);
		            
		            // The result of startP2PDirect replaces the flag, so a refused start falls
		            // through to the command below.
		            if (m_bP2PDirect) {
		            	m_bP2PDirect = m_p2pMgr.startP2PDirect(2, dstUserAlias, userAlias,
		                                myIP, wipAddr, lport, macAddr, mAesKey);
		            }
				}

				// m_requireConnType is still 2, 8 or 9 here, depending on the branch taken above.
				if (m_bP2PDirect == false) {
					LogUtils.println("setupMediaConnection P2PDirect failed, try connType=" +
								m_requireConnType + ", m_isForVideo=" + m_isForVideo);
					
					sendRequireAVSend(m_requireConnType);
				}
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Builds a pipe-separated command of alias, type and mobile-stream flag, e.g.
	 * "require-video-send|me|9|1|" sent to m_dstId. handleP2PConnResult also uses it to request
	 * fallback types.
	 */
	@Override
	public void sendRequireAVSend(int connType) {
		ConnectionManager connMgr = ConnectionManager.getInstance();
		if (connMgr != null) {
			String sconnType = Integer.toString(connType);
	        String smobileStream = (requireMobileStream == true ? "1" : "0");
	        String cmd = "require-video-send|" + userAlias + "|";
	        cmd = cmd + sconnType + "|";
	        cmd = cmd + smobileStream + "|";
	        connMgr.sendCmd(cmd, m_dstId);
		}
	}
	
	/**
	 * Tells the peer to begin sending; called from handleAcceptAVReceive before any channel is
	 * opened.
	 */
	@Override
	public void sendStartAVReceive(String dstUserAlias) {
		try {
			ConnectionManager connMgr = ConnectionManager.getInstance();
			if (connMgr != null) {
				String cmd = "start-video-receive|" + userAlias + "|";
        		connMgr.sendCmd(cmd, dstUserAlias);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears m_dstId first, so a later handleAcceptAVReceive does nothing. A direct link is
	 * stopped without any command. Otherwise stop-video-receive is sent; relay sessions (real type
	 * 0) then cancel the timeout, stop the refresh thread and delete the video channel, while
	 * other types stop the P2P manager.
	 */
	@Override
	public void sendStopAVReceive(String dstUserAlias) {
		try {
			ConnectionManager connMgr = ConnectionManager.getInstance();
			if (connMgr != null) {
				m_dstId = null;

				if (m_bP2PDirect == true) {
					// m_p2pMgr.stop() runs on a new thread, so this method returns before the link
					// is down.
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							m_p2pMgr.stop();
							LogUtils.println("VideoConnMgr::m_p2pMgr.stop() P2PDirect");
						}
					});
					t.start();
				} else {
					String cmd = "stop-video-receive|" + userAlias + "|"; 
					cmd = cmd + "1" + "|";
					connMgr.sendCmd(cmd, dstUserAlias);
					
					if (m_realConnType == 0) {
						scheduleRelayTimeout(false);
						
						LogUtils.println("VideoConnMgr::stop refresh -1");
						stopAVRefreshThread();
						LogUtils.println("VideoConnMgr::stop refresh -2");
						connMgr.deleteCommVideo(true);
						LogUtils.println("VideoConnMgr::deleteCommVideo");
					} else {
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								m_p2pMgr.stop();
								LogUtils.println("VideoConnMgr::m_p2pMgr.stop()");
							}
						});
						t.start();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Acts only when a non-empty destination is set: sends start-video-receive, then opens the
	 * relay channel for type 0, or for other types starts RTP when the P2P manager reports
	 * disconnected.
	 */
	@Override
	public void handleAcceptAVReceive() {
		if (m_dstId != null && !m_dstId.equals("")) {
			ConnectionManager connMgr = ConnectionManager.getInstance();
			if (connMgr != null) {
				sendStartAVReceive(m_dstId);
				
				if (m_requireConnType == 0) {
					try {
						// setCommVideo runs in doInBackground with the values from handleAVMid,
						// and the result is handled in onPostExecute on the main thread.
						new AsyncTask<Void, Integer, Boolean>() {
							@Override
							protected Boolean doInBackground(Void... params) {				
								ConnectionManager connMgr = ConnectionManager.getInstance();
				    			return connMgr.setCommVideo(m_mid, m_serverOpt);
							}
							
							@Override
							protected void onPostExecute(Boolean result) {
								handleSetupResult(result);
							}
							
							protected void handleSetupResult(Boolean result) {
							    // On success the type is reported as 0 without a direct link, the
							    // relay timeout is armed, and the refresh thread starts unless
							    // m_running is already true.
							    if (result) { 
									videoManager.handleConnType(false, 0);
									videoManager.handleConnResult(true);
									
									scheduleRelayTimeout(true);
									
									if (m_running != true) {
										startAVRefreshThread();
									}
								} else {
									LogUtils.println("Failed to setup video channel for Server-Relay.");
									videoManager.handleConnResult(false);		
								}  
							}
						}.execute();
					} catch (Exception e) {} 
				} else {
					// When the P2P manager is not disconnected, nothing is started or reported.
					if (m_p2pMgr.getP2PConnStatus() == P2PManager.P2P_CONN_STATUS_DISCONNECTED) {
						String myIP = P2PManager.getLocalIpAddress();
						boolean success = false;
						
						if (m_requireConnType == 8 || m_requireConnType == 9) {
							// m_serverOpt is read as host:port, split at the first colon; "h:5000"
							// gives ip "h" and port 5000.
							int index = m_serverOpt.indexOf(":");
							String ip = m_serverOpt.substring(0, index);
							String port = m_serverOpt.substring(index + 1);
							int nport = Integer.parseInt(port);
							
							success = m_p2pMgr.startRTP(m_requireConnType, m_dstId, userAlias, myIP, ip, nport);
						} 
						
						// Types other than 8 and 9 leave success false, so they, like a refused
						// startRTP, reach handleP2PConnResult as a failure and trigger the next
						// fallback request.
						if (success != true) {
							handleP2PConnResult(false, -1);
						}
					}
				}
			}
		}

	}

	/**
	 * handleAcceptAVReceive reads both values: the option as host:port for RTP, and both together
	 * for the relay channel.
	 */
	@Override
	public void handleAVMid(String mid, String opt) {
		m_mid = mid;
		m_serverOpt = opt;
	}
	
	@Override
	protected Vector<CXC_CommandItem> sendAVRefreshWait() {
		ConnectionManager connMgr = ConnectionManager.getInstance();
		if (connMgr == null) {
			return null;
		} else {
			return connMgr.sendVideoRefreshWait();
		}
	}

	@Override
	protected void sendKeepSocketAlive() {
		ConnectionManager connMgr = ConnectionManager.getInstance();
		if (connMgr != null) {
			connMgr.sendKeepSocketAlive(3);
		}
	}

	@Override
	protected void deleteCommAV() {
		ConnectionManager connMgr = ConnectionManager.getInstance();
		if (connMgr != null) {
			connMgr.deleteCommVideo(true);
		}
	}

	/**
	 * Relay layout: command byte 5, an id byte, a big-endian 4-byte alias length, the alias, a
	 * big-endian 4-byte data length reaching exactly to the end, four header bytes (flag, video
	 * id, mobile-stream, encryption flag), then frames with little-endian 4-byte length prefixes.
	 * Frames pass undecrypted, marked as key frames, with user index 0.
	 */
	@Override
	public void serverRelayReceived(byte[] packet) {
		int index = 0;
        int packetLen = packet.length;
		
		if (packetLen < 6) {
			LogUtils.println("Video serverRelayReceived: imcomplete packet, size=" + packetLen);
			return;
		}
		
		byte cmd = packet[index++];
        byte aid = packet[index++];
        if (cmd != 5) {
        	LogUtils.println("Video serverRelayReceived: invalid packet header, cmd=" + cmd);
        	return;
        }
        
        int srcUserIdLen = 0; 
        // Big-endian: bytes 00 00 00 05 give 5, so a 5-byte alias follows.
        srcUserIdLen = packet[index++] & 0xFF; 
        srcUserIdLen <<= 8;
        srcUserIdLen += packet[index++] & 0xFF; 
        srcUserIdLen <<= 8;
        srcUserIdLen += packet[index++] & 0xFF;
        srcUserIdLen <<= 8;
        srcUserIdLen += packet[index++] & 0xFF;
        
        // Rejects a negative length from a high first byte, or one that leaves no room for the 6
        // header bytes and the 4-byte data length after the alias.
        if (srcUserIdLen < 0 || srcUserIdLen > packetLen - (6 + 4)) {
        	LogUtils.println("Video serverRelayReceived: invalid srcIdLen=" + srcUserIdLen, ", totalLen=" + packetLen);
        	return;
        }
        
        String srcUserAlias = new String(packet, index, srcUserIdLen);
        index += srcUserIdLen;
        
        int dataLen = 0;
        dataLen = packet[index++] & 0xFF; 
        dataLen <<= 8;
        dataLen += packet[index++] & 0xFF; 
        dataLen <<= 8;
        dataLen += packet[index++] & 0xFF;
        dataLen <<= 8;
        dataLen += packet[index++] & 0xFF;
        
        // dataLen covers the four header bytes plus all frames; for a 30-byte packet with a 5-byte
        // alias, index is 15, so dataLen must be exactly 15.
        if (dataLen < 4 || (dataLen + index) != packetLen) {
        	LogUtils.println("Video serverRelayReceived: invalid dataLen=" + dataLen + ", totalLen=" + packetLen);
        	return;
        }

        byte flag = packet[index++];
        byte videoAid = packet[index++];
        byte mobileStream = packet[index++];
        byte encFlag = packet[index++];
        
        // The top three bits of flag give the AES mode and the low five the codec; 0x21 yields
        // mode 1, codec 1.
        byte aesMode = (byte) ((flag & 0xE0) >> 5);
        byte videoCodec = (byte) (flag & 0x1F);

        // Loops while a full length prefix remains; fewer than 4 trailing bytes are ignored. An
        // empty or overrunning frame ends the packet, after earlier frames were already delivered.
        while ((index + 4) <= packetLen) {
            int videoFrameLen = 0;
            
            // Frame length is little-endian
            videoFrameLen = packet[index++] & 0xFF; 
            // Little-endian: bytes 10 27 00 00 give 0x2710 = 10000.
            videoFrameLen += (packet[index++] & 0xFF) << 8; 
            videoFrameLen += (packet[index++] & 0xFF) << 16; 
            videoFrameLen += (packet[index++] & 0xFF) << 24;
            
            if (videoFrameLen <= 0 || videoFrameLen > packetLen - index) {
            	LogUtils.println("Video serverRelayReceived: invalid video frameLen=" + videoFrameLen + ", totalLen=" + packetLen);
            	return;
            }

            videoManager.handleVideoData(srcUserAlias, videoAid, videoCodec, 0, true, packet, index, videoFrameLen, mobileStream);
            
            index += videoFrameLen;
        }
      
	}

	/**
	 * P2P layout: 'w', '1', a little-endian 4-byte data length reaching exactly to the end, the
	 * same four header bytes as the relay form, then a payload of length-prefixed frames,
	 * AES-decrypted with mAesKey when the mode is 1. Frames carry the P2P peer id and the given
	 * user index.
	 */
	@Override
	public void p2pReceived(byte[] packet, int userIndex) {
		int index = 0;
        int packetLen = packet.length;
        
        if (packetLen < 6) {
			LogUtils.println("Video p2pReceived: imcomplete packet, size=" + packetLen);
			return;
		}
		
		byte cmd = packet[index++];
        byte aid = packet[index++];
        if (cmd != 'w' || aid != '1') {
        	LogUtils.println("Video p2pReceived: invalid packet header, cmd=" + cmd + ", AID=" + aid);
        	return;
        }
        
        // Data length is little-endian
        int dataLen = 0;
        dataLen = packet[index++] & 0xFF; 
        dataLen += (packet[index++] & 0xFF) << 8; 
        dataLen += (packet[index++] & 0xFF) << 16; 
        dataLen += (packet[index++] & 0xFF) << 24;
        
        if (dataLen < 4 || (dataLen + index) != packetLen) {
        	LogUtils.println("Video p2pReceived: invalid dataLen=" + dataLen + ", totalLen=" + packetLen);
        	return;
        }
        
        byte flag = packet[index++];
        byte videoAid = packet[index++];
        byte mobileStream = packet[index++];
        byte encFlag = packet[index++];
        
        byte aesMode = (byte) ((flag & 0xE0) >> 5);
        byte videoCodec = (byte) (flag & 0x1F);
        // Bit 0 of the encryption flag marks the packet as a key frame; the check in the loop
        // below can also set it.
        boolean keyFrame = (encFlag & 0x1) == 1 ? true : false;
        // Removes the four header bytes, leaving only the payload size.
        dataLen -= 4;
        
        if (dataLen <= 0) {
        	LogUtils.println("Video p2pReceived: invalid combinedBuffer size=" + dataLen);
        	return;
        }
        
        // Each packet gets a new 512 KiB buffer; larger plain payloads are dropped, and decryption
        // gets its length as the output limit.
        byte[] combinedBuffer = new byte[1024 * 512];
        
        if (aesMode == 1) {
        	byte[] encBuffer = new byte[dataLen];
        	System.arraycopy(packet, index, encBuffer, 0, dataLen);
        	
        	int ret = Seedonkp2pWrapper.AESDec(mAesKey.getBytes(), 16, encBuffer, dataLen,
    				combinedBuffer, combinedBuffer.length);

    		// A positive return is the decrypted length, which replaces dataLen for the frame
    		// loop.
    		if (ret <= 0) {
    			LogUtils.println("Video p2pReceived: AESDec failed, ret=" + ret);
    			return;
    		}
    		
    		dataLen = ret;
        } else {
        	if (dataLen > combinedBuffer.length) {
        		LogUtils.println("Video p2pReceived: invalid combinedBuffer size=" + dataLen);
        		return;
        	}
        	System.arraycopy(packet, index, combinedBuffer, 0, dataLen);
        }
        
        // Frame offsets below refer to combinedBuffer, so parsing restarts at 0.
        index = 0;
        
        while ((index + 4) <= dataLen) {
            int videoFrameLen = 0;
    
            // Frame length is little-endian
            videoFrameLen = combinedBuffer[index++] & 0xFF; 
            videoFrameLen += (combinedBuffer[index++] & 0xFF) << 8; 
            videoFrameLen += (combinedBuffer[index++] & 0xFF) << 16; 
            videoFrameLen += (combinedBuffer[index++] & 0xFF) << 24;
            
            if (videoFrameLen <= 0 || videoFrameLen > dataLen - index) {
            	LogUtils.println("Video p2pReceived: invalid video frameLen=" + videoFrameLen + ", totalLen=" + dataLen);
            	return;
            }
            
            // For H264 or MPEG4, a frame whose byte at offset 4 is 103 marks a key frame; once
            // set, keyFrame stays true for the packet's later frames too.
            if (!keyFrame && videoFrameLen > 4 &&
            		combinedBuffer[index + 4] == 103 &&
            		(videoCodec == Device.Codec.H264.getValue() ||
            			videoCodec == Device.Codec.MPEG4.getValue())) {
            	keyFrame = true;
            }
            
            videoManager.handleVideoData(m_p2pMgr.getPeerId(), videoAid, videoCodec, userIndex, keyFrame,
            								combinedBuffer, index, videoFrameLen, mobileStream);
            
            index += videoFrameLen;
        }
    }
	
	/**
	 * Drives the fallback chain: a failed direct link clears the flag and requests type 2; any
	 * other failure requests type 0 and records 0 as the real type. Success records and reports
	 * the real type with the direct flag, then the connection result. Failures are not reported to
	 * videoManager here.
	 */
	@Override
	public void handleP2PConnResult(boolean success, int realConnType) {
		if (m_bP2PDirect == true) {
			if (success == true) {
				LogUtils.println("handleP2PConnResult get P2PDirect, m_isForVideo=" + m_isForVideo);
				m_realConnType = realConnType;
				videoManager.handleConnType(true, m_realConnType);
			} else {
				LogUtils.println("handleP2PConnResult P2PDirect failed, try P2PRemote." +
										" m_isForVideo=" + m_isForVideo);
				m_bP2PDirect = false;
				m_requireConnType = 2;
				sendRequireAVSend(m_requireConnType);
			}
		} else {
			if (success == true) {
				LogUtils.println("handleP2PConnResult P2P succeed, connType=" + realConnType +
								", m_isForVideo=" + m_isForVideo);
				m_realConnType = realConnType;
				videoManager.handleConnType(false, m_realConnType);
			} else {
				LogUtils.println("handleP2PConnResult P2P failed, try Server-Relay." +
									" m_isForVideo=" + m_isForVideo);
				m_requireConnType = 0;
				m_realConnType = m_requireConnType;
				sendRequireAVSend(m_requireConnType);
			}
		}
		
		if (success == true) {
			videoManager.handleConnResult(true);
		}
	}

	/**
	 * Posted by scheduleRelayTimeout; reports the relay timeout if the delay elapses without being
	 * cancelled.
	 */
	private Runnable relayTimeoutTask = new Runnable() {
		@Override
		public void run() {
			videoManager.handleServerRelayTimeout();
		}
	};
	/**
	 * new Handler() binds to the Looper of the thread that constructs this object, so timeouts run
	 * there; constructing it on a thread without a Looper throws.
	 */
	private Handler timeoutHandler = new Handler();
}
