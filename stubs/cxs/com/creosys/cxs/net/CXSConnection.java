package com.creosys.cxs.net;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Vector;

/**
 * Stand-in for the IM hub client library (not the real library, which cannot be had). It holds
 * only the members the app calls and talks to the stand-in cloud (stubs/cloud) in a wire format
 * of its own:
 * <ul>
 * <li>Plain HTTP, no TLS: the https:// hub URL that the app gives to setComm is mapped to
 * http:// on the same host and port, whatever setSecurity asked for.</li>
 * <li>Every call is a POST to the hub URL whose body is a list of items, and the reply body is a
 * list of items in the same framing. An item is 1 byte type (1 = UTF-8 text, 2 = binary), a
 * 4-byte big-endian length, then the bytes. A request is [op, session id, arguments...]; a reply
 * starts with "ACK" or "NAK".</li>
 * <li>Ops: login [user, password, alias, app name, version] answered by "key=value" items (the
 * login Properties; ERROR_CODE is turned into an Integer); cmd [command, destination alias or ""
 * for the server, media id for refresh_video/refresh_audio]; keepalive [type]; talkback [media
 * id, data]; video-data [destination alias, media id, data]; logout [].</li>
 * </ul>
 * refresh_wait is a long poll the server holds until commands are queued (at most about 15 s),
 * so it is read with a longer timeout. The media connections of setCommVideo/setCommAudio are
 * only media ids remembered here: refresh_video/refresh_audio poll the hub with them, and the
 * relay address the server named is not used, since the relay is the hub itself.
 */
public class CXSConnection {
	/** Read timeout of refresh_wait, a little above the server's hold. */
	private static final int LONG_POLL_TIMEOUT_MS = 25000;

	/** Read timeout of every other call. */
	private static final int TIMEOUT_MS = 10000;

	/** Pause after a failed poll, so that callers polling in a loop do not spin. */
	private static final int FAILED_POLL_PAUSE_MS = 1000;

	private static final int TYPE_STRING = 1;
	private static final int TYPE_BINARY = 2;

	private volatile String hubUrl = null;
	private volatile String sessionId = null;
	private String appName = "";
	private String clientVersion = "";
	private volatile String videoMid = null;
	private volatile String audioMid = null;

	/**
	 * @param queueSize
	 *            size the real library gives its command queue; unused here.
	 */
	public CXSConnection(int queueSize) {
	}

	public void setClientAppName(String name) {
		appName = name;
	}

	/**
	 * The stand-in always speaks plain HTTP on loopback, so the security mode is not used.
	 */
	public void setSecurity(String security) {
	}

	public void setClientVersion(String version) {
		clientVersion = version;
	}

	/**
	 * Set the hub URL, mapping https:// to http:// on the same host and port.
	 *
	 * @return 0 if the URL is usable, -1 otherwise.
	 */
	public int setComm(String url, Object proxy, Object options) {
		try {
			URL u = new URL(url);
			hubUrl = new URL("http", u.getHost(), u.getPort(), u.getFile()).toString();
			return 0;
		} catch (Exception e) {
			hubUrl = null;
			return -1;
		}
	}

	/**
	 * Log in to the hub.
	 *
	 * @return the server's Properties; "NAK" with an Integer "ERROR_CODE" on failure (-1 when the
	 *         hub cannot be reached).
	 */
	public Properties loginIm(String user, String password, int mode, String alias, Object a, Object b) {
		Properties props = new Properties();
		Vector<CXC_CommandItem> reply = post(TIMEOUT_MS, "login", "", user, password,
				alias == null ? "" : alias, appName, clientVersion);
		if (reply == null || reply.isEmpty()) {
			props.put("NAK", "NAK");
			props.put("ERROR_CODE", Integer.valueOf(-1));
			return props;
		}
		boolean ok = reply.get(0).toString().equals("ACK");
		if (!ok) {
			props.put("NAK", "NAK");
			props.put("ERROR_CODE", Integer.valueOf(-1));
		}
		for (int i = 1; i < reply.size(); i++) {
			String item = reply.get(i).toString();
			int eq = item.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String key = item.substring(0, eq);
			String value = item.substring(eq + 1);
			if (key.equals("ERROR_CODE")) {
				try {
					props.put(key, Integer.valueOf(value));
				} catch (NumberFormatException e) {
					props.put(key, Integer.valueOf(-1));
				}
			} else {
				props.put(key, value);
			}
		}
		if (ok) {
			sessionId = props.getProperty("sid");
		}
		return props;
	}

	/**
	 * Tell the hub the session has ended. A refresh_wait held by the hub returns at once.
	 */
	public void logout() {
		if (sessionId != null) {
			post(TIMEOUT_MS, "logout", sessionId);
		}
		sessionId = null;
		videoMid = null;
		audioMid = null;
	}

	/**
	 * Send a command.
	 *
	 * @param cmd
	 *            command string, or "refresh_wait" / "refresh_video" / "refresh_audio" to poll.
	 * @param dstAlias
	 *            destination alias, null for the server itself.
	 * @return the reply items, the first being "ACK"; null if the call failed.
	 */
	public Vector<CXC_CommandItem> sendCmd(String cmd, String dstAlias) {
		String dst = dstAlias == null ? "" : dstAlias;
		boolean poll = cmd.equals("refresh_wait") || cmd.equals("refresh_video") || cmd.equals("refresh_audio");
		Vector<CXC_CommandItem> reply = null;
		if (sessionId != null) {
			if (cmd.equals("refresh_video") || cmd.equals("refresh_audio")) {
				String mid = cmd.equals("refresh_video") ? videoMid : audioMid;
				if (mid != null) {
					reply = post(TIMEOUT_MS, "cmd", sessionId, cmd, dst, mid);
				}
			} else {
				reply = post(cmd.equals("refresh_wait") ? LONG_POLL_TIMEOUT_MS : TIMEOUT_MS, "cmd", sessionId, cmd, dst);
			}
		}
		if (poll && (reply == null || reply.isEmpty() || !reply.get(0).toString().equals("ACK"))) {
			try {
				Thread.sleep(FAILED_POLL_PAUSE_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return reply;
	}

	/**
	 * @param type
	 *            1 main, 2 audio, 3 video connection.
	 */
	public void sendKeepSocketAlive(int type) {
		if (sessionId != null) {
			post(TIMEOUT_MS, "keepalive", sessionId, Integer.toString(type));
		}
	}

	public boolean hasVideoConnection() {
		return videoMid != null;
	}

	public boolean hasAudioConnection() {
		return audioMid != null;
	}

	/**
	 * Open (or reuse) the video media connection for a media id.
	 *
	 * @return 0 if ok.
	 */
	public int setCommVideo(boolean reuse, String mid, String serverOpt) {
		if (sessionId == null || mid == null) {
			return -1;
		}
		videoMid = mid;
		return 0;
	}

	/**
	 * Open (or reuse) the audio media connection for a media id.
	 *
	 * @return 0 if ok.
	 */
	public int setCommAudio(boolean reuse, String mid, String serverOpt) {
		if (sessionId == null || mid == null) {
			return -1;
		}
		audioMid = mid;
		return 0;
	}

	public void stopVideoConnection(boolean close) {
		videoMid = null;
	}

	public void stopAudioConnection(boolean close) {
		audioMid = null;
	}

	public boolean sendVideoData(byte[] buf, int off, int len, String dstAlias, String mid) {
		if (sessionId == null) {
			return false;
		}
		byte[] data = new byte[len];
		System.arraycopy(buf, off, data, 0, len);
		return isAck(post(TIMEOUT_MS, "video-data", sessionId, dstAlias == null ? "" : dstAlias,
				mid == null ? "" : mid, data));
	}

	/**
	 * Send talkback packets on the open audio media connection.
	 */
	public boolean sendTalkbackData(byte[] buf, int off, int len) {
		if (sessionId == null || audioMid == null) {
			return false;
		}
		byte[] data = new byte[len];
		System.arraycopy(buf, off, data, 0, len);
		return isAck(post(TIMEOUT_MS, "talkback", sessionId, audioMid, data));
	}

	private static boolean isAck(Vector<CXC_CommandItem> reply) {
		return reply != null && !reply.isEmpty() && reply.get(0).toString().equals("ACK");
	}

	/**
	 * POST items (String = text item, byte[] = binary item) to the hub and read the reply items.
	 *
	 * @return the reply items, or null on any failure.
	 */
	private Vector<CXC_CommandItem> post(int readTimeoutMs, Object... items) {
		if (hubUrl == null) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(body);
			for (Object item : items) {
				byte[] data;
				if (item instanceof byte[]) {
					out.writeByte(TYPE_BINARY);
					data = (byte[]) item;
				} else {
					out.writeByte(TYPE_STRING);
					data = String.valueOf(item).getBytes(StandardCharsets.UTF_8);
				}
				out.writeInt(data.length);
				out.write(data);
			}
			out.flush();

			conn = (HttpURLConnection) new URL(hubUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(readTimeoutMs);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode(body.size());
			OutputStream os = conn.getOutputStream();
			body.writeTo(os);
			os.close();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			DataInputStream in = new DataInputStream(is);
			Vector<CXC_CommandItem> reply = new Vector<CXC_CommandItem>();
			while (true) {
				int type = in.read();
				if (type < 0) {
					break;
				}
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				reply.add(new CXC_CommandItem(type, data));
			}
			in.close();
			return reply;
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
