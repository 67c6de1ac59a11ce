package com.renriza.mobilesdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cameras of the signed-in user and of the friends who share theirs, by alias, in the order
 * the hub listed them. Settings changes go to the cloud's REST API; updates to a camera are told
 * to the DeviceUpdateListener on the main thread.
 */
public class DevicesManager extends BaseManager {
	private static DevicesManager instance;
	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private DeviceUpdateListener deviceUpdateListener;
	private DeviceListChangeListener deviceListChangeListener;
	private DeviceListListener deviceListListener;

	public interface DeviceUpdateListener extends BaseListener {
		void onDeviceUpdated(String deviceId);

		void onDeviceUpdateFailed(int errorCode, ErrorResponse errorResponse);
	}

	public interface DeviceListChangeListener extends BaseListener {
		void onDeviceAdded(String alias);

		void onDeviceRemoved(String alias);
	}

	public interface DeviceListListener extends BaseListener {
	}

	public interface ViewStateUpdateListener extends BaseListener {
		void onViewStateUpdateSucceeded(String deviceId);

		void onViewStateUpdateFailed(int errorCode, ErrorResponse errorResponse);
	}

	public interface FirmwareUpgradeListener extends BaseListener {
		void onFirmwareUpgradeSucceeded();

		void onFirmwareUpgradeFailed(int errorCode, ErrorResponse errorResponse);
	}

	private DevicesManager(DeviceUpdateListener updateListener, DeviceListChangeListener listChangeListener) {
		deviceUpdateListener = updateListener;
		deviceListChangeListener = listChangeListener;
	}

	/** A new, empty list of cameras, telling these listeners. */
	public static void init(DeviceUpdateListener updateListener, DeviceListChangeListener listChangeListener) {
		instance = new DevicesManager(updateListener, listChangeListener);
	}

	public static DevicesManager getInstance() {
		return instance;
	}

	public DeviceUpdateListener getDeviceUpdateListener() {
		return deviceUpdateListener;
	}

	public void setDeviceUpdateListener(DeviceUpdateListener listener) {
		deviceUpdateListener = listener;
	}

	public DeviceListChangeListener getDeviceListChangeListener() {
		return deviceListChangeListener;
	}

	public DeviceListListener getDeviceListListener() {
		return deviceListListener;
	}

	public void setDeviceListListener(DeviceListListener listener) {
		deviceListListener = listener;
	}

	public synchronized Device getDeviceByAlias(String alias) {
		return alias == null ? null : devices.get(alias);
	}

	public synchronized Device getDeviceById(String deviceId) {
		for (Device device : devices.values()) {
			if (deviceId != null && deviceId.equals(device.getDeviceId()))
				return device;
		}
		return null;
	}

	/** isForUser: the signed-in user's own camera, else a friend's shared one. */
	public synchronized void addDevice(Device device, boolean isForUser) {
		((DeviceInfo) device).setMyDevice(isForUser);
		((DeviceInfo) device).setFriendDevice(!isForUser);
		devices.put(device.getDeviceAlias(), device);
	}

	public synchronized void removeDevice(String alias) {
		devices.remove(alias);
	}

	/** The cameras that are the user's own (mine) and/or shared by friends. */
	public synchronized List<Device> getDevices(boolean mine, boolean friends) {
		List<Device> list = new ArrayList<Device>();
		for (Device device : devices.values()) {
			if ((mine && device.isMyDevice()) || (friends && device.isFriendDevice()))
				list.add(device);
		}
		return list;
	}

	public List<String> getDeviceAliasList(boolean mine, boolean friends) {
		List<String> aliases = new ArrayList<String>();
		for (Device device : getDevices(mine, friends))
			aliases.add(device.getDeviceAlias());
		return aliases;
	}

	/** The hub's device-info for a camera: parsed into it, then told as an update. */
	public void handleDeviceInfo(String alias, String devInfoStr) {
		DeviceInfo device = (DeviceInfo) getDeviceByAlias(alias);
		if (device == null) {
			LogUtils.println("device-info for an unknown camera " + alias);
			return;
		}
		device.parseDeviceInfo(devInfoStr, false);
		fireDeviceUpdated(alias);
	}

	/** Tells the DeviceUpdateListener, on the main thread, that the camera changed. */
	public void fireDeviceUpdated(final String alias) {
		final Device device = getDeviceByAlias(alias);
		if (device == null)
			return;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (deviceUpdateListener != null)
					deviceUpdateListener.onDeviceUpdated(device.getDeviceId());
			}
		});
	}

	/** Sends the camera's settings as they now stand; the camera applies them. */
	public void updateDevice(final Device device, final DeviceUpdateListener listener) {
		String url = ServerConfig.restUrl(ServerConfig.DEVICES + device.getDeviceId() + ServerConfig.DEVICE_SETTINGS);
		String body = GsonFactory.getGson().toJson(device.getSettings());
		ServerConfig.request("PUT", url, getSecretKey(), body, new ServerConfig.ResponseListener() {
			@Override
			public void onResponse(int code, String answer) {
				if (listener == null)
					return;
				if (code == 200)
					listener.onDeviceUpdated(device.getDeviceId());
				else
					listener.onDeviceUpdateFailed(code, ServerConfig.parseError(answer));
			}
		});
	}

	/** Sends the camera's view (which of its cams, and each one's pan, tilt and zoom). */
	public void updateViewState(final String deviceId, final ViewState viewState, final ViewStateUpdateListener listener) {
		String url = ServerConfig.restUrl(ServerConfig.DEVICES + deviceId + ServerConfig.DEVICE_VIEW_STATE);
		ServerConfig.request("PUT", url, getSecretKey(), GsonFactory.getGson().toJson(viewState), new ServerConfig.ResponseListener() {
			@Override
			public void onResponse(int code, String answer) {
				Device device = getDeviceById(deviceId);
				if (code == 200 && device != null)
					device.getSettings().getCamSettings().setViewState(viewState);
				if (listener == null)
					return;
				if (code == 200)
					listener.onViewStateUpdateSucceeded(deviceId);
				else
					listener.onViewStateUpdateFailed(code, ServerConfig.parseError(answer));
			}
		});
	}

	/** Starts the camera's firmware upgrade; its progress then shows in the camera's status. */
	public void upgradeFirmware(Device device, final FirmwareUpgradeListener listener) {
		String url = ServerConfig.restUrl(ServerConfig.DEVICES + device.getDeviceId() + ServerConfig.DEVICE_FIRMWARE);
		ServerConfig.request("POST", url, getSecretKey(), null, new ServerConfig.ResponseListener() {
			@Override
			public void onResponse(int code, String answer) {
				if (code == 200)
					listener.onFirmwareUpgradeSucceeded();
				else
					listener.onFirmwareUpgradeFailed(code, ServerConfig.parseError(answer));
			}
		});
	}
}
