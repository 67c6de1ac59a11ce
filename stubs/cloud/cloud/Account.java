package cloud;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An account of the stand-in cloud, kept in memory: credentials, its simulated cameras, the IM
 * session state, the commands queued for the app and the commands the app sent to the server.
 */
public class Account {
	private final String user;
	private String password;
	private String email;
	private final List<Camera> cameras;

	/** What was "mailed" to the user (password reset, username reminder), oldest first. */
	private final List<String> mailed = new ArrayList<String>();

	/** The user's events as REST JSON objects with their "srcType", oldest first. */
	private final List<JsonObject> events = new ArrayList<JsonObject>();

	/** Commands queued for the app, handed out by the next refresh_wait. */
	private final List<String> queued = new ArrayList<String>();

	/** Commands the app sent to the server itself (no destination alias), oldest first. */
	private final List<String> received = new ArrayList<String>();

	/** The refresh_wait polls of the current sessions so far, and the one that last handed out commands. */
	private long polls = 0;
	private long handedOutAt = 0;

	/** How many commands were queued in all, and how many of them were handed out or dropped. */
	private long queuedCount = 0;
	private long takenCount = 0;

	private boolean signedIn = false;
	private String sid = null;

	/** The login reply's u_s: 0 fine, -1 or -2 the app's client version must be upgraded. */
	private int clientStatus = 0;

	Account(String user, String password, String email, List<Camera> cameras) {
		this.user = user;
		this.password = password;
		this.email = email;
		this.cameras = new CopyOnWriteArrayList<Camera>(cameras);
	}

	public String getUser() {
		return user;
	}

	public synchronized String getPassword() {
		return password;
	}

	synchronized void setPassword(String password) {
		this.password = password;
	}

	public synchronized String getEmail() {
		return email;
	}

	synchronized void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return a copy of what was "mailed" to the user, oldest first.
	 */
	public synchronized List<String> getMailed() {
		return new ArrayList<String>(mailed);
	}

	synchronized void mail(String message) {
		mailed.add(message);
	}

	/**
	 * @return a copy of the user's events as REST JSON objects, oldest first.
	 */
	public synchronized List<JsonObject> getEvents() {
		return new ArrayList<JsonObject>(events);
	}

	synchronized void addEvent(JsonObject event) {
		events.add(event);
	}

	public List<Camera> getCameras() {
		return Collections.unmodifiableList(cameras);
	}

	/**
	 * Add a camera that was set up for this account (SetupServer).
	 */
	void addCamera(Camera camera) {
		cameras.add(camera);
	}

	/**
	 * @return the camera with this alias, or null.
	 */
	public Camera getCamera(String alias) {
		for (Camera camera : cameras) {
			if (camera.getAlias().equals(alias)) {
				return camera;
			}
		}
		return null;
	}

	synchronized int getClientStatus() {
		return clientStatus;
	}

	/**
	 * Set the u_s the next logins answer: -1 or -2 tells the app its client version is too old.
	 */
	public synchronized void setClientStatus(int status) {
		clientStatus = status;
	}

	/**
	 * @return true between a login and the logout of its session.
	 */
	public synchronized boolean isSignedIn() {
		return signedIn;
	}

	/**
	 * @return the id of the current session, or null when signed out.
	 */
	public synchronized String getSid() {
		return sid;
	}

	/**
	 * @return a copy of the commands the app sent to the server itself, oldest first.
	 */
	public synchronized List<String> getReceived() {
		return new ArrayList<String>(received);
	}

	synchronized void received(String cmd) {
		received.add(cmd);
	}

	/**
	 * Start a session, dropping commands queued before it. A poll of an older session returns.
	 */
	synchronized void startSession(String newSid) {
		sid = newSid;
		signedIn = true;
		queued.clear();
		takenCount = queuedCount;
		notifyAll();
	}

	/**
	 * End the session if it is the current one. A poll held for it returns.
	 */
	synchronized void endSession(String oldSid) {
		if (oldSid.equals(sid)) {
			sid = null;
			signedIn = false;
		}
		notifyAll();
	}

	synchronized void queue(String cmd) {
		queued.add(cmd);
		queuedCount++;
		notifyAll();
	}

	/**
	 * Wait, at most boundMs, until the commands queued so far are handed out by a refresh_wait and
	 * the app has polled again: it applies a poll's commands before it sends the next. Signed out
	 * or interrupted, return at once.
	 */
	synchronized void awaitApplied(long boundMs) {
		long mine = queuedCount;
		long end = System.currentTimeMillis() + boundMs;
		try {
			for (long left = boundMs; sid != null && left > 0 && (takenCount < mine || polls <= handedOutAt);
					left = end - System.currentTimeMillis()) {
				wait(left);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Wait until commands are queued, the session ends or the hold time passes, then take the
	 * queued commands.
	 */
	synchronized List<String> take(String forSid, long holdMs) throws InterruptedException {
		long end = System.currentTimeMillis() + holdMs;
		long left = holdMs;
		long poll = forSid.equals(sid) ? ++polls : 0;
		notifyAll();
		while (queued.isEmpty() && forSid.equals(sid) && left > 0) {
			wait(left);
			left = end - System.currentTimeMillis();
		}
		List<String> cmds = new ArrayList<String>();
		if (forSid.equals(sid)) {
			cmds.addAll(queued);
			queued.clear();
			if (!cmds.isEmpty()) {
				takenCount = queuedCount;
				handedOutAt = poll;
				notifyAll();
			}
		}
		return cmds;
	}
}
