package com.renriza.im;

import com.creosys.cxs.util.ByteBuffer;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.VideoConnectionManager;

import java.util.StringTokenizer;

/**
 * The IM side of the contacts (cameras): starts reading the hub's pushes once signed in, and hands
 * what the hub says about a camera on to DevicesManager and the live video.
 */
public class ContactManager {
	private static final ContactManager instance = new ContactManager();
	private ConnectionManager connectionManager;
	/** The last motion snapshot a camera pushed. */
	private ByteBuffer motionImageBuffer;

	public static ContactManager getInstance() {
		return instance;
	}

	/** Called once signed in: from now on the hub's commands are read and the session kept alive. */
	public void setConnectionManager(ConnectionManager connectionManager) {
		this.connectionManager = connectionManager;
		new CommandHandler();
		connectionManager.startRefreshWait();
		connectionManager.startKeepAliveThread();
	}

	public void handleStatusUpdate(String alias) {
		DevicesManager.getInstance().fireDeviceUpdated(alias);
	}

	public void handleDeviceInfo(String alias, String devInfoStr, boolean isSpydonk) {
		DevicesManager.getInstance().handleDeviceInfo(alias, devInfoStr);
	}

	public void handleHasMic(String alias, boolean hasMic) {
		Device device = DevicesManager.getInstance().getDeviceByAlias(alias);
		VideoConnectionManager videoManager = device == null ? null : VideoConnectionManager.getVideoManagerByDeviceId(device.getDeviceId());
		if (videoManager != null)
			videoManager.handleHasMic(alias, hasMic);
	}

	/** aliases: "cameraAlias:userAlias" pairs separated by ',', each camera shared to that user. */
	public void addShareToList(String aliases) {
		StringTokenizer st = new StringTokenizer(aliases, ",");
		while (st.hasMoreTokens()) {
			String[] pair = st.nextToken().trim().split(":");
			Device device = pair.length == 2 ? DevicesManager.getInstance().getDeviceByAlias(pair[0]) : null;
			if (device != null && device.getIMUser() != null)
				device.getIMUser().addSharedTo(pair[1]);
		}
	}

	/** A camera's cloud-recording trial started: its capabilities changed, so ask for them anew. */
	public void handleDvrTrialSuccess(String alias) {
		requestDeviceInfo(alias);
	}

	public void setMotionImageBuffer(ByteBuffer buffer) {
		motionImageBuffer = buffer;
	}

	/** settings: "QTY=n+FPS=f+SIZE=i+SAVE=0", the camera's own keys. */
	public void sendCameraSetting(String alias, String settings) {
		connectionManager.sendCmd("set-camera-setting|" + myAlias() + "|" + settings + "|", alias);
	}

	/** Asks a camera for its device-info, which the hub then pushes back. */
	public void requestDeviceInfo(String alias) {
		connectionManager.sendCmd("device-info-request|" + myAlias() + "|", alias);
	}

	private String myAlias() {
		return AuthenticationManager.getInstance().getCurrentUser().getAlias();
	}
}
