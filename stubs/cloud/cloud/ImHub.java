package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The IM hub of the stand-in cloud, at the servlet path the app logs in to. It speaks the wire
 * format of the stand-in client stubs/cxs/com/creosys/cxs/net/CXSConnection.java: a POST whose
 * body is a list of items [op, session id, arguments...], answered by a list of items starting
 * with "ACK" or "NAK"; an item is 1 byte type (1 text, 2 binary), 4-byte big-endian length, bytes.
 * Commands to a camera also go to its CameraMedia, which answers the live video/audio requests and
 * pushes the media that refresh_video/refresh_audio hand out (the server relay).
 */
class ImHub implements HttpHandler {
	static final String PATH = "/cxs/servlet/com.creosys.cxs.server.CXSHubDIM";

	/** How long refresh_wait is held when nothing is queued. */
	static final long HOLD_MS = 15000;

	/** How long refresh_video/refresh_audio is held when no media is queued. */
	static final long MEDIA_HOLD_MS = 500;

	/** ERROR_CODE of a login with an unknown user. */
	static final int ERROR_UNKNOWN_USER = 1;

	/** ERROR_CODE of a login with a wrong password. */
	static final int ERROR_WRONG_PASSWORD = 2;

	private static final int TYPE_STRING = 1;
	private static final int TYPE_BINARY = 2;

	private final StandInCloud cloud;

	/** Open sessions by session id. */
	private final Map<String, Account> sessions = new ConcurrentHashMap<String, Account>();

	/** Sessions a later login of their account ended; the next poll of each is told "kick-out". */
	private final Set<String> kickedOut = ConcurrentHashMap.newKeySet();

	/** Media items waiting for the app's refresh_video/refresh_audio, by media id. */
	private final Map<String, List<byte[]>> mediaOut = new HashMap<String, List<byte[]>>();

	/** Talkback and video data the app sent, by media id. */
	private final Map<String, List<byte[]>> mediaIn = new HashMap<String, List<byte[]>>();

	ImHub(StandInCloud cloud) {
		this.cloud = cloud;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			List<Object> reply;
			if (!exchange.getRequestMethod().equals("POST")) {
				reply = items("NAK");
			} else {
				reply = answer(readItems(exchange.getRequestBody()));
			}
			byte[] body = writeItems(reply);
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		} catch (InterruptedException e) {
			exchange.sendResponseHeaders(503, -1);
		} catch (RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private List<Object> answer(List<Object> req) throws InterruptedException {
		String op = text(req, 0);
		if (op.equals("login")) {
			return login(text(req, 2), text(req, 3));
		}
		String sid = text(req, 1);
		Account account = sessions.get(sid);
		if (account == null) {
			boolean poll = op.equals("cmd") && text(req, 2).equals("refresh_wait");
			return poll && kickedOut.remove(sid) ? items("ACK", "kick-out|server|") : items("NAK");
		}
		if (op.equals("cmd")) {
			return command(account, sid, text(req, 2), text(req, 3), text(req, 4));
		} else if (op.equals("keepalive")) {
			return items("ACK");
		} else if (op.equals("talkback") || op.equals("video-data")) {
			Object data = req.get(req.size() - 1);
			if (data instanceof byte[]) {
				record(mediaIn, text(req, op.equals("talkback") ? 2 : 3), (byte[]) data);
				if (op.equals("talkback")) {
					talkback(account, text(req, 2), (byte[]) data);
				}
			}
			return items("ACK");
		} else if (op.equals("logout")) {
			sessions.remove(sid);
			account.endSession(sid);
			stopMedia(account);
			return items("ACK");
		}
		return items("NAK");
	}

	private List<Object> login(String user, String password) {
		Account account = cloud.getAccount(user);
		if (account == null || !account.getPassword().equals(password)) {
			int code = account == null ? ERROR_UNKNOWN_USER : ERROR_WRONG_PASSWORD;
			return items("NAK", "ERROR_CODE=" + code);
		}
		String oldSid = account.getSid();
		if (oldSid != null) {
			sessions.remove(oldSid);
			kickedOut.add(oldSid);
		}
		String sid = UUID.randomUUID().toString().replace("-", "");
		account.startSession(sid);
		sessions.put(sid, account);
		stopMedia(account);

		StringBuilder selfList = new StringBuilder();
		for (Camera camera : account.getCameras()) {
			if (selfList.length() > 0) {
				selfList.append(';');
			}
			selfList.append(camera.getAlias()).append(',').append(Camera.encode(camera.getDisplayName()))
					.append(',').append(camera.getStatusType());
			account.queue("status|" + camera.getAlias() + "|" + camera.getStatusType());
			account.queue("device-info|" + camera.getAlias() + "|" + camera.getDeviceInfo());
		}

		List<Object> reply = items("ACK");
		reply.add("self-list=" + selfList);
		reply.add("buddy-list=");
		reply.add("msg-list=");
		reply.add("renriza-login=" + user);
		reply.add("global-ip=127.0.0.1");
		reply.add("user-type=0");
		reply.add("u_s=" + account.getClientStatus());
		reply.add("sid=" + sid);
		for (Map.Entry<String, String> e : cloud.serverUrls().entrySet()) {
			reply.add(e.getKey() + "=" + e.getValue());
		}
		return reply;
	}

	private List<Object> command(Account account, String sid, String cmd, String dst, String mid)
			throws InterruptedException {
		List<Object> reply = items("ACK");
		if (cmd.equals("refresh_wait")) {
			reply.addAll(account.take(sid, HOLD_MS));
		} else if (cmd.equals("refresh_video") || cmd.equals("refresh_audio")) {
			reply.addAll(takeMedia(mid));
		} else if (dst.length() == 0) {
			account.received(cmd);
		} else {
			Camera camera = account.getCamera(dst);
			if (camera != null) {
				camera.received(cmd);
				camera.getMedia().received(this, account, cmd);
				// The camera answers a request for its info right away.
				if (cmd.startsWith("device-info-request")) {
					account.queue("device-info|" + camera.getAlias() + "|" + camera.getDeviceInfo());
				}
			}
		}
		return reply;
	}

	/**
	 * Queue a media item (a relay packet) for the app's poll on this media id.
	 */
	void queueMedia(String mid, byte[] packet) {
		synchronized (mediaOut) {
			record(mediaOut, mid, packet);
			mediaOut.notifyAll();
		}
	}

	/**
	 * @return a copy of the talkback / video data the app sent on this media id.
	 */
	List<byte[]> mediaReceived(String mid) {
		synchronized (mediaIn) {
			List<byte[]> list = mediaIn.get(mid);
			return list == null ? new ArrayList<byte[]>() : new ArrayList<byte[]>(list);
		}
	}

	/**
	 * @return how many media items wait for the app's poll on this media id.
	 */
	int mediaPending(String mid) {
		synchronized (mediaOut) {
			List<byte[]> list = mediaOut.get(mid);
			return list == null ? 0 : list.size();
		}
	}

	/**
	 * Drop the media items no poll took on this media id.
	 */
	void dropMedia(String mid) {
		synchronized (mediaOut) {
			mediaOut.remove(mid);
		}
	}

	/**
	 * @return the relay address the cameras name in videomid/chatmid: this hub.
	 */
	String relayAddress() {
		return "127.0.0.1:" + cloud.getPort();
	}

	/**
	 * Hand a talkback packet to the account's camera whose audio media id it came on.
	 */
	private static void talkback(Account account, String mid, byte[] packet) {
		for (Camera camera : account.getCameras()) {
			camera.getMedia().talkbackReceived(mid, packet);
		}
	}

	/**
	 * Stop the media the account's cameras push (at sign-in and sign-out).
	 */
	private static void stopMedia(Account account) {
		for (Camera camera : account.getCameras()) {
			camera.getMedia().stop();
		}
	}

	private List<byte[]> takeMedia(String mid) throws InterruptedException {
		synchronized (mediaOut) {
			long end = System.currentTimeMillis() + MEDIA_HOLD_MS;
			long left = MEDIA_HOLD_MS;
			while (!mediaOut.containsKey(mid) && left > 0) {
				mediaOut.wait(left);
				left = end - System.currentTimeMillis();
			}
			List<byte[]> list = mediaOut.remove(mid);
			return list == null ? new ArrayList<byte[]>() : list;
		}
	}

	private static void record(Map<String, List<byte[]>> map, String mid, byte[] data) {
		synchronized (map) {
			List<byte[]> list = map.get(mid);
			if (list == null) {
				list = new ArrayList<byte[]>();
				map.put(mid, list);
			}
			list.add(data);
		}
	}

	private static List<Object> items(String... texts) {
		List<Object> list = new ArrayList<Object>();
		for (String t : texts) {
			list.add(t);
		}
		return list;
	}

	/**
	 * @return text item i of a request, or "" if it is missing or binary.
	 */
	private static String text(List<Object> req, int i) {
		return i < req.size() && req.get(i) instanceof String ? (String) req.get(i) : "";
	}

	/**
	 * Read items: String for type 1, byte[] for type 2.
	 */
	private static List<Object> readItems(InputStream is) throws IOException {
		DataInputStream in = new DataInputStream(is);
		List<Object> list = new ArrayList<Object>();
		int type;
		while ((type = in.read()) >= 0) {
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			list.add(type == TYPE_STRING ? new String(data, StandardCharsets.UTF_8) : data);
		}
		return list;
	}

	private static byte[] writeItems(List<Object> items) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (Object item : items) {
			byte[] data;
			if (item instanceof byte[]) {
				out.writeByte(TYPE_BINARY);
				data = (byte[]) item;
			} else {
				out.writeByte(TYPE_STRING);
				data = ((String) item).getBytes(StandardCharsets.UTF_8);
			}
			out.writeInt(data.length);
			out.write(data);
		}
		out.flush();
		return bytes.toByteArray();
	}
}
