package com.renriza.mobilesdk;

import com.renriza.im.ConnectionManager;
import com.renriza.im.ContactManager;

import java.net.URLDecoder;
import java.util.StringTokenizer;

/**
 * Builds the signed-in user's camera list from the login's self-list, then asks each camera for
 * its device-info. The self-list holds one entry per camera, "alias,displayName,type" joined by
 * ';', with the display name URL-encoded and type the IMUser status bits.
 */
public class DevicesHelper {

	public void retrieveDeviceList() {
		String selfList = ConnectionManager.getInstance().getMyDevListString();
		StringTokenizer entries = new StringTokenizer(selfList == null ? "" : selfList, ";");
		while (entries.hasMoreTokens()) {
			String[] fields = entries.nextToken().split(",");
			try {
				IMUser imUser = new IMUser(fields[0], URLDecoder.decode(fields[1], "UTF-8"), Integer.parseInt(fields[2].trim()));
				DeviceInfo device = new DeviceInfo();
				device.setIMUser(imUser);
				DevicesManager.getInstance().addDevice(device, true);
				if (DevicesManager.getInstance().getDeviceListChangeListener() != null)
					DevicesManager.getInstance().getDeviceListChangeListener().onDeviceAdded(fields[0]);
				ContactManager.getInstance().requestDeviceInfo(fields[0]);
			} catch (Exception e) {
				LogUtils.println("bad self-list entry: " + e);
			}
		}
	}
}
