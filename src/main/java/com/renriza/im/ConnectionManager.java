package com.renriza.im;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.creosys.cxs.net.CXC_CommandItem;
import com.creosys.cxs.net.CXSConnection;
import com.creosys.cxs.util.ByteBuffer;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.DeviceInfo;
import com.renriza.mobilesdk.DevicesHelper;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.SdkConfig;
import com.renriza.util.MyStaticObject;
import com.renriza.util.RenrizaCookieManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class ConnectionManager implements Runnable {
	
	private static ConnectionManager instance = null;

	/** Store CXS connection object. */
	private CXSConnection cxsConnection = null;

	/** Flag value for login status. */
	private volatile boolean connected;

	/** Server's host address. */
	private String serverHost = "stage1-server.vendor.example";

	/** Server's port. */
	private String serverPort = "4104";

	/** Server's SSL port. */
	private String sslServerPort = "5104";

	/** User's login name/email address. */
	private String userName = null;

	/** User's password. */
	private String password;

	/** User's login name as an alias. */
	private String loginAlias;

	/** Listener for command data available from server. */
	private CommandListener commandListener = null;

	/** Value to monitor keep-alive sent status. */
	private long lastKeepAliveTime = 0;

	
	/** XML formatted data of user's buddy list. */
	private String buddyListString = null;

	/** XML formatted data of user's message list. */
	private String msgListString = null;

	/** XML formatted data of user's device list. */
	private String myDevListString = null;

	/** Host address of one of P2P servers. */
	private String p2pHost1 = null;

	/** Host address of one of P2P servers. */
	private String p2pHost2 = null;

	/** Tcp port number of one of P2P servers. (-1 if not set) */
	private int p2pHost1TcpPort = -1;
	
	/** Tcp port number of one of P2P servers. (-1 if not set) */
	private int p2pHost2TcpPort = -1;
	
	/** Udp port number of one of P2P servers. (-1 if not set) */
	private int p2pHost1UdpPort = -1;
	
	/** Udp port number of one of P2P servers. (-1 if not set) */
	private int p2pHost2UdpPort = -1;

	/** Flag value for relaying video data. */
	private int videoRelay = 5;

	/** Flag value for premium user's account. */
	private boolean premiumUser = false;

	/** Value(number of times tried) to detect network connectivity. */
	private int failureCount = 0;

	/** Wait refresh thread. */
	private Thread refreshThread = null;
	
	private Thread keepAliveThread = null;

	private String loginFailMsg = "";

	private String globalIP = "";
	
	protected Hashtable<String, DeviceInfo> mVideoDeviceInfoMap = new Hashtable<String, DeviceInfo>();

	/**
	 * Constructor of Instant Messaging connection. Loads the saved server settings.
	 */
	private ConnectionManager() {
		connected = false;
		loadServerPreferences();
	}

	public static ConnectionManager getInstance() {
		return ConnectionManager.instance;
	}

	public static void init() {
		ConnectionManager.instance = new ConnectionManager();
	}

	
	/**
	 * Set the commandListener object.
	 * 
	 * @param li
	 *            Listener for data available from server.
	 */
	public void setCommandListener(CommandListener li) {
		commandListener = li;
	}

	/**
	 * Attempt to login to selected server.
	 * 
	 * @param serverhost
	 *            server's host address.
	 * @param uname
	 *            user's login name/email address.
	 * @param pwd
	 *            user's password.
	 * @param listener
	 *            notified when the login has finished.
	 */
	public void signIn(String serverhost, String uname, String pwd,
			final AuthenticationManager.OnLoginFinishedListener listener) {
		this.serverHost = serverhost;
		this.userName = uname;
		this.password = pwd;
		this.loginAlias = null;
		
		// Run the login in background
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return performLogin(params);
			}

			@Override
			protected void onPostExecute(Integer responseCode) {
				handleLoginResult(responseCode);
			}

			protected Integer performLogin(Void... params) {
				return login();
			}

			protected void handleLoginResult(Integer responseCode) {
				LogUtils.println("===== login responseCode: " + responseCode);
				if (responseCode.intValue() == 0) {
					DevicesManager.DeviceUpdateListener duli = null;
					DevicesManager.DeviceListChangeListener dlcli = null;
					DevicesManager.DeviceListListener dlli = null;
					if (DevicesManager.getInstance() != null) {
						duli = DevicesManager.getInstance().getDeviceUpdateListener();
						dlcli = DevicesManager.getInstance().getDeviceListChangeListener();
						dlli = DevicesManager.getInstance().getDeviceListListener();
					}
					
					DevicesManager.init(duli, dlcli);
					
					DevicesManager.getInstance().setDeviceListListener(dlli);
					
					ConnectionManager.this.connected = true;
					ContactManager.getInstance().setConnectionManager(ConnectionManager.this);
					RenrizaCookieManager.enableCookieForWebView();
					RenrizaCookieManager.setSessionCookieForWebView();
					if (listener != null) {
						listener.onLoginSucceeded();
					}
					
					DevicesHelper devHelper = new DevicesHelper();
					devHelper.retrieveDeviceList();
					
					session = new LoginSession(userName, password, serverHost);
				} else {
					ConnectionManager.this.connected = false;
					if (listener != null) {
						listener.onLoginFailed(responseCode);
					}
				}
			}

		}.execute(new Void[0]);
	}	
	
	public void relogin() {
		if (session != null) {
			session.relogin();
		}
	}
	
	public void startRefreshWait() {
		if (refreshThread != null) {
			try {
				refreshThread.join(500);
			} catch (InterruptedException ex) {
			}
			refreshThread = null;
		}
		
		refreshThread = new Thread(this, "ConnMgrRefreshThread");
		refreshThread.start();
	}
	
	public void startKeepAliveThread() {
		if (keepAliveThread != null) {
			try {
				keepAliveThread.join(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			keepAliveThread = null;
		}
		
		keepAliveThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (connected) {
					long currentTime =  System.currentTimeMillis();
					LogUtils.println("ConnectManager curent: " + currentTime + "    time:" + lastKeepAliveTime);
					sendKeepSocketAlive(1);
					LogUtils.println("ConnectManager keepalive");
					lastKeepAliveTime = currentTime;
					int count = 350; //Each count is 100ms sleep. 350 count = 35s.
					try {
						while (connected) {
							if (count-- > 0) {
								Thread.sleep(100);
							} else {
								break;
							}
						}
					} catch (InterruptedException ex) {
						LogUtils.println("ConnectionManager Thread got interruptted");
						ex.printStackTrace();
					}
				}
			}
		}, "KeepAliveThread");
		keepAliveThread.start();
	}
	
	private LoginSession session;
	
	/**
	 * Attempt to logout to clean up before terminate session.
	 * 
	 * @return boolean Logout status.
	 */
	public boolean signOut() {
		connected = false;

		if (session != null) {
			session.stop();
			session = null;
		}
		
		if (keepAliveThread != null) {
			// Wait for keep alive thread to quit
			try {
				keepAliveThread.join(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			keepAliveThread = null;
		}
		
		if (refreshThread != null) {
			// Wait for refresh thread to quit
			try {
				refreshThread.join(500);
			} catch (InterruptedException ex) {
			}
			refreshThread = null;
		}

		if (cxsConnection != null)
			cxsConnection.logout();

		return true;
	}

	/**
	 * Send command to server for certain parsing specified destination.
	 * 
	 * @param cmd
	 *            command string.
	 * @param dstId
	 *            destination address.
	 * @return boolean Send status.
	 */
	public boolean sendCmd(final String cmd, final String dstId) {
		boolean ret = false;
		if (connected) {
			if (Looper.getMainLooper().equals(Looper.myLooper())) {
				LogUtils.println("===== in main thread");
			} else {
				LogUtils.println("===== NOT in main thread");
			}
			
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					return sendCommandInBackground(params);
				}
				
				protected Void sendCommandInBackground(Void... params) {
					if (cxsConnection != null) {
						cxsConnection.sendCmd(cmd, dstId);
					}
					
					return null;
				}

			}.execute(new Void[0]);
			
			ret = true;
			LogUtils.println("======= after sendCmd AsyncTask");
		}
		return ret;
	}

	/**
	 * Set wait refresh command. It prepare client to receive video data.
	 * 
	 * @return Vector<CXC_CommandItem> Response of wait refresh command.
	 */
	public Vector<CXC_CommandItem> sendVideoRefreshWait() {
		return (!connected || cxsConnection == null) ? null : cxsConnection.sendCmd("refresh_video", null);
	}

	/**
	 * Set wait refresh command. It prepare client to receive audio data.
	 * 
	 * @return Vector<CXC_CommandItem> Response of wait refresh command.
	 */
	public Vector<CXC_CommandItem> sendAudioRefreshWait() {
		return (!connected || cxsConnection == null) ? null : cxsConnection.sendCmd("refresh_audio", null);
	}

	/**
	 * Send wait refresh command to keep receiving data from server.
	 */
	@Override
	public void run() {
		LogUtils.println("======== in run() of ConnectionManager;    m_isConnected=" + connected);
		while (connected) {
			try {
				Vector<CXC_CommandItem> resVect = cxsConnection.sendCmd("refresh_wait", null);
				processCommandResponse(resVect);

			} catch (Exception ex) {
				ex.printStackTrace();

				// Detect network connectivity
				incrementFailureCount();

			}

			// After a failed refresh wait a second before the next, so a lost connection is not
			// polled in a tight loop.
			if (failureCount > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
				}
			}
		}
		LogUtils.println("ConnMgr::run() - ended");
	}

	/**
	 * Return login status.
	 * 
	 * @return boolean Login status.
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Open connection to selected server.
	 * 
	 * @param ssl
	 *            true to connect over SSL.
	 * @return boolean connection status.
	 */
	private boolean openConnection(boolean ssl) {
		String urlString = null;

		cxsConnection = null;
		cxsConnection = new CXSConnection(200);

		cxsConnection.setClientAppName("pluto");

		if (ssl) {
			cxsConnection.setSecurity("CX_SECURITY_SSL"); // for SSL communication

			urlString = "https://" + serverHost + ":" + sslServerPort + "/cxs/servlet/com.creosys.cxs.server.CXSHubDIM";
		} else {
			urlString = "http://" + serverHost + ":" + serverPort + "/cxs/servlet/com.creosys.cxs.server.CXSHubDIM";
		}
		cxsConnection.setClientVersion("1.3.0");
		return cxsConnection.setComm(urlString, null,
				null) == 0;
	}

	/**
	 * Attempt to login to selected server, following redirects.
	 * 
	 * @return int Error code (0:OK).
	 */
	private int login() {
		int errCode = -1;
		
		boolean ok = true;
		this.failureCount = 0;
		this.loginFailMsg = "";
		while (ok) {
			try {
				if (openConnection(true)) {
					LogUtils.println("setComm ok");

					// send the login request to server
					Properties resProperties = cxsConnection.loginIm(this.userName, this.password, 0, this.loginAlias, null, null);
					LogUtils.println(resProperties.toString());
	
					if (resProperties.containsKey("NAK")) {
						try {
							errCode = ((Integer) resProperties.get("ERROR_CODE")).intValue();
						} catch (Exception ex) {	}
						ok = false;
						LogUtils.println("NAK loginIm");
					} else if (resProperties.containsKey("1")) {
						LogUtils.println("-------------- Got Redirect -----------");
						
						String redirect = resProperties.getProperty("1"); // 1 for redirection host server
						StringTokenizer st = new StringTokenizer(redirect, ":");
						if (st.countTokens() >= 2) {
							String oldServerAddr = this.serverHost;
							this.serverHost = st.nextToken();
							this.serverPort = st.nextToken();
							
							if (oldServerAddr != null && !oldServerAddr.equals(this.serverHost)) {
								MyStaticObject.mapRedirectHostToOriginal(this.serverHost, oldServerAddr);
							}
							
							LogUtils.println("Redirecthostport = " + this.serverHost + ":" + this.serverPort);
						}
					} else if (resProperties.containsKey("SWITCH_DATACENTER")) {
						LogUtils.println("-------------- Got Data Center Redirect -----------");
						
						// New connection info is provided for this account. So save it and
						// reconnect
						this.serverHost = resProperties.getProperty("host");
						this.serverPort = resProperties.getProperty("port");
						this.sslServerPort = resProperties.getProperty("sslPort");
						
						saveServerPreferences();
						
					} else {
						LogUtils.println("loginIm successful");

						ok = applyLoginProperties(resProperties);
						
						ServerManager.parseServerProperties(resProperties);
						
						// A client the server wants upgraded (u_s -1/-2) does not count as signed in.
						errCode = ok ? 0 : -1;
						
						break;
					}
				} else {
					ok = false;
					LogUtils.println("setComm failed ");
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}

		return errCode;
	}

	private void loadServerPreferences() {
		LogUtils.println("---------------- Loading server preferences -----------------  m_serverhost=" + this.serverHost + "\n  m_serverport" + this.serverPort + "\n  mServerSSLPort=" + this.sslServerPort);
		if (SdkConfig.getAppContext() != null) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SdkConfig.getAppContext());
			String serverName = sharedPref.getString("settings_server", "server.vendor.example");
			String serverPort = sharedPref.getString("settings_port", "4104");
			String serverSSLPort = sharedPref.getString("settings_SSL_port", "5104");
			this.serverHost = serverName;
			this.serverPort = serverPort;
			this.sslServerPort = serverSSLPort;
		}
	}

	private void saveServerPreferences() {
		LogUtils.println("  m_serverhost=" + this.serverHost + "\n  m_serverport" + this.serverPort + "\n  mServerSSLPort=" + this.sslServerPort);
		if (SdkConfig.getAppContext() != null) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SdkConfig.getAppContext());
			SharedPreferences.Editor editor = sharedPref.edit();
	        editor.putString("settings_server", this.serverHost);
	        editor.putString("settings_port", this.serverPort);
	        editor.putString("settings_SSL_port", this.sslServerPort);
	        editor.commit();
		}
	}
	
	/**
	 * Process command response data according to command types.
	 * 
	 * @param resVect
	 *            command and data response within a vector.
	 */
	private void processCommandResponse(Vector<CXC_CommandItem> resVect) {
		try {
			if (resVect == null) { // need to detect if d/c
				incrementFailureCount();
				return;
			}

			Enumeration<CXC_CommandItem> e = resVect.elements();
			if (!e.hasMoreElements()) {
				incrementFailureCount();
				return;
			}

			CXC_CommandItem item;
			item = e.nextElement();

			if (item != null && item.toString().equals("ACK")) {
				resetFailureCount(); // successful communication
			} else {
				incrementFailureCount();
				return;
			}

			StringTokenizer st;
			while (e.hasMoreElements()) {
				item = e.nextElement();
				// type 1: string list, type 2: binary buffer
				if (item.getType() == 1) {
					String strItem = item.toString();
					st = new StringTokenizer(strItem, "|");

					if (st.hasMoreTokens()) {
						String packInfo = st.nextToken();// packet info
						if (st.hasMoreTokens()) {
							String dataResp = st.nextToken().trim();
							
							if (commandListener != null)
								commandListener.parseCmdData(packInfo, dataResp, st, strItem);
						}
					}

				} else if (item.getType() == 2) {
					if (commandListener != null) {
						byte[] data = item.getDataBuf();
						ByteBuffer buffer = new ByteBuffer(data);
						commandListener.parseBinaryData(buffer);
					}
				}
			}
		} catch (Exception ex) {			
			ex.printStackTrace();
		}
	}

	/**
	 * Request to have a video connection and set it up.
	 * 
	 * @param newMid
	 *            media id passed to the connection.
	 * @param serverOpt
	 *            server option.
	 * @return true if successful, otherwise false.
	 */
	public boolean setCommVideo(String newMid, String serverOpt) {
		try {
			if (connected) {
				boolean hasVideoConnection = cxsConnection
						.hasVideoConnection();
				return cxsConnection.setCommVideo(hasVideoConnection, newMid,
						serverOpt) == 0;
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Request to end video connection.
	 */
	public void deleteCommVideo(boolean closeConnection) {
		try {
			cxsConnection.stopVideoConnection(closeConnection);
		} catch (Exception e) {
		}
	}

	/**
	 * Request to have a audio connection and set it up.
	 * 
	 * @param newMid
	 *            media id passed to the connection.
	 * @param serverOpt
	 *            server option.
	 * @return true if successful, otherwise false.
	 */
	public boolean setCommAudio(String newMid, String serverOpt) {
		try {
			if (connected) {
				boolean hasAudioConnection = cxsConnection.hasAudioConnection();
				return cxsConnection.setCommAudio(hasAudioConnection, newMid,
						serverOpt) == 0;
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Request to end audio connection.
	 */
	public void deleteCommAudio(boolean closeConnection) {
		try {
			cxsConnection.stopAudioConnection(closeConnection);
		} catch (Exception e) {
		}
	}

	/**
	 * Ask the connection to keep its socket alive.
	 * 
	 * @param keepAlive
	 *            keep-alive type.
	 */
	public void sendKeepSocketAlive(int keepAlive) {
		try {
			cxsConnection.sendKeepSocketAlive(keepAlive);
		} catch (Exception e) {
		}
	}

	/**
	 * Return XML formatted buddy list string.
	 * 
	 * @return buddyListString XML formatted buddy list string.
	 */
	public String getBuddyListString() {
		return buddyListString;
	}

	/**
	 * Return XML formatted message list string.
	 * 
	 * @return msgListString XML formatted message list string.
	 */
	public String getMsgListString() {
		return msgListString;
	}

	/**
	 * Return XML formatted device list string.
	 * 
	 * @return myDevListString XML formatted device list string.
	 */
	public String getMyDevListString() {
		return myDevListString;
	}

	/**
	 * Return one of two P2P host addresses.
	 * 
	 * @param first
	 *            flag to indicate the first.
	 * @return Host address.
	 */
	public String getP2PHost(boolean first) {
		return first ? p2pHost1 : p2pHost2;
	}

	/**
	 * Return one of two P2P host port numbers (or -1 if not set).
	 * 
	 * @param first
	 *            flag to indicate the first.
	 * @param tcp
	 *            flag to indicate the tcp port
	 * @return Host port numbers.
	 */
	public int getP2PHostPort(boolean first, boolean tcp) {
		if (first) {
			return tcp ? p2pHost1TcpPort : p2pHost1UdpPort;
		} else {
			return tcp ? p2pHost2TcpPort :  p2pHost2UdpPort;
		}
	}

	/**
	 * Return video relay flag.
	 * 
	 * @return video relay flag.
	 */
	public int getVideoRelay() {
		return videoRelay;
	}

	/**
	 * Set video relay flag.
	 * 
	 * @param relayVideo
	 *            video relay flag.
	 */
	private void setVideoRelay(int relayVideo) {
		videoRelay = relayVideo;
	}

	/***
	 * Set video relay flag base on partner app name
	 * 
	 * @param partnerAppName
	 *            partner app name.
	 */
	public void setPartnerAttribute(String partnerAppName) {
		if (partnerAppName.equals("BTHome")) {
			setVideoRelay(15);
		} else {
			setVideoRelay(5);
		}
	}

	/**
	 * Return premium user status.
	 * 
	 * @return premium user status.
	 */
	public boolean isPremiumUser() {
		return premiumUser;
	}

	/**
	 * Increment failure count.
	 */
	private void incrementFailureCount() {
		failureCount++;
	}

	/**
	 * Reset failure count.
	 */
	private void resetFailureCount() {
		failureCount = 0;
	}

	/**
	 * Apply the user properties from the login.
	 * 
	 * @param userProperties
	 *            properties object with user properties.
	 * @return true if successful, otherwise false.
	 */
	private boolean applyLoginProperties(Properties userProperties) {
		boolean ok = true;

		buddyListString = userProperties
				.getProperty("buddy-list");
		msgListString = userProperties
				.getProperty("msg-list");
		myDevListString = userProperties
				.getProperty("self-list");

		String newAlias = userName;
		if (userProperties.containsKey("renriza-login")) {
			String loginEmail = userProperties
					.getProperty("renriza-login");
			if (loginEmail != null && !loginEmail.equals(""))
				newAlias = loginEmail;
		}

		AuthenticationManager.getInstance().parseCurrentUser(userName, password, newAlias, userName);

		// Parse the p2p host list.
		if (userProperties.containsKey("p2p-host")) {
			String p2pHosts = userProperties.getProperty("p2p-host");
			StringTokenizer st = new StringTokenizer(p2pHosts, ",");
			// First host address - could be udp port or both
			if (st.hasMoreTokens()) {
				// split out the tcp and udp ports
				p2pHosts = st.nextToken();
				StringTokenizer hostToken =  new StringTokenizer(p2pHosts, ":");
				if (hostToken.hasMoreTokens()) {
					p2pHost1 = hostToken.nextToken();
					if (hostToken.hasMoreTokens()) {
						String tcpPort = hostToken.nextToken();
						try {
							p2pHost1TcpPort = Integer.parseInt(tcpPort);
							if (hostToken.hasMoreTokens()) {
								String udpPort = hostToken.nextToken();
								try {
									p2pHost1UdpPort = Integer.parseInt(udpPort);
								} catch (Exception ex) {
									p2pHost1UdpPort = -1;
								}
							}
							
						} catch (Exception ex) {
							p2pHost1TcpPort = -1;
						}
					}
				}
			}
			// Second P2P Hostname - could be udp port or both
			if (st.hasMoreTokens()) {
				// split out the tcp and udp ports
				p2pHosts = st.nextToken();
				StringTokenizer hostToken =  new StringTokenizer(p2pHosts, ":");
				if (hostToken.hasMoreTokens()) {
					p2pHost2 = hostToken.nextToken();
					if (hostToken.hasMoreTokens()) {
						String tcpPort = hostToken.nextToken();
						try {
							p2pHost2TcpPort = Integer.parseInt(tcpPort);
							if (hostToken.hasMoreTokens()) {
								String udpPort = hostToken.nextToken();
								try {
									p2pHost2UdpPort = Integer.parseInt(udpPort);
								} catch (Exception ex) {
									p2pHost2UdpPort = -1;
								}
							}
							
						} catch (Exception ex) {
							p2pHost2TcpPort = -1;
						}
					}
				}
			}
		} else if (userProperties.containsKey("udp-host")) {
			p2pHost1 = userProperties.getProperty("udp-host");
			if (p2pHost1 != null && p2pHost1.length() > 0) {
				StringTokenizer hostToken = new StringTokenizer(p2pHost1, ":");
				if (hostToken.hasMoreTokens()) {
					p2pHost1 = hostToken.nextToken();
				}
				p2pHost1TcpPort = -1;
				p2pHost1UdpPort = -1;				
			}
		}

		// Set user type to premium or not premium
		String typeString = userProperties.getProperty("user-type", "0");		
		premiumUser = typeString.equals("1");

		// Check for u_s Field
		int u_s = 1;
		if (userProperties.containsKey("u_s")) {
			try {
				u_s = Integer.parseInt(userProperties.getProperty("u_s"));
			} catch (Exception ex) {
				u_s = 1;
			}
			if (u_s == -1 ||
				u_s == -2) {
				ok = false;
				loginFailMsg = "Please upgrade your Vendor client version.";
			}
		}
		
		if (userProperties.containsKey("global-ip")) {
			setGlobalIP(userProperties.getProperty("global-ip"));
		}
		
		if (ok && loginAlias != null) {
			userName = loginAlias;
		}

		return ok;
	}

	/**
	 * Return the failure message encountered during last login attempt.
	 * 
	 * @return String Failure message (empty string if no failure).
	 */
	public String getLoginFailMsg() {
		return loginFailMsg;
	}

	public boolean sendVideoData(ByteBuffer buffer, String dstId, String newMid) {
		return cxsConnection != null ?
				cxsConnection.sendVideoData(buffer.getBuffer(), 0,
						buffer.getWriteCursor(), dstId, newMid) : false;
	}
	
	public boolean sendTalkbackData(byte[] buffer, int writeCursor) {
		return cxsConnection != null ? 
				cxsConnection.sendTalkbackData(buffer, 0, writeCursor) : false;
	}



	public boolean addAndroidCameraDevice(String uname, String devId, String mac, String disp, 
			String desc, String hardwareId) {
		boolean ret = true;
		if (disp == null) {
			disp = uname;
		}
		if (desc == null) {
			desc = disp;
		}
		
		String addDevMsg = "device-add|";
		addDevMsg += uname + "|";
		addDevMsg += devId + "|";
		addDevMsg += mac + "|";
		addDevMsg += hardwareId + "|";
		addDevMsg += disp + "|";
		addDevMsg += desc + "|";
		
		cxsConnection.sendCmd(addDevMsg, null);
		return ret;
	}

	public String getGlobalIP() {
		return globalIP;
	}

	public void setGlobalIP(String globalIP) {
		this.globalIP = globalIP;
	}
}
