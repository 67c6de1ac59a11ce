package com.renriza.im;

import com.creosys.cxs.net.CXC_CommandItem;
import com.renriza.mobilesdk.LogUtils;

import java.util.Vector;

/**
 * Base of VideoSocketManager and AudioSocketManager: holds the state of one media link to a
 * device (peer, mid, AES key, requested and real connection type, P2P manager), runs the server
 * relay refresh thread, and passes P2P results on to the subclass.
 */
public abstract class MediaConnectionManager implements P2PListener {
	/** How often the refresh thread keeps the media socket alive. */
	private static final long KEEP_ALIVE_PERIOD_MS = 30 * 1000;
	/** Pause after a poll that brought nothing, so the thread does not spin. */
	private static final long EMPTY_POLL_SLEEP_MS = 100;

	protected String m_dstId = null;
	protected String m_mid = null;
	protected String m_serverOpt = null;
	protected String mAesKey = null;
	protected String userAlias = null;
	protected int m_requireConnType = 2;
	protected int m_realConnType = -1;
	protected boolean m_bP2PDirect = false;
	protected boolean m_isForVideo;
	protected volatile boolean m_running = false;
	protected P2PManager m_p2pMgr;

	private volatile Thread refreshThread = null;

	public MediaConnectionManager(boolean forVideo) {
		m_isForVideo = forVideo;
		m_p2pMgr = new P2PManager(forVideo);
		m_p2pMgr.setP2PListener(this);
	}

	public void setUserAlias(String alias) {
		userAlias = alias;
	}

	public boolean isP2PDirect() {
		return m_bP2PDirect;
	}

	public abstract void sendRequireAVSend(int connType);

	public abstract void sendStartAVReceive(String dstUserAlias);

	public abstract void sendStopAVReceive(String dstUserAlias);

	public abstract void handleAcceptAVReceive();

	public abstract void handleAVMid(String mid, String serverOpt);

	/** Called with each binary item of the relay poll. */
	public abstract void serverRelayReceived(byte[] packet);

	/** Called with the outcome of a P2P/RTP attempt; realConnType is -1 on failure. */
	public abstract void handleP2PConnResult(boolean success, int realConnType);

	/** One relay poll; returns the ACK item followed by the data items, or null. */
	protected abstract Vector<CXC_CommandItem> sendAVRefreshWait();

	protected abstract void sendKeepSocketAlive();

	/** Deletes the relay channel on the server connection. */
	protected abstract void deleteCommAV();

	@Override
	public void p2pConnInfoUpdated(boolean connected, int mode) {
		handleP2PConnResult(connected, mode);
	}

	/**
	 * True when the phone and the device are behind the same public address (equal, non-empty
	 * global IPs) or their local IPv4 addresses share a /24 subnet.
	 */
	protected boolean areSameNetwork(String myGip, String myLip, String devGip, String devLip) {
		if (isUsableIp(myGip) && isUsableIp(devGip) && myGip.trim().equals(devGip.trim())) {
			return true;
		}

		int[] mine = parseIpv4(myLip);
		int[] dev = parseIpv4(devLip);
		if (mine == null || dev == null) {
			return false;
		}
		return mine[0] == dev[0] && mine[1] == dev[1] && mine[2] == dev[2];
	}

	private static boolean isUsableIp(String ip) {
		return ip != null && ip.trim().length() > 0 && !ip.trim().equals("0") && !ip.trim().equals("0.0.0.0");
	}

	/** The four octets of a dotted IPv4 address, or null if it is not one or is 0.0.0.0. */
	private static int[] parseIpv4(String ip) {
		if (!isUsableIp(ip)) {
			return null;
		}
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4) {
			return null;
		}
		int[] octets = new int[4];
		try {
			for (int i = 0; i < 4; i++) {
				octets[i] = Integer.parseInt(parts[i]);
				if (octets[i] < 0 || octets[i] > 255) {
					return null;
				}
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return octets;
	}

	/**
	 * Starts the server relay thread: it polls sendAVRefreshWait, hands every binary item to
	 * serverRelayReceived and keeps the socket alive; who stops it deletes the channel.
	 */
	protected synchronized void startAVRefreshThread() {
		m_running = true;
		refreshThread = new Thread(new Runnable() {
			@Override
			public void run() {
				refreshLoop();
			}
		}, m_isForVideo ? "VideoRefreshThread" : "AudioRefreshThread");
		refreshThread.start();
	}

	/**
	 * Asks the relay thread to stop; it ends after its current poll.
	 */
	protected synchronized void stopAVRefreshThread() {
		m_running = false;
		refreshThread = null;
	}

	private void refreshLoop() {
		Thread self = Thread.currentThread();
		String name = m_isForVideo ? "Video" : "Audio";
		long lastKeepAlive = System.currentTimeMillis();
		LogUtils.println(name + " refresh thread start");

		// A newer thread replacing this one (stop then start) also ends this loop.
		while (m_running && refreshThread == self) {
			boolean gotData = false;
			try {
				Vector<CXC_CommandItem> items = sendAVRefreshWait();
				if (items != null) {
					for (CXC_CommandItem item : items) {
						if (item != null && item.getType() == 2) {
							byte[] data = item.getDataBuf();
							if (data != null) {
								gotData = true;
								serverRelayReceived(data);
							}
						}
					}
				}

				long now = System.currentTimeMillis();
				if (now - lastKeepAlive >= KEEP_ALIVE_PERIOD_MS) {
					sendKeepSocketAlive();
					lastKeepAlive = now;
				}

				if (!gotData) {
					Thread.sleep(EMPTY_POLL_SLEEP_MS);
				}
			} catch (InterruptedException e) {
				break;
			} catch (Exception e) {
				LogUtils.println(name + " refresh thread: " + e);
				try {
					Thread.sleep(EMPTY_POLL_SLEEP_MS);
				} catch (InterruptedException ie) {
					break;
				}
			}
		}

		// Only a thread still current deletes the channel: a stopped one (refreshThread null) ends
		// after its poll, when the channel may already be a newer session's, and the sockets'
		// stop deletes it at once anyway.
		if (refreshThread == self) {
			deleteCommAV();
		}
		LogUtils.println(name + " refresh thread exit");
	}
}
