/*
 * Signs in to the cloud's cameras and checks two device REST flows. In the first, a settings
 * update is confirmed and then shows up in the settings object that the camera's next device-info
 * brings. In the second, a firmware upgrade is offered, accepted, shown in progress and finished
 * at the new version. All listeners append to one results list: the login answer is entry 0 and
 * each later answer follows it, so the tests wait on the list's size.
 */
package com.renriza.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.renriza.testing.CloudTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DeviceRestTest extends CloudTest {
	final List<Object> results = new ArrayList<Object>();

	final AuthenticationManager.OnLoginFinishedListener login = new AuthenticationManager.OnLoginFinishedListener() {
		@Override
		public void onLoginSucceeded() {
			results.add("ok");
		}

		@Override
		public void onLoginFailed(int errorCode) {
			// Failures record the bare int code, so a failed login fails the "ok" check in signIn.
			results.add(errorCode);
		}
	};

	final DevicesManager.DeviceUpdateListener update = new DevicesManager.DeviceUpdateListener() {
		@Override
		public void onDeviceUpdated(String deviceId) {
			results.add("updated " + deviceId);
		}

		@Override
		public void onDeviceUpdateFailed(int errorCode, ErrorResponse errorResponse) {
			results.add(errorCode);
		}
	};

	final DevicesManager.FirmwareUpgradeListener upgrade = new DevicesManager.FirmwareUpgradeListener() {
		@Override
		public void onFirmwareUpgradeSucceeded() {
			results.add("upgrading");
		}

		@Override
		public void onFirmwareUpgradeFailed(int errorCode, ErrorResponse errorResponse) {
			results.add(errorCode);
		}
	};

	/**
	 * The condition is true once at least n answers are recorded; because the login is at index 0,
	 * resultCount(2) waits for the first answer after it.
	 */
	private Callable<Boolean> resultCount(final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return results.size() >= n;
			}
		};
	}

	/** Signs in and returns the camera once its device-info is parsed. */
	private Device signIn(String alias) throws Exception {
		signInToCameras(login);
		// results.get(0) is read without a further wait, so the login answer must already be
		// recorded when signInToCameras returns.
		assertEquals("ok", results.get(0));
		// Camera aliases are the user's alias plus a suffix such as "-cam1".
		return DevicesManager.getInstance().getDeviceByAlias(user + alias);
	}

	@Test
	public void changedSettingsComeBackInThePushedDeviceInfo() throws Exception {
		final Device cam = signIn("-cam1");
		final DeviceSettings changed = cam.getSettings();
		changed.setDisplayName("Crib Cam");
		changed.getSpeakerSettings().setVolume(8);
		changed.getCamSettings().setIrMode(Device.IRMode.ON);
		// The settings edited on cam are sent; success reports the device id, which is checked
		// against cam's id.
		DevicesManager.getInstance().updateDevice(cam, update);
		waitFor(resultCount(2));
		assertEquals("updated " + cam.getDeviceId(), results.get(1));
		// The device-info parse replaces the settings, so the new ones show what the camera reports.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The identity check against changed ensures that the name is read from a newly
				// parsed settings object, not from the locally edited one.
				return cam.getSettings() != changed && "Crib Cam".equals(cam.getSettings().getDisplayName());
			}
		});
		assertEquals(8, cam.getSettings().getSpeakerSettings().getVolume());
		assertEquals(Device.IRMode.ON, cam.getSettings().getCamSettings().getIrMode());
	}

	@Test
	public void firmwareUpgradeIsReportedDone() throws Exception {
		final Device cam = signIn("-cam2");
		// The cloud offers 1.3.0 for cam2; the device learns of it only later, hence the wait for
		// isNewFirmwareAvailable.
		cloud.setFirmwareUpdate(user, user + "-cam2", "1.3.0");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cam.isNewFirmwareAvailable();
			}
		});
		DevicesManager.getInstance().upgradeFirmware(cam, upgrade);
		waitFor(resultCount(2));
		assertEquals("upgrading", results.get(1));
		// Progress must be seen set first, so the next wait shows it clearing rather than never
		// starting.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cam.getStatus().isFirmwareUpgradeInProgress();
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cam.getStatus().isOnline() && !cam.getStatus().isFirmwareUpgradeInProgress()
						&& "1.3.0".equals(cam.getHardware().getFirmwareVersion());
			}
		});
		// Once the version matches, the device no longer reports new firmware.
		assertFalse(cam.isNewFirmwareAvailable());
	}
}
