package com.renriza.mobilesdk;

import com.renriza.im.ConnectionManager;

import java.util.Properties;

/**
 * AuthenticationManager handles authentication with the server.
 *
 */
public class AuthenticationManager extends BaseManager {
	/**
	 * Set once by init(); getInstance() returns null until then.
	 */
	private static AuthenticationManager instance;
	
	/**
	 * Listener for being notified when a change to the connection occurred.
	 *
	 */
	public interface ConnectionChangeListener {
		/**
		 * Gets called when the connection to the server has been lost.
		 */
		public void onConnectionLost();
	}
	
	/**
	 * Only stored here; this class never calls connectionChangeListener or reconnectionListener
	 * itself.
	 */
	private ConnectionChangeListener connectionChangeListener;
	
	/**
	 * Listener for being notified when a logout attempt has completed.
	 *
	 */
	public interface OnLogoutFinishedListener extends BaseListener {
		/**
		 * Gets called when the attempt to logout has completed successfully.
		 * @param reason the reason why the logout was completed
		 */
		public void onLogoutSucceeded(LogoutReason reason);
		
		/**
		 * Gets called when the attempt to logout has failed.
		 */
		public void onLogoutFailed();
		
		/**
		 * Gets called when the attempt to logout has failed.
		 * @param reason the reason why the logout failed
		 */
		public void onLogoutFailed(LogoutFailureReason reason);
	}
	
	/**
	 * Reasons for a successful logout.
	 *
	 */
	public enum LogoutReason {
		/**
		 * The chosen reason is passed unchanged to onLogoutSucceeded; overloads without a reason
		 * use NORMAL.
		 */
		UNKNOWN,
		NORMAL,
		KICK_OUT,
		CONNECTION_LOST,
		CUSTOM1
	}
	
	/**
	 * Reasons for a failed logout.
	 *
	 */
	public enum LogoutFailureReason {
		UNKNOWN,
		INVALID_REQUEST,
		TIMEOUT
	}
	
	/**
	 * Listener for being notified when a login attempt has completed.
	 *
	 */
	public interface OnLoginFinishedListener extends BaseListener {
		/**
		 * Gets called when the attempt to login has completed successfully.
		 */
		public void onLoginSucceeded();
		
		/**
		 * Gets called when the attempt to login has failed.
		 * @param errorCode the specific error code
		 */
		public void onLoginFailed(int errorCode);
	}
	
	/**
	 * Listener for being notified when a signup attempt has completed.
	 *
	 */
	public interface OnSignupFinishedListener extends BaseListener {
		/**
		 * Gets called when the attempt to signup has completed successfully.
		 */
		public void onSignupSucceeded();
		
		/**
		 * Gets called when the attempt to signup has failed.
		 * @param errorCode the error code
		 * @param errorResponse the ErrorResponse, containing error code and message from the server, or null if one was not returned by the server
		 */
		public void onSignupFailed(int errorCode, ErrorResponse errorResponse);
	}
	
	/**
	 * Listener for being notified when an attempt to initiate a forgot password has completed.
	 *
	 */
	public interface ForgotPasswordListener extends BaseListener {
		/**
		 * Gets called when the attempt to initiate forgot password has completed successfully.
		 */
		public void onInitiationSucceeded();
		
		/**
		 * Gets called when the attempt to initiate forgot password has failed.
		 */
		public void onInitiationFailed();
	}
	
	/**
	 * Listener for being notified when an attempt to initiate a forgot username has completed.
	 *
	 */
	public interface ForgotUsernameListener extends BaseListener {
		/**
		 * Gets called when the attempt to initiate forgot username has completed successfully.
		 */
		public void onInitiateForgotUsernameSucceeded();
		
		/**
		 * Gets called when the attempt to initiate forgot username has failed.
		 */
		public void onInitiateForgotUsernameFailed();
	}
	
	/**
	 * Listener for being notified when an attempt to change a password has completed.
	 *
	 */
	public interface ChangePasswordListener extends BaseListener {
		/**
		 * Gets called if the attempt to change the password completed successfully.
		 */
		public void onChangePasswordSucceeded();
		
		/**
		 * Gets called if the attempt to change the password has failed.
		 * @param errorCode the error code
		 * @param errorResponse the ErrorResponse, containing error code and message from the server, or null if one was not returned by the server
		 */
		public void onChangePasswordFailed(int errorCode, ErrorResponse errorResponse);
	}
	
	/**
	 * Listener for being notified when an attempt to get an authorization code has completed.
	 *
	 */
	public interface CodeGrantListener extends BaseListener {
		/**
		 * Gets called if the attempt to get an authorization code was successful.
		 * @param code the authorization code
		 */
		public void onCodeGrantSucceeded(String code);
		
		/**
		 * Gets called if the attempt to get an authorization code has failed.
		 * @param errorCode the error code
		 */
		public void onCodeGrantFailed(int errorCode);
	}
	
	public interface ReconnectionListener {
		/**
		 * Gets called if the reconnection attempt succeeded.
		 */
		public void onReconnectionSucceeded();

		/**
		 * Gets called if the reconnection attempt failed.
		 */
		public void onReconnectionFailed();
	}
	
	private OnLogoutFinishedListener logoutListener;
	private ReconnectionListener reconnectionListener;
	/**
	 * Starts as, and is reset to, a RenrizaUser built from null. getCurrentUser() therefore
	 * returns null only if setCurrentUser was given null.
	 */
	private RenrizaUser currentUser = new RenrizaUser(null);
	private AccountRequestHandler accountRequests = new AccountRequestHandler();
	
	/**
	 * Creating the instance also initializes ConnectionManager, which login, logout and isLoggedIn
	 * depend on.
	 */
	private AuthenticationManager() {
		ConnectionManager.init();
	}
	
	/**
	 * Initializes the static instance of AuthenticationManager. The method must be called before any other methods can be called.
	 */
	public static void init() {
		// Repeated calls keep the first instance.
		if (instance == null) {
			instance = new AuthenticationManager();
		}
	}
	
	/**
	 * Gets the static AuthenticationManager instance.
	 * @return the static AuthenticationManager instance
	 */
	public static AuthenticationManager getInstance() {
		return instance;
	}
	
	/**
	 * Login to the server.
	 * @param server the server address
	 * @param username the username
	 * @param password the password
	 * @param listener the OnLoginFinishedListener that gets notified if the attempt to login has completed
	 */
	public void login(String server, String username, String password, OnLoginFinishedListener listener) {
		// Without a ConnectionManager the call does nothing, and the listener is never notified.
		if (ConnectionManager.getInstance() != null) {
			ConnectionManager.getInstance().signIn(server, username, password, listener);
		}
	}
	
	public void setLogoutListener(OnLogoutFinishedListener listener) {
		this.logoutListener = listener;
	}
	
	public void setConnectionChangeListener(ConnectionChangeListener listener) {
		this.connectionChangeListener = listener;
	}
	
	public void setReconnectionListener(ReconnectionListener listener) {
		this.reconnectionListener = listener;
	}
	
	/**
	 * Logout of the server.
	 */
	public void logout() {
		// No listener is passed, so only the one from setLogoutListener is told, with reason
		// NORMAL.
		this.logout(null);
	}
	
	/**
	 * Logout of the server.
	 * @param listener the OnLogoutFinishedListener that gets notified if the attempt to logout has completed
	 */
	public void logout(OnLogoutFinishedListener listener) {
		this.logout(listener, LogoutReason.NORMAL);
	}
	
	/**
	 * Logout of the server.
	 * @param listener the OnLogoutFinishedListener that gets notified if the attempt to logout has completed
	 * @param reason The reason logout was called
	 */
	public void logout(OnLogoutFinishedListener listener, LogoutReason reason) {
		// Without a ConnectionManager, logout does nothing: no sign-out, no callback, and no user
		// reset.
		if (ConnectionManager.getInstance() != null) {
			ConnectionManager.getInstance().signOut();
			
			// Only one listener hears the result, and the one passed in takes precedence over the
			// one set with setLogoutListener. Success is reported right after signOut() returns.
			if (listener != null) {
				listener.onLogoutSucceeded(reason);
			} else if (logoutListener != null) {
				logoutListener.onLogoutSucceeded(reason);
			}
			// The user and friends list are cleared after the listener runs, so the listener still
			// sees the old user. Failures here are printed and not reported.
			try {
				resetCurrentUser();
				FriendsManager.getInstance().clear();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Sign up.
	 * @param server the server address to authenticate this request
	 * @param username the username
	 * @param password the password
	 * @param email the email
	 * @param optionalProperties optional Properties containing additional parameters to be sent in the request
	 * @param listener the OnSignupFinishedListener that gets notified if the attempt to signup succeeded or not
	 */
	public void signup(String server, String username, String password, String email, Properties optionalProperties, OnSignupFinishedListener listener) {
		// A null or empty server leaves ServerConfig unchanged.
		if (server != null && server.length() > 0) {
			ServerConfig.setServer(server);
		}
		
		accountRequests.signup(getSecretKey(), username, password, email, optionalProperties, listener);
	}
	
	/**
	 * Sign up.
	 * @param username the username
	 * @param password the password
	 * @param email the email
	 * @param optionalProperties optional Properties containing additional parameters to be sent in the request
	 * @param listener the OnSignupFinishedListener that gets notified if the attempt to signup succeeded or not
	 */
	public void signup(String username, String password, String email, Properties optionalProperties, OnSignupFinishedListener listener) {
		// Passing null keeps the current ServerConfig setting.
		signup(null, username, password, email, optionalProperties, listener);
	}
	
	/**
	 * Initiate a forgot password request.
	 * @param server the server address to authenticate this request
	 * @param username the username
	 * @param email the email
	 * @param listener the ForgotPasswordListener that gets notified if the attempt to initiate a forgot password request succeeded or not
	 */
	public void initiateForgotPassword(String server, String username, String email, ForgotPasswordListener listener) {
		if (server != null && server.length() > 0) {
			ServerConfig.setServer(server);
		}
		
		accountRequests.initiateForgotPassword(getSecretKey(), username, email, listener);
	}
	
	/**
	 * Initiate a forgot password request.
	 * @param username the username
	 * @param email the email
	 * @param listener the ForgotPasswordListener that gets notified if the attempt to initiate a forgot password request succeeded or not
	 */
	public void initiateForgotPassword(String username, String email, ForgotPasswordListener listener) {
		initiateForgotPassword(null, username, email, listener);
	}
	
	/**
	 * Initiate a forgot username request.
	 * @param server the server address to authenticate this request
	 * @param email the email
	 * @param listener the ForgotUsernameListener that gets notified if the attempt to initiate a forgot username request succeeded or not
	 */
	public void initiateForgotUsername(String server, String email, ForgotUsernameListener listener) {
		if (server != null && server.length() > 0) {
			ServerConfig.setServer(server);
		}
		
		accountRequests.initiateForgotUsername(getSecretKey(), email, listener);
	}
	
	/**
	 * Initiate a forgot username request.
	 * @param email the email
	 * @param listener the ForgotUsernameListener that gets notified if the attempt to initiate a forgot username request succeeded or not
	 */
	public void initiateForgotUsername(String email, ForgotUsernameListener listener) {
		initiateForgotUsername(null, email, listener);
	}
	
	/**
	 * Change the password of the logged-in user.
	 * @param oldPassword the current password
	 * @param newPassword the new password
	 * @param listener the ChangePasswordListener that gets notified if the attempt to change the password succeeded or not
	 */
	public void changePassword(String oldPassword, String newPassword, ChangePasswordListener listener) {
		// There is no server argument here, so ServerConfig is left as it is.
		accountRequests.changePassword(getSecretKey(), oldPassword, newPassword, listener);
	}
	
	/**
	 * Requests an authorization code.
	 * @param clientId the client ID
	 * @param responseType the response type
	 * @param redirectUri the redirect URI
	 * @param listener the CodeGrantListener that gets notified if the attempt to obtain the authorization code succeeded or not
	 */
	public void codeGrant(String clientId, String responseType, String redirectUri, CodeGrantListener listener) {
		accountRequests.codeGrant(getSecretKey(), clientId, responseType, redirectUri, listener);
	}
	
	/**
	 * Indicates if someone is logged-in.
	 * @return boolean whether or not someone is logged-in
	 */
	public boolean isLoggedIn() {
		// Before init, or without a ConnectionManager, this reports false rather than throwing.
		if(ConnectionManager.getInstance() == null){
			return false;
		}
		
		return ConnectionManager.getInstance().isConnected();
	}
	
	/**
	 * Gets the current user logged-in.
	 * @return the current user logged-in
	 */
	public RenrizaUser getCurrentUser() {
		return currentUser;
	}
	
	/**
	 * Package-private, so only code in this package can replace the user.
	 */
	void setCurrentUser(RenrizaUser user) {
		currentUser = user;
	}

    /**
     * Properties rejects null values, so all four arguments must be non-null or this throws
     * NullPointerException.
     */
    public void parseCurrentUser(String username, String password, String alias, String displayName){
        Properties userProperties = new Properties();
        userProperties.setProperty("username", username);
        userProperties.setProperty("password", password);
        userProperties.setProperty("alias",alias);
        userProperties.setProperty("displayName", displayName);

        setCurrentUser(new RenrizaUser(userProperties));
    }
	
	private void resetCurrentUser() {
		currentUser = new RenrizaUser(null);
	}
}
