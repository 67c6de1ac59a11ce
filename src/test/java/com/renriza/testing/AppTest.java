package com.renriza.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.activity.AccountActivity;
import com.renriza.seedonkandroid.activity.HomeActivity;
import com.renriza.seedonkandroid.util.SharedPrefsHelper;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * Base of the tests that run the app from its start against the stand-in cloud: the server and
 * the internet check point at this machine, as the server dialog and the settings would.
 */
public abstract class AppTest extends CloudTest {

	@Before
	public void pointAppAtCloud() {
		SharedPrefsHelper.setRenrizaServer(app, "127.0.0.1");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("settings_check_host", "127.0.0.1").commit();
	}

	/** Launches the app as Android does. */
	protected AccountActivity launch() {
		return Robolectric.buildActivity(AccountActivity.class).setup().visible().get();
	}

	/** Types the name and password on the login page and presses Login. */
	protected void typeLogin(Activity activity, String name, String pwd) {
		((EditText) activity.findViewById(R.id.login_username_edit)).setText(name);
		((EditText) activity.findViewById(R.id.login_password_edit)).setText(pwd);
		activity.findViewById(R.id.login_button).performClick();
	}

	/** Waits until the activity starts another one of the given class, and returns its intent. */
	protected Intent waitForStarted(final Activity activity, final Class<?> cls) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(activity).getNextStartedActivity();
				if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName()))
					started[0] = next;
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Signs in from the start as a user does, and returns Home once it shows both cameras. */
	protected HomeActivity signInToHome() throws Exception {
		return signInToHome(false);
	}

	/** Signs in as signInToHome does, with Remember me ticked or not. */
	protected HomeActivity signInToHome(boolean rememberMe) throws Exception {
		AccountActivity account = launch();
		((CheckBox) account.findViewById(R.id.login_remember_me_checkbox)).setChecked(rememberMe);
		typeLogin(account, user, password);
		Intent home = waitForStarted(account, HomeActivity.class);
		final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().visible().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return com.renriza.mobilesdk.DevicesManager.getInstance().getDevices(true, false).size() == 2;
			}
		});
		assertEquals(2, com.renriza.mobilesdk.DevicesManager.getInstance().getDeviceAliasList(true, false).size());
		return activity;
	}
}
