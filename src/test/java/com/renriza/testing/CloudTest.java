package com.renriza.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.renriza.im.ConnectionManager;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.RenrizaAccountManager;
import com.renriza.mobilesdk.SdkConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import cloud.StandInCloud;

/**
 * Base of the tests that run against the stand-in cloud: one cloud per test run on a free
 * loopback port, the app's server settings pointed at it, and a fresh account per test.
 */
public abstract class CloudTest {
	protected static StandInCloud cloud;
	private static final AtomicInteger users = new AtomicInteger();
	protected Application app;
	protected String user;
	protected final String password = "secret1";

	@Before
	public void startCloud() throws Exception {
		if (cloud == null)
			cloud = StandInCloud.start(0);
		app = RuntimeEnvironment.getApplication();
		String port = String.valueOf(cloud.getPort());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("settings_port", port)
				.putString("settings_SSL_port", port).commit();
		SdkConfig.prepareSdk(app, "Tend", "0");
		RenrizaAccountManager.init("ACCOUNT_MANAGER_KEY_PLACEHOLDER");
		AuthenticationManager.init();
		ConnectionManager.init();	// a fresh connection that reads the settings above
		DevicesManager.init(null, null);	// no listener left from an earlier test's screens
		user = "user" + users.incrementAndGet();
		cloud.addAccount(user, password, user + "@mail.example");
	}

	@After
	public void signOut() {
		if (AuthenticationManager.getInstance().isLoggedIn())
			AuthenticationManager.getInstance().logout();
	}

	/** Signs in through the SDK and waits until both cameras' device-info is parsed. */
	protected void signInToCameras(AuthenticationManager.OnLoginFinishedListener listener) throws Exception {
		AuthenticationManager.getInstance().login("127.0.0.1", user, password, listener);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<Device> devices = DevicesManager.getInstance().getDevices(true, false);
				return devices.size() == 2 && devices.get(0).isDeviceInfoParsed() && devices.get(1).isDeviceInfoParsed();
			}
		});
	}

	/** Runs the main looper until the condition holds, failing after 20 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
