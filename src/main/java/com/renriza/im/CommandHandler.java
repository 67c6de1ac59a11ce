/*
 * Receives IM text and binary commands from ConnectionManager, which it registers with when built,
 * and dispatches them to the managers they concern. parseCmdData chooses a branch by command name,
 * reads that command's fields from the tokenizer in order, and hands them to ContactManager,
 * DevicesManager, the peer's video or audio connection manager, or AuthenticationManager.
 * parseBinaryData passes one kind of binary packet to ContactManager. setLifeCycle records
 * per-slot pause flags and the time of the last pause.
 */
package com.renriza.im;

import com.creosys.cxs.util.ByteBuffer;
import com.renriza.mobilesdk.AudioConnectionManager;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DeviceInfo;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.IMUser;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.VideoConnectionManager;

import java.util.StringTokenizer;

/**
 * This class handles IM message and its parsing.
 *
 */
public class CommandHandler implements CommandListener {
	/**
	 * Holds one flag per slot, 12 in all, each true at start. It stays null when no
	 * ConnectionManager existed at construction.
	 */
	private boolean[] lifeCycleFlags = null;
	/**
	 * Time in milliseconds of the last setLifeCycle call with pause true.
	 */
	private long pauseTimeMillis = 0;

    /**
     * Constructor. Register self as listener.
     *
     */
    public CommandHandler() {
    	// Without a ConnectionManager nothing is registered and the flag array stays null.
    	if(ConnectionManager.getInstance() != null) {
    		ConnectionManager.getInstance().setCommandListener(this);
    		lifeCycleFlags = new boolean[12];
    		for(int i=0; i<lifeCycleFlags.length; i++) {
    			lifeCycleFlags[i] = true;
    		}
    	}
    }

	@Override
	public void parseCmdData(String cmdName, String sourceAlias, StringTokenizer st, String commandStr) {
	    // A branch without its own try that runs out of tokens or hits a null throws to the outer
	    // catch, which prints the trace and drops the command.
	    try {
            LogUtils.println("CMD <- " + commandStr);

            if(cmdName.equals("status")) {
                // A missing type ends handling, and an unparsable type falls back to 1.
                if(!st.hasMoreTokens()) return;

            	int clienttype = 1;

                try {
                	clienttype = Integer.parseInt(st.nextToken().trim());
                } catch(Exception e) {
                	// keep the default client type
                }

            	IMUser imuser = null;
            	// Only a known device with an IMUser gets its type set and a status update.
            	if((DevicesManager.getInstance()!=null) && (DevicesManager.getInstance().getDeviceByAlias(sourceAlias)!=null)) {
            		imuser = ((DeviceInfo)DevicesManager.getInstance().getDeviceByAlias(sourceAlias)).getIMUser();
            	}
           		if(imuser!=null) {
           			imuser.setType(clienttype);
           			ContactManager.getInstance().handleStatusUpdate(sourceAlias);
           		}
            } else if (cmdName.equals("videomid")) {
            	try {
            		String mid = st.nextToken().trim();
            		String serverAddr = st.nextToken().trim();
                    String serverOpt = st.nextToken().trim();
                    String aliasOfPeer = st.nextToken().trim();

					if (serverAddr.startsWith("rtp://")) {
						serverAddr = serverAddr.substring("rtp://".length());
					}

                    // An unknown peer alias throws here and is caught below. A peer without a
                    // video manager is skipped.
                    Device peerDevice = DevicesManager.getInstance().getDeviceByAlias(aliasOfPeer);
                    VideoConnectionManager videoConnMgr = VideoConnectionManager.getVideoManagerByDeviceId(peerDevice.getDeviceId());
                    if (videoConnMgr != null) {

                        videoConnMgr.handleAVMid(true, mid, serverAddr);
                        // The mid is stored first. The accept step runs only when the option is
                        // exactly "accept-video-receive".
                        if (serverOpt.equals("accept-video-receive")) {
                            videoConnMgr.handleAcceptAVReceive(true);
                        }
                    }
            	} catch(Exception e) {
            		e.printStackTrace();
            	}
            } else if (cmdName.equals("chatmid")) {
            	try {
            		String mid = st.nextToken().trim();
            		String serverAddr = st.nextToken().trim();
                    String serverOpt = st.nextToken().trim();
                    String aliasOfPeer = st.nextToken().trim();

					if (serverAddr.startsWith("rtp://")) {
						serverAddr = serverAddr.substring("rtp://".length());
					}

                    Device peerDevice = DevicesManager.getInstance().getDeviceByAlias(aliasOfPeer);
                    // Same handling as videomid, but for the peer's audio manager; the accept step
                    // runs only on "accept-audio-receive".
                    AudioConnectionManager audioConnMgr = AudioConnectionManager.getAudioConnectionManagerByDeviceId(peerDevice.getDeviceId());
                    if (audioConnMgr != null) {

                        audioConnMgr.handleAVMid(true, mid, serverAddr);
                        if (serverOpt.equals("accept-audio-receive")) {
                            audioConnMgr.handleAcceptAVReceive(true);
                        }
                    }
            	} catch(Exception e) {
            		e.printStackTrace();
            	}
            } else if (cmdName.equals("kick-out")) {
            	if(AuthenticationManager.getInstance()!=null) {
            		AuthenticationManager.getInstance().logout(null, AuthenticationManager.LogoutReason.KICK_OUT);
            	}
            } else if (cmdName.equals("spydonk-has-mic")) {
            	try {
            		String res = st.nextToken().trim();
            		// Only "1" means the peer has a microphone; any other value means it has none.
            		boolean hasmic = res.equals("1");

            		if(ContactManager.getInstance()!=null) {
            			ContactManager.getInstance().handleHasMic(sourceAlias, hasmic);
            		}
            	} catch(Exception e) {
            		e.printStackTrace();
            	}
            } else if (cmdName.equals("device-info") || cmdName.equals("spydonk-device-info")) {
            		String devInfoStr = st.nextToken().trim();
            		if(ContactManager.getInstance()!=null) {
            			// The last argument is true only for the spydonk-device-info form.
            			ContactManager.getInstance().handleDeviceInfo(sourceAlias, devInfoStr, cmdName.equals("spydonk-device-info"));
                                LogUtils.println("=========== VideoDeviceInfo parsed!");
            		}
            } else if (cmdName.equals("share-list")) {
            	try {
                    String aliases = st.nextToken();
                    if(ContactManager.getInstance() != null) {
                        ContactManager.getInstance().addShareToList(aliases);
                    }
            	} catch(Exception e) {
            		e.printStackTrace();
            	}
            } else if(cmdName.equals("dvr-trial-success")) {
            	if(ContactManager.getInstance() != null) {
            		ContactManager.getInstance().handleDvrTrialSuccess(sourceAlias);
            	}
            } else if(cmdName.equals("add-device")) {
                try {
                    // The fields are the device alias, a private flag as an integer, and a group
                    // name. A non-numeric flag throws and is caught below.
                    String deviceAlias = st.nextToken();
                    int isPrivate = Integer.parseInt(st.nextToken());
                    String groupName = st.nextToken();
                   
                    if(sourceAlias==null || DevicesManager.getInstance()==null) {
                        return;
                    }

                    IMUser imuser = new IMUser(deviceAlias, groupName, isPrivate);
                    // An existing device is reused and given the new IMUser; otherwise a new
                    // DeviceInfo is built.
                    Device device = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
                    if(device==null) {
                        device = new DeviceInfo();
                    }
                    ((DeviceInfo)device).setIMUser(imuser);
                    // The device counts as the user's own when the command came from the signed-in
                    // user's alias.
                    boolean isForUser = sourceAlias.equals(AuthenticationManager.getInstance().getCurrentUser().getAlias());
                    DevicesManager.getInstance().addDevice(device, isForUser);

                    DevicesManager.DeviceListChangeListener listener = DevicesManager.getInstance().getDeviceListChangeListener();
                    if(listener!=null) {
                        listener.onDeviceAdded(deviceAlias);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else if(cmdName.equals("rem-device")) {
                String deviceAlias = st.nextToken();

                if(DevicesManager.getInstance()==null) {
                    return;
                }

                // The listener is told only after the device has been removed.
                DevicesManager.getInstance().removeDevice(deviceAlias);

                DevicesManager.DeviceListChangeListener listener = DevicesManager.getInstance().getDeviceListChangeListener();
                if(listener!=null) {
                    listener.onDeviceRemoved(deviceAlias);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public void parseBinaryData(ByteBuffer pkt) {
	    byte[] binData = pkt.getBuffer();
	    int dataLen = binData.length;
	    // Only packets longer than 2 bytes that start with bytes 22 and 1 are forwarded; all
	    // others are ignored.
	    if(dataLen>2 && binData[0]==22 && binData[1]==1) {
	    	if(ContactManager.getInstance()!=null) {
	    		ContactManager.getInstance().setMotionImageBuffer(pkt);
	    	}
	    }
	}

	public void setLifeCycle(boolean pause, int which) {
		// Out-of-range slots are ignored.
		if(which<0 || which>=lifeCycleFlags.length) {
			return;
		}

		lifeCycleFlags[which] = pause;
		// Only pausing updates the time; resuming keeps the last pause time.
		if(pause) {
			pauseTimeMillis = System.currentTimeMillis();
		}
	}
}
