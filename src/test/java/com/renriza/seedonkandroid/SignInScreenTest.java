/*
 * Tests AccountActivity's sign-in paths using the AppTest helpers launch, typeLogin,
 * waitForStarted and signInToHome. Results are checked on the cloud's account record, the
 * AuthenticationManager and DevicesManager singletons, the login page's validation text, and the
 * intents the page starts. One test signs out and launches again to see the remembered name and
 * password. Another refuses bad input locally before trying a wrong password and an outdated
 * client against the cloud. The last shows that a launch while signed in goes straight to Home.
 */
package com.renriza.seedonkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.seedonkandroid.activity.AccountActivity;
import com.renriza.seedonkandroid.activity.HomeActivity;
import com.renriza.seedonkandroid.model.FragmentTypeEnum;
import com.renriza.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Signing in from the login page and launching again while signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInScreenTest extends AppTest {

	@Test
	public void signInFromTheLoginPageOpensHome() throws Exception {
		// signInToHome has already waited for both cameras, so the cloud should see the account as
		// signed in.
		HomeActivity home = signInToHome();
		assertTrue(cloud.getAccount(user).isSignedIn());
	}

	@Test
	public void signInWithRememberMeShowsProgressThenHomeAndKeepsTheName() throws Exception {
		AccountActivity account = launch();
		((CheckBox) account.findViewById(R.id.login_remember_me_checkbox)).setChecked(true);
		typeLogin(account, user, password);
		// Runs the click's queued work so the progress dialog fragment is committed before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment progress = (DialogFragment) account.getFragmentManager().findFragmentByTag("loginProgressFragment");
		assertTrue(progress.getDialog().isShowing());

		// Home's intent is awaited and the login page must finish itself; Home is then built so
		// that it loads the devices.
		Intent home = waitForStarted(account, HomeActivity.class);
		assertTrue(account.isFinishing());
		Robolectric.buildActivity(HomeActivity.class, home).setup().visible();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DevicesManager.getInstance().getDeviceAliasList(true, false).size() == 2;
			}
		});
		assertTrue(cloud.getAccount(user).isSignedIn());

		// Signed out, the next login page has the name (and password) filled in.
		AuthenticationManager.getInstance().logout();
		// With Remember me ticked earlier, a new login page after logout is expected to come with
		// both fields filled in.
		AccountActivity again = launch();
		assertEquals(user, ((EditText) again.findViewById(R.id.login_username_edit)).getText().toString());
		assertEquals(password, ((EditText) again.findViewById(R.id.login_password_edit)).getText().toString());
	}

	@Test
	public void loginRefusesAnEmptyNameOrShortPasswordAndShowsTheCloudsRefusal() throws Exception {
		final AccountActivity account = launch();
		final TextView validation = (TextView) account.findViewById(R.id.login_validation_text);

		// A name of only spaces counts as empty: the validation text shows without any sign-in
		// attempt.
		typeLogin(account, "  ", password);
		assertEquals(View.VISIBLE, validation.getVisibility());
		// "12345" has five characters and is refused as too short.
		typeLogin(account, user, "12345");
		assertEquals(View.VISIBLE, validation.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		// No progress fragment after idling means neither refused attempt reached the cloud.
		assertNull(account.getFragmentManager().findFragmentByTag("loginProgressFragment"));
		assertFalse(cloud.getAccount(user).isSignedIn());

		// A wrong password passes the local checks, so the refusal comes back from the cloud as
		// the failure message.
		typeLogin(account, user, "wrong-secret");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return validation.getText().toString().equals(account.getString(R.string.login_failure_message));
			}
		});
		assertEquals(View.VISIBLE, validation.getVisibility());
		assertFalse(cloud.getAccount(user).isSignedIn());

		// A cloud that wants a newer app refuses the sign-in too.
		cloud.getAccount(user).setClientStatus(-1);
		// With the account's client status set to -1, even the right password ends in the same
		// failure message.
		typeLogin(account, user, password);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return validation.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(account.getString(R.string.login_failure_message), validation.getText().toString());
		assertFalse(AuthenticationManager.getInstance().isLoggedIn());
		assertFalse(account.isFinishing());
		// No activity was started, so the user stays on the login page.
		assertNull(shadowOf(account).getNextStartedActivity());
	}

	@Test
	public void launchingAgainWhileSignedInGoesStraightToHome() throws Exception {
		signInToHome();
		// Built without visible(); while signed in, the launcher finishes at once and forwards to
		// Home without adding its account fragment.
		AccountActivity again = Robolectric.buildActivity(AccountActivity.class).setup().get();
		assertTrue(again.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertNull(again.getFragmentManager().findFragmentByTag(FragmentTypeEnum.BASE_ACCOUNT_FRAGMENT_NAME.name()));
	}
}
