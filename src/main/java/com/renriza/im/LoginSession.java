package com.renriza.im;

/**
 * The credentials of the signed-in session, kept to sign in again after the connection is lost.
 */
public class LoginSession {
	private final String userName;
	private final String password;
	private final String host;
	private boolean stopped = false;

	public LoginSession(String userName, String password, String host) {
		this.userName = userName;
		this.password = password;
		this.host = host;
	}

	/** Signs in again with the same credentials, unless the session was stopped by a sign-out. */
	public void relogin() {
		if (!stopped && ConnectionManager.getInstance() != null)
			ConnectionManager.getInstance().signIn(host, userName, password, null);
	}

	public void stop() {
		stopped = true;
	}
}
