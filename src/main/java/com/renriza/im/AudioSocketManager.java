/*
 * Sets up, runs and tears down an audio stream from a peer device, choosing among a direct local
 * or UPnP link, an RTP link, a P2P link and a server relay. setupMediaConnection picks the first
 * attempt, and sendRequireAVSend asks the peer for audio with a numeric connection type. On
 * failure handleP2PConnResult moves down a chain: a failed direct attempt sends a type 2 require,
 * and any other failure sends a type 0 require for the server relay. handleAVMid stores the
 * session data that handleAcceptAVReceive later uses to open the channel. m_realConnType, set on
 * success, decides how talkback and stopping are handled. serverRelayReceived and p2pReceived
 * split incoming packets into frames for audioConnectionManager.
 */
package com.renriza.im;

import android.os.AsyncTask;

import com.creosys.cxs.net.CXC_CommandItem;
import com.renriza.mobilesdk.AudioConnectionManager;
import com.renriza.mobilesdk.DeviceInfo;
import com.renriza.mobilesdk.DeviceNetworkEth;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.LogUtils;

import java.util.Vector;

public class AudioSocketManager extends MediaConnectionManager {

    /**
     * Time in milliseconds, as text, of the last require command. Start and stop commands resend
     * it so they match that request. It is null until sendRequireAVSend first runs.
     */
    private String requestStamp = null;
    /**
     * Receives the chosen connection type, whether the channel succeeded or failed, and every
     * decoded audio frame.
     */
    private AudioConnectionManager audioConnectionManager = null;

    /**
     * Constructor.
     *
     */
    public AudioSocketManager(AudioConnectionManager audioMgr) {
		super(false);
		audioConnectionManager = audioMgr;
	}

    /**
     * The listener is told of failure here when there is no ConnectionManager or the device's
     * data cannot be read. Later outcomes arrive through handleP2PConnResult and
     * audioConnectionManager.
     */
    public void setupMediaConnection(String aliasToStartAudio, boolean isHQMode, AudioConnectionManager.OnAudioStartFinishedListener audioStartListener) {
        // Without a ConnectionManager no command can be sent, so the attempt fails at once.
        if (ConnectionManager.getInstance() == null) {
            if (audioStartListener != null) {
                audioStartListener.onAudioStartFailed();
            }

            return;
        }

        try {
            // Type 2 is the default request. m_bP2PDirect is reset here so a flag left from an
            // earlier session cannot skip the require step below.
            m_requireConnType = 2;
            m_bP2PDirect = false;

            m_dstId = aliasToStartAudio;
            // An unknown alias throws here. The catch below logs it and tells the listener, as no
            // require is sent.
            DeviceInfo deviceInfo = (DeviceInfo) DevicesManager.getInstance().getDeviceByAlias(m_dstId);
            // An empty or missing AES key selects type 8 rather than 9 below. The key is also used
            // to decrypt encrypted P2P packets in p2pReceived.
            mAesKey = deviceInfo.getSettings().getCamSettings().getAesKey();

            //always check if this device supports rtp, then check if p2pdirect
    	    if (deviceInfo.getCapabilities().getCamCapabilities().isRtpSupported()) {
                if ((mAesKey == null) || mAesKey.equals("")) {
                    m_requireConnType = 8;
                } else {
                    m_requireConnType = 9;
                }
            } else {
                //p2pdirect
                DeviceNetworkEth devNetEth = deviceInfo.getNetwork().getEthernet();

                if (deviceInfo.supportsDirectConnect() && (devNetEth != null)) {

                    String devEthLip = devNetEth.getLocalIp();
                    String devEthUpnpIp = devNetEth.getUpnpIp();
                    String devEthPubIp = devNetEth.getGlobalIp();
                    String devMac = devNetEth.getMacAddress();
                    int devEthPort = devNetEth.getLocalPort();
                    int devUpnpPort = devNetEth.getUpnpPort();

                    String connectIp = ConnectionManager.getInstance().getGlobalIP();
                    String localIp = P2PManager.getLocalIpAddress();
                    // Passes our global and local addresses and the device's global and local ones
                    // to areSameNetwork. On a match, the device's local IP and port become the
                    // target.
                    boolean sameLocalNetwork = areSameNetwork(connectIp, localIp, devEthPubIp, devEthLip);

                    String dstIp = null;
                    int dstPort = 0;

                    if (sameLocalNetwork) {
                        m_bP2PDirect = true;
                        dstIp = devEthLip;
                        dstPort = devEthPort;
                    } else if ((devEthUpnpIp != null) && !devEthUpnpIp.equals("0") && (devUpnpPort != 0)) {
                        // The UPnP endpoint is used only when it equals the device's public IP and
                        // that IP differs from our own global IP. In that case our global IP is
                        // passed as the local address.
                        boolean sameUPnPNetwork = devEthUpnpIp.equals(devEthPubIp) && !devEthPubIp.equals(ConnectionManager.getInstance().getGlobalIP());
                        if (sameUPnPNetwork) {
                            m_bP2PDirect = true;
                            dstIp = devEthUpnpIp;
                            dstPort = devUpnpPort;
                            localIp = ConnectionManager.getInstance().getGlobalIP();
                        }
                    }

                    LogUtils.println("p2pDirect: lip=" + devEthLip + ", gip=" + devEthPubIp + ", aip=" + localIp
                            + ", m_myGip=" + connectIp + ", mac=" + devMac + "\n");
                    LogUtils.println("sameNetwork=" + sameLocalNetwork);

                    if (m_bP2PDirect) {
                        // The return value replaces the flag, so a direct start that fails at once
                        // falls through to the require below. A later failure comes back through
                        // handleP2PConnResult.
                        m_bP2PDirect = m_p2pMgr.startP2PDirect(2,
                                aliasToStartAudio, userAlias, localIp, dstIp, dstPort, devMac, mAesKey);
                    }
                }
            }

            // Reached for RTP devices, for devices without direct support or Ethernet data, and
            // for failed direct starts. The require carries type 2, 8 or 9.
            if(!m_bP2PDirect) {
                LogUtils.println("setupMediaConnection P2PDirect failed, try connType=" + m_requireConnType + ", m_isForVideo=" + m_isForVideo);
                sendRequireAVSend(m_requireConnType);
            }
        } catch(Exception e) {
           // Any exception, including one from an unknown alias, counts as a failed start.
           LogUtils.println("===== sendRequireAVSend Exception: " + e.getMessage());
           if (audioStartListener != null) {
               audioStartListener.onAudioStartFailed();
           }
        }
    }


    @Override
    public void sendStartAVReceive(String aliasToStartAudio) {
        try {
            if(ConnectionManager.getInstance() != null) {

                // Stored so that handleAcceptAVReceive and sendRequireAVSend address this peer.
                m_dstId = aliasToStartAudio;

                // Sent as "start-audio-receive|<userAlias>|<requestStamp>|". The stamp ties it to
                // the last require-audio-send.
                String cmdStr = "start-audio-receive|";
                cmdStr += userAlias + "|";

                cmdStr += requestStamp + "|";

                ConnectionManager.getInstance().sendCmd(cmdStr, aliasToStartAudio);
            }
        } catch(Exception e) {
            LogUtils.println("===== sendStartAVReceive Exception: " + e.getMessage());
        }
    }

    @Override
    public void sendStopAVReceive(String aliasToStopAudio) {

        try {
            if(ConnectionManager.getInstance() != null) {
                // Clearing the peer makes any later handleAcceptAVReceive do nothing for this
                // session.
                m_dstId = null;

                // A direct link was set up without a require, so no stop command is sent. The P2P
                // manager is stopped on its own thread, so this method returns without waiting for
                // it.
                if (m_bP2PDirect) {
                    (new Thread(new Runnable() {
                        public void run() {
                            m_p2pMgr.stop();
                            LogUtils.println("AudioConnMgr::m_p2pMgr.stop() P2PDirect");
                        }
                    })).start();
                } else {
                    String cmdStr = "stop-audio-receive|";
                    cmdStr += userAlias + "|";
                    cmdStr += requestStamp + "|";

                    ConnectionManager.getInstance().sendCmd(cmdStr, aliasToStopAudio);

                    // m_realConnType 0 means the server relay. The refresh thread is stopped
                    // before the relay audio channel is deleted.
                    if (m_realConnType == 0) {
                        LogUtils.println("AudioConnMgr::stop refresh -1");
                        stopAVRefreshThread();
                        LogUtils.println("AudioConnMgr::stop refresh -2");
                        ConnectionManager.getInstance().deleteCommAudio(true);
                        LogUtils.println("AudioConnMgr::deleteCommAudio");
                    } else {
                        // P2P or rtp is used.
                        (new Thread(new Runnable() {
                            public void run() {
                                m_p2pMgr.stop();
                                LogUtils.println("AudioConnMgr::m_p2pMgr.stop()");
                            }
                        })).start();
                    }
                }
            }
        } catch(Exception e) {
            LogUtils.println("===== sendStopAVReceive Exception: " + e.getMessage());
        }
    }

    @Override
    public void handleAcceptAVReceive() {
        // Ignored after sendStopAVReceive has cleared the peer, or before any peer was set.
        if (m_dstId != null && !m_dstId.equals("")) {
            if(ConnectionManager.getInstance() != null) {

                sendStartAVReceive(m_dstId);

                // Server relay case. setCommAudio runs in doInBackground, off the calling thread,
                // with the mid and option from handleAVMid, and the outcome is reported in
                // onPostExecute. The refresh thread starts only if m_running is false, so a second
                // accept does not start another one.
                if (m_requireConnType == 0) {
                    try {
                        (new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object... params) {
                                return setCommAudioChannel((Void[])params);
                            }
                            @Override
                            protected void onPostExecute(Object result) {
                                onCommAudioSetup((Boolean)result);
                            }
                            protected Boolean setCommAudioChannel(Void... params) {
                                return ConnectionManager.getInstance().setCommAudio(m_mid, m_serverOpt);
                            }
                            protected void onCommAudioSetup(Boolean setupResult) {
                                if (setupResult) {
                                    audioConnectionManager.handleConnType(false, 0);
                                    audioConnectionManager.handleConnResult(true);
                                    if (!m_running) {
                                        startAVRefreshThread();
                                    }
                                } else {
                                    audioConnectionManager.handleConnResult(false);
                                    LogUtils.println("Failed to setup audio channel for Server-Relay.");
                                }
                            }
                        }).execute(new Void[0]);
                    } catch(Exception e) {
                    }

                } else if (m_p2pMgr.getP2PConnStatus() == P2PManager.P2P_CONN_STATUS_DISCONNECTED) { // rtp or p2p connection
                    // This branch runs only when no P2P connection is up. For types 8 and 9,
                    // m_serverOpt is split at its first colon; for example, "host:5004" gives the
                    // address "host" and port 5004.
                    String ourLocalIP = P2PManager.getLocalIpAddress();
                    boolean startP2Presult = false;
                    if ((m_requireConnType == 8) || (m_requireConnType == 9)) {
                        int divIdx = m_serverOpt.indexOf(":");
                        String rtpDstIp = m_serverOpt.substring(0, divIdx);
                        String strRtpPort = m_serverOpt.substring(divIdx + 1);
                        int rtpPort = Integer.parseInt(strRtpPort);
                        startP2Presult = m_p2pMgr.startRTP(m_requireConnType, m_dstId, userAlias, ourLocalIP, rtpDstIp, rtpPort);
                    }
                    // With type 2, or when the RTP start fails, this reports a failure. Since
                    // m_bP2PDirect is false, handleP2PConnResult then sends a type 0 require for
                    // the server relay.
                    if (!startP2Presult) {
                        handleP2PConnResult(false, -1);
                    }
                }
            }
        }
    }

    @Override
    public void handleAVMid(String mid, String serverOpt) {
        // Kept for handleAcceptAVReceive. m_mid goes to setCommAudio, and m_serverOpt goes either
        // to setCommAudio or, for RTP, is parsed as an address and port.
        m_mid = mid;
        m_serverOpt = serverOpt;
    }

    @Override //call sendAudioRefreshWait
    protected Vector<CXC_CommandItem> sendAVRefreshWait() {
        // Returns null when there is no ConnectionManager.
        if (ConnectionManager.getInstance() == null) {
            return null;
        }

        return ConnectionManager.getInstance().sendAudioRefreshWait();
    }

    @Override
    protected void sendKeepSocketAlive() {
        if (ConnectionManager.getInstance() != null) {
            ConnectionManager.getInstance().sendKeepSocketAlive(2);
        }
    }

    @Override
    protected void deleteCommAV() {
        if (ConnectionManager.getInstance() != null) {
            ConnectionManager.getInstance().deleteCommAudio(true);
        }
    }

    public boolean sendTalkback(byte[] pkt, int pktLen) {
        boolean bRet = false;
        // Sends over the server relay when m_realConnType is 0, otherwise through the P2P manager.
        // The relay path returns false when there is no ConnectionManager.
        if(m_realConnType == 0) {
            if(ConnectionManager.getInstance() != null) {
                bRet = ConnectionManager.getInstance().sendTalkbackData(pkt, pktLen);
            }
        } else {
            bRet = m_p2pMgr.sendTalkbackData(pkt, pktLen);
        }

        return bRet;
    }

    // called when p2p or rtp connection succeeds or fails
    @Override
    public void handleP2PConnResult(boolean isP2PConnected, int connType) {
        // Handles the result of a direct attempt. Success reports a direct link; failure clears
        // the flag and sends a type 2 require.
        if (m_bP2PDirect) {
            if (isP2PConnected) {
                LogUtils.println("handleP2PConnResult get P2PDirect, m_isForVideo=" + m_isForVideo);
                m_realConnType = connType;

                audioConnectionManager.handleConnType(true, m_realConnType);
            } else {
                //if P2PDirect fails, try P2P or IM
                m_bP2PDirect = false;
                m_requireConnType = 2;
                sendRequireAVSend(m_requireConnType);
            }
        } else {
            if (isP2PConnected) {
                LogUtils.println("handleP2PConnResult P2P succeed, connType=" + connType + ", m_isForVideo=" + m_isForVideo);
                m_realConnType = connType;

                audioConnectionManager.handleConnType(false, m_realConnType);
            } else {
                //if P2P or rtp fails, try IM
                LogUtils.println("handleP2PConnResult P2P failed, try Server-Relay. m_isForVideo=" + m_isForVideo);
                // The server relay is the last fallback. m_realConnType is set to 0 now so that
                // talkback and stopping use the relay path.
                m_requireConnType = 0;
                m_realConnType = 0;

                sendRequireAVSend(m_requireConnType);
            }
        }

        // Success is reported here for both branches, after the connection type has been reported.
        // A failure reports nothing, because another attempt has already been requested.
        if (isP2PConnected) {
            audioConnectionManager.handleConnResult(true);
        }
    }

    // ask the peer to send its audio stream
    @Override
    public void sendRequireAVSend(int connType) {
        if (ConnectionManager.getInstance() != null) {
            String cmdStr = "require-audio-send|";
            cmdStr += userAlias + "|";

            String strConnType = Integer.toString(connType);

            // Each require gets a new stamp, which later start and stop commands reuse. The full
            // command is "require-audio-send|<userAlias>|<stamp>|<connType>|".
            requestStamp = Long.toString(System.currentTimeMillis());
            cmdStr += requestStamp + "|";
            cmdStr += strConnType + "|"; // connType
            ConnectionManager.getInstance().sendCmd(cmdStr, m_dstId);
        }
    }

    @Override
    public void serverRelayReceived(byte[] data) {
        // Layout: a byte that must be 0x0b, one more byte, a 4-byte big-endian sender alias
        // length, then the alias and a 4-byte big-endian data length. The data follows: a format
        // byte, three skipped bytes, a format header, and then the frames.
        int tlvPacketLen = data.length;

        if (tlvPacketLen < 6/*TLVHEADSIZE*/) {
            LogUtils.println("Audio serverRelayReceived: imcomplete packet, size=" + tlvPacketLen);
            return;
        }

        byte cmd = data[0];
        byte aid = data[1];

        if (cmd != (byte)0x0b) {
            LogUtils.println("Audio serverRelayReceived: invalid packet header, cmd=" + cmd);
            return;
        }

        // Read big-endian; for example, bytes 00 00 00 05 give 5.
        int talkbackImSrcNameLen = ((data[2] & 0xFF) << 24) + ((data[3] & 0xFF) << 16) + ((data[4] & 0xFF) << 8) + ((data[5] & 0xFF) << 0);

        // The alias and the data-length field must fit in the packet; with a 5-byte alias, the
        // packet needs at least 15 bytes.
        if (6/*TLVHEADSIZE*/ + talkbackImSrcNameLen + 4/*TLVDATALEN*/ > tlvPacketLen) {
            LogUtils.println("Audio serverRelayReceived: invalid srcIdLen=" + talkbackImSrcNameLen, ", totalLen=" + tlvPacketLen);
            return;
        }

        String senderAlias = new String(data, 6/*TLVHEADSIZE*/, talkbackImSrcNameLen);
        int idx = 6/*TLVHEADSIZE*/ + talkbackImSrcNameLen;
        int tlvDataLen = 0;
        tlvDataLen = (data[idx++] & 0xFF);
        tlvDataLen = (tlvDataLen << 8) + (data[idx++] & 0xFF);
        tlvDataLen = (tlvDataLen << 8) + (data[idx++] & 0xFF);
        tlvDataLen = (tlvDataLen << 8) + (data[idx++] & 0xFF);

        LogUtils.println("---------- server relay: datalen=" + tlvDataLen + ";    totalLen=" + tlvPacketLen);

        // The data must fill the packet exactly. A 5-byte alias puts idx at 15, so a 40-byte
        // packet needs a data length of 25.
        if ((tlvDataLen < 4) || (tlvDataLen + idx != tlvPacketLen)) {
            LogUtils.println("Audio serverRelayReceived: invalid dataLen=" + tlvDataLen + ", totalLen=" + tlvPacketLen);
            return;
        }

        int mediaFormat;
        // Format byte 0 maps to 8195, 1 maps to 8193, and any other value maps to 8194. These
        // codes are passed on to handleAudioData.
        switch (data[idx]) { // audioFmt
            case 0:
                mediaFormat = 8195;
                break;
            case 1:
                mediaFormat = 8193;
                break;
            default:
                mediaFormat = 8194;
                break;
        }
        idx++;
        idx = idx + 3; // skip the rest of the data header

        // skip the format specific header
        switch (mediaFormat) {
            case 8193:
            case 8194:
                idx = idx + 4;
                break;
            case 8195:
                idx = idx + 8;
                break;
            default:
                break;
        }

        // handle every audio frame
        while (idx + 4 <= tlvPacketLen) {
            int audioFrameLen = 0;
            audioFrameLen = (data[idx++] & 0xFF);
            audioFrameLen = audioFrameLen + ((data[idx++] & 0xFF) << 8);
            audioFrameLen = audioFrameLen + ((data[idx++] & 0xFF) << 16);
            audioFrameLen = audioFrameLen + ((data[idx++] & 0xFF) << 24);
            // a frame length of 0 means the rest of the packet
            if ((audioFrameLen == 0) && (tlvPacketLen - idx > 0)) {
                audioFrameLen = tlvPacketLen - idx;
            }

            // A negative length or one running past the end drops the rest of the packet. Frames
            // already passed on stay delivered.
            if ((audioFrameLen <= 0) || (idx + audioFrameLen > tlvPacketLen)) {
                LogUtils.println("Audio serverRelayReceived: invalid audio frameLen=" + audioFrameLen + ", totalLen=" + tlvPacketLen);
                return;
            }

            audioConnectionManager.handleAudioData(senderAlias, mediaFormat, 0, true, data, idx, audioFrameLen);
            idx = idx + audioFrameLen;
        }
    }

    @Override
    public void p2pReceived(byte[] data, int p2pId) {
        // Layout: 'w', 'a', a 4-byte little-endian length of everything after these 6 bytes, a
        // data byte, three skipped bytes, and then a payload that may be AES encrypted.
        int packetLen = data.length;

        if (packetLen < 6/*P2PHEADERSIZE*/) {
            LogUtils.println("Audio p2pReceived: imcomplete packet, size=" + packetLen);
            return;
        }

        byte cmd = data[0];
        byte aid = data[1];

        if ((cmd != (byte)0x77/*(byte)'w'*/) || (aid != (byte)0x61/*(byte)'a'*/)) {
            LogUtils.println("Audio p2pReceived: invalid packet header, cmd=" + cmd + ", AID=" + aid);
            return;
        }

        int plainLen = data[2] & 0xff;
        plainLen = plainLen + ((data[3] & 0xff) << 8);
        plainLen = plainLen + ((data[4] & 0xff) << 16);
        plainLen = plainLen + ((data[5] & 0xff) << 24);
        // The length must cover the 4-byte data header and equal the packet size minus 6.
        if ((plainLen < 4/*TLVDATALEN*/) || (plainLen + 6/*P2PHEADERSIZE*/!= packetLen)) {
            LogUtils.println("Audio p2pReceived: invalid dataLen=" + plainLen + ", totalLen=" + packetLen);
            return;
        }

        int idx = 6/*P2PHEADERSIZE*/;

        // data format: encType 3bits + audio_format: 5bits
        int encType = (data[idx] & 0xE0) >> 5;
        int mediaFormat;
        switch (data[idx++] & 0x1F) {
            case 0:
                mediaFormat = 8195;
                break;
            case 1:
                mediaFormat = 8193;
                break;
            default:
                mediaFormat = 8194;
                break;
        }
        idx = idx + 3; // skip the rest of the data header

        // This is the payload length after the data header; for example, a 110-byte packet has
        // plainLen 104 and len 100.
        int len = plainLen - 4/*TLVDATALEN*/;
        if (len <= 0) {
            LogUtils.println("Audio p2pReceived: invalid combinedBuffer size=" + len);
            return;
        }

        // The payload is decrypted or copied into a fixed 262144-byte buffer. When encType is 1,
        // len becomes the decrypted size; otherwise it stays the copied size. Any encType other
        // than 1 is treated as plain.
        byte[] combinedBuffer = new byte[262144];
        if (encType == 1) {
            byte[] encryptData = new byte[len];
            System.arraycopy(data, idx, encryptData, 0, len);
            len = Seedonkp2pWrapper.AESDec(mAesKey.getBytes(), 16, encryptData, len, combinedBuffer, combinedBuffer.length);
            if (len <= 0) {
                LogUtils.println("Audio p2pReceived: AESDec failed, ret=" + len);
                return;
            }
        } else {
            System.arraycopy(data, idx, combinedBuffer, 0, len);
        }

        if (len <= 4/*TLVDATALEN*/) {
            LogUtils.println("Audio p2pReceived: invalid combinedBuffer size=" + len);
            return;
        }

        // The payload starts with a 4-byte little-endian total that must be positive. Frames are
        // then read from offset 4 and checked against len.
        idx = 4/*TLVDATALEN*/;
        int combinedLen = combinedBuffer[0] & 0xFF;
        combinedLen = combinedLen + ((combinedBuffer[1] & 0xFF) << 8);
        combinedLen = combinedLen + ((combinedBuffer[2] & 0xFF) << 16);
        combinedLen = combinedLen + ((combinedBuffer[3] & 0xFF) << 24);

        if (combinedLen <= 0) {
            LogUtils.println("Audio p2pReceived: invalid combinedLen=" + combinedLen);
            return;
        }

        // Frames use the same format as the relay path. They are tagged with the P2P peer id and
        // p2pId rather than a sender alias.
        while (idx + 4 <= len) {
            int audioFrameLen = 0;
            audioFrameLen = combinedBuffer[idx++] & 0xFF;
            audioFrameLen = audioFrameLen + ((combinedBuffer[idx++] & 0xFF) << 8);
            audioFrameLen = audioFrameLen + ((combinedBuffer[idx++] & 0xFF) << 16);
            audioFrameLen = audioFrameLen + ((combinedBuffer[idx++] & 0xFF) << 24);
            // a frame length of 0 means the rest of the buffer
            if ((audioFrameLen == 0) && (len - idx > 0)) {
                audioFrameLen = len - idx;
            }

            if ((audioFrameLen <= 0) || (idx + audioFrameLen > len)) {
                LogUtils.println("Audio p2pReceived: invalid audio frameLen=" + audioFrameLen + ", totalLen=" + len);
                return;
            }

            audioConnectionManager.handleAudioData(m_p2pMgr.getPeerId(), mediaFormat, p2pId, true, combinedBuffer, idx, audioFrameLen);
            idx = idx + audioFrameLen;
        }
    }
}
