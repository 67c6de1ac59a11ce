/*
 * Signs in through the hub and checks the session. After login the cameras must be listed with
 * their parsed device-info, and a wrong password must be refused with the hub's code. A status
 * push from the hub must update a camera, a pushed kick-out must sign out, and an explicit logout
 * must end the session on the cloud. Login and logout answers share one results list, so the login
 * is entry 0 and a logout reason is entry 1. Device-update notices go to a separate updated list.
 */
package com.renriza.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renriza.testing.CloudTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends CloudTest {
	/**
	 * Device ids reported by onDeviceUpdated; tests that look for a later update clear this list
	 * first.
	 */
	final List<String> updated = new ArrayList<String>();
	final List<Object> results = new ArrayList<Object>();

	final DevicesManager.DeviceUpdateListener updates = new DevicesManager.DeviceUpdateListener() {
		@Override
		public void onDeviceUpdated(String deviceId) {
			updated.add(deviceId);
		}

		@Override
		public void onDeviceUpdateFailed(int errorCode, ErrorResponse errorResponse) {
		}
	};

	final AuthenticationManager.OnLoginFinishedListener login = new AuthenticationManager.OnLoginFinishedListener() {
		@Override
		public void onLoginSucceeded() {
			results.add("ok");
		}

		@Override
		public void onLoginFailed(int errorCode) {
			results.add(errorCode);
		}
	};

	final AuthenticationManager.OnLogoutFinishedListener logout = new AuthenticationManager.OnLogoutFinishedListener() {
		@Override
		public void onLogoutSucceeded(AuthenticationManager.LogoutReason reason) {
			results.add(reason);
		}

		@Override
		public void onLogoutFailed() {
		}

		@Override
		public void onLogoutFailed(AuthenticationManager.LogoutFailureReason reason) {
		}
	};

	private Callable<Boolean> resultCount(final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return results.size() >= n;
			}
		};
	}

	/** Signs in and waits until both cameras' device-info is parsed. */
	private void signIn() throws Exception {
		// The update listener is registered before sign-in, so notices sent while device info
		// arrives are caught.
		DevicesManager.init(updates, null);
		signInToCameras(login);
		assertEquals("ok", results.get(0));
	}

	@Test
	public void signInListsTheCamerasWithTheirDeviceInfo() throws Exception {
		signIn();
		assertTrue(AuthenticationManager.getInstance().isLoggedIn());
		assertEquals(user, AuthenticationManager.getInstance().getCurrentUser().getAlias());
		// Both aliases come back in the order cam1, cam2 for the arguments true, false.
		assertEquals(Arrays.asList(user + "-cam1", user + "-cam2"), DevicesManager.getInstance().getDeviceAliasList(true, false));

		Device cam = DevicesManager.getInstance().getDeviceByAlias(user + "-cam1");
		assertEquals("Nursery Cam", cam.getSettings().getDisplayName());
		assertTrue(cam.getStatus().isOnline());
		assertEquals("640x480", cam.getCapabilities().getCamCapabilities().getResolutionList().get(0).toString());
		assertEquals(10, cam.getCapabilities().getSpeakerCapabilities().getVolumeMax());
		assertEquals(5, cam.getSettings().getSpeakerSettings().getVolume());
		assertEquals("America/New_York", cam.getSettings().getTimezone());
		assertTrue(cloud.getAccount(user).isSignedIn());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The lookup runs again on each check until cam2's id shows up among the update
				// notices.
				return updated.contains(DevicesManager.getInstance().getDeviceByAlias(user + "-cam2").getDeviceId());
			}
		});
	}

	@Test
	public void wrongPasswordIsRefusedWithTheHubsErrorCode() throws Exception {
		AuthenticationManager.getInstance().login("127.0.0.1", user, "wrong-password", login);
		waitFor(resultCount(1));
		// The hub answers a wrong password with code 2, which reaches onLoginFailed unchanged.
		assertEquals(2, results.get(0));
		assertFalse(AuthenticationManager.getInstance().isLoggedIn());
	}

	@Test
	public void statusPushedByTheHubUpdatesTheCamera() throws Exception {
		signIn();
		final Device cam = DevicesManager.getInstance().getDeviceByAlias(user + "-cam2");
		// Clearing drops the notices from sign-in, so only an update caused by going offline
		// counts.
		updated.clear();
		cloud.setCameraOnline(user, user + "-cam2", false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !cam.getStatus().isOnline() && updated.contains(cam.getDeviceId());
			}
		});
	}

	@Test
	public void kickOutFromTheHubSignsOut() throws Exception {
		signIn();
		AuthenticationManager.getInstance().setLogoutListener(logout);
		// The pushed "kick-out|server|" message ends the session with reason KICK_OUT, recorded as
		// entry 1 after the login.
		cloud.push(user, "kick-out|server|");
		waitFor(resultCount(2));
		assertEquals(AuthenticationManager.LogoutReason.KICK_OUT, results.get(1));
		assertFalse(AuthenticationManager.getInstance().isLoggedIn());
		// The listener is unset so that it does not outlive this test.
		AuthenticationManager.getInstance().setLogoutListener(null);
	}

	@Test
	public void signOutEndsTheSessionOnTheHub() throws Exception {
		signIn();
		AuthenticationManager.getInstance().logout(logout);
		// results.get(1) is read without waiting, so logout(listener) must report its reason
		// before it returns.
		assertEquals(AuthenticationManager.LogoutReason.NORMAL, results.get(1));
		assertFalse(AuthenticationManager.getInstance().isLoggedIn());
		// The cloud sees the session end as well, not only the phone.
		assertFalse(cloud.getAccount(user).isSignedIn());
	}
}
