/*
 * Drives the account screens end to end under Robolectric against the cloud server that AppTest
 * provides. Each test launches the login page or signs in, taps views, waits on asynchronous
 * outcomes with waitFor and waitForStarted, and then checks both the screen and the account record
 * the cloud holds. Started activities are not launched by Robolectric, so each test builds the
 * next screen by hand from the intent the previous one started. The push tests chain three steps,
 * registerForPush, cloud.getPush().send and deliverPushes, so a message travels from the cloud's
 * queue into the app's listener service. An @After hook stops the shared media players between
 * tests.
 */
package com.renriza.seedonkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.creosys.cxs.net.CXSConnection;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.renriza.im.ServerManager;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.seedonkandroid.activity.AccountActivity;
import com.renriza.seedonkandroid.activity.AccountOptionActivity;
import com.renriza.seedonkandroid.activity.AccountSettingsActivity;
import com.renriza.seedonkandroid.activity.BaseNotificationActivity;
import com.renriza.seedonkandroid.activity.CameraControlsActivity;
import com.renriza.seedonkandroid.activity.CameraSetupActivity;
import com.renriza.seedonkandroid.activity.HomeActivity;
import com.renriza.seedonkandroid.activity.WebViewActivity;
import com.renriza.seedonkandroid.fragment.AccountCreationFragment;
import com.renriza.seedonkandroid.fragment.ForgotPasswordFragment;
import com.renriza.seedonkandroid.fragment.ForgotUsernameFragment;
import com.renriza.seedonkandroid.fragment.ServerDialogFragment;
import com.renriza.seedonkandroid.model.AccountSettingsModel;
import com.renriza.seedonkandroid.model.FragmentTypeEnum;
import com.renriza.seedonkandroid.receiver.QuickstartPreferences;
import com.renriza.seedonkandroid.receiver.RegistrationIntentService;
import com.renriza.seedonkandroid.receiver.TendGcmListenerService;
import com.renriza.seedonkandroid.util.AppAudioPlayer;
import com.renriza.seedonkandroid.util.SharedPrefsHelper;
import com.renriza.seedonkandroid.util.VideoPlayerAll;
import com.renriza.testing.AppTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.time.Duration;
import java.net.URL;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * The account tasks, run from the start as a user does them: server choice, sign-up,
 * forgotten password and username, log off and kick-out, push registration and the
 * in-app banner, account settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

	@After
	public void stopMedia() {
		// Both players are static shared instances, so they are stopped after every test whether
		// or not it played anything, and no playback carries into the next test.
		VideoPlayerAll.SHARED_INSTANCE.stopVideo();
		AppAudioPlayer.SHARED_INSTANCE.stopAudio();
	}

	// ----- helpers -----

	private static void idle() {
		// Runs every task queued on the main looper. Work the app posts there, such as fragment
		// commits, toasts and listener callbacks, takes effect only once this runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The base account fragment's root view is the ViewPager itself. The tests read its current
	 * item as 0 for sign-up, 1 for login, 2 for forgotten password and 3 for forgotten username.
	 */
	private static ViewPager pager(Activity account) {
		return (ViewPager) account.getFragmentManager()
				.findFragmentByTag(FragmentTypeEnum.BASE_ACCOUNT_FRAGMENT_NAME.name()).getView();
	}

	/** The account page of this class that is on screen. */
	private static <T extends Fragment> T page(Activity account, Class<T> cls) {
		// Idles first, so a page switch that a click has just triggered has committed its fragment
		// before the search.
		idle();
		// Returns the first fragment of the class that has a view, because every lookup made
		// through the returned page goes through getView.
		for (Fragment f : account.getFragmentManager().getFragments()) {
			if (cls.isInstance(f) && f.getView() != null)
				return cls.cast(f);
		}
		// Failing with AssertionError reports a missing page as a test failure, not as an error.
		throw new AssertionError("no page " + cls.getSimpleName());
	}

	/**
	 * The lookup is scoped to the page's own view tree, not the whole activity.
	 */
	private static View view(Fragment page, int id) {
		return page.getView().findViewById(id);
	}

	/**
	 * Sets the text without key events. Any TextWatcher on the field still fires, which the
	 * forgotten-username test relies on when the refusal hides.
	 */
	private static void type(Fragment page, int id, String text) {
		((EditText) view(page, id)).setText(text);
	}

	private static String text(View view) {
		// Throws ClassCastException if the view is not a TextView.
		return ((TextView) view).getText().toString();
	}

	/** Waits until the view shows this text. */
	private static void waitForText(final View view, final String expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Visibility is required as well as the text, so a hidden view with stale text
				// does not end the wait. With expected "" it waits for a message that is shown but
				// empty.
				return view.getVisibility() == View.VISIBLE && text(view).equals(expected);
			}
		});
	}

	private static void waitForToast(final String expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so an older toast with the same text still
				// counts as long as nothing newer was shown.
				return expected.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void waitForFinishing(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// isFinishing turns true once the activity has called finish, before it is
				// destroyed.
				return activity.isFinishing();
			}
		});
	}

	private AccountSettingsActivity openAccountSettings(HomeActivity home) throws Exception {
		// The settings entry sits in Home's custom action bar view, not in an options menu.
		home.getActionBar().getCustomView().findViewById(R.id.app_settings_textview).performClick();
		// Home's started intent is taken and a new settings activity is built from it and made
		// visible, since Robolectric does not start it.
		Intent intent = waitForStarted(home, AccountSettingsActivity.class);
		return Robolectric.buildActivity(AccountSettingsActivity.class, intent).setup().visible().get();
	}

	/** Taps the account settings row of this type with this text. */
	private static void tapRow(AccountSettingsActivity settings, AccountSettingsModel.Type type, String rowText) {
		// Rows are AccountSettingsModel items, and the type must match as well as the text.
		ListView list = (ListView) settings.findViewById(R.id.account_settings_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			AccountSettingsModel row = (AccountSettingsModel) list.getAdapter().getItem(i);
			if (row.getType() == type && rowText.equals(row.getText())) {
				// The row view is created through the adapter so the list's item-click listener
				// gets a real view. The position is passed as the id too.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		// Thrown when no row of that type carries the text, for instance when a string resource
		// changes.
		throw new AssertionError("no row " + rowText);
	}

	/** The in-app push banner of the screen, or null while none was shown. */
	private static TextView banner(Activity activity) {
		// findViewWithTag searches the notification layout's tree and returns null until a banner
		// view with that tag has been added.
		return (TextView) activity.findViewById(R.id.notification_layout)
				.findViewWithTag(BaseNotificationActivity.NOTIFICATION_VIEW_TAG);
	}

	/** Runs the push registration that the sign-in started, and returns this phone's push token. */
	private String registerForPush() throws Exception {
		Intent registration;
		// Each call removes one intent from the started-services queue. Services the sign-in
		// started earlier are skipped until the registration intent comes up.
		do {
			registration = shadowOf(app).getNextStartedService();
		} while (!registration.getComponent().getClassName().equals(RegistrationIntentService.class.getName()));
		// handleIntent runs the service's work on the test thread, so the registration has
		// finished when this returns.
		Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
		// The token is asked for again with the same sender id and scope. The push test compares
		// it to the single token the cloud stored, so the two calls are expected to agree.
		return InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId),
				GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
	}

	/** Logs a baby-log entry on the user's cloud account, as another phone of the user would. */
	private void logOnTheCloud(String text) throws Exception {
		// Posts straight to the cloud's REST endpoint with the user's session id as cookie, so the
		// app can learn of the entry only through a push and a reload.
		HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + cloud.getPort() + "/rest/events").openConnection();
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		post.setRequestProperty("Cookie", "sid=" + cloud.getAccount(user).getSid());
		// The text is pasted into the JSON unescaped, so callers pass text without quotes or
		// backslashes.
		post.getOutputStream().write(("{\"type\":\"LOG_ENTRY\",\"values\":{\"category\":\"baby.log\",\"code\":\"entry\",\"text\":\""
				+ text + "\"}}").getBytes("UTF-8"));
		// Reading the response code sends the request. Any answer but 200 fails the test.
		assertEquals(200, post.getResponseCode());
	}

	/** How many events Home's timeline lists. */
	private static int timelineRows(HomeActivity home) {
		ListView list = (ListView) home.findViewById(R.id.listView);
		// The adapter's count includes header and footer views, so they are subtracted: 3 items
		// with one header and one footer give 1 event.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Plays the push service's delivery: hands each message the stand-in cloud keeps for this
	 * phone's token to the app's listener service, as GcmReceiver does.
	 */
	private void deliverPushes(String token) {
		// Each message queued for the token becomes a RECEIVE intent carrying the sender id under
		// from and the text under message.
		for (String message : cloud.getPush().take(token)) {
			Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, TendGcmListenerService.class)
					.putExtra("from", app.getString(R.string.gcm_defaultSenderId)).putExtra("message", message);
			// The listener service is created and started on the test thread, with flags 0 and
			// start id 1.
			Robolectric.buildService(TendGcmListenerService.class, intent).create().startCommand(0, 1);
		}
		// Idling runs whatever the service handed to the main thread, so the banner checks that
		// follow see its effect.
		idle();
	}

	// ----- server choice -----

	@Test
	public void serverChosenBehindLoginIsTheOneSignUpAndSignInUse() throws Exception {
		// A fresh install: no server chosen yet.
		app.getSharedPreferences("server.renriza.com", Context.MODE_PRIVATE).edit().clear().commit();
		// The cleared preferences mean the app starts with no saved server.
		AccountActivity account = launch();
		View login = account.findViewById(R.id.login_button);
		final View serverButton = account.findViewById(R.id.server_button);

		// Holding Login for 10 s shows the server button, and letting go does not log in.
		long down = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent here, so the button stays pressed while the wait runs.
		login.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return serverButton.getVisibility() == View.VISIBLE;
			}
		});
		// The up event is stamped 10000 ms after the down event, matching the 10 s hold the test
		// describes.
		login.dispatchTouchEvent(MotionEvent.obtain(down, down + 10000, MotionEvent.ACTION_UP, 5, 5, 0));
		serverButton.performClick();
		idle();
		// The dialog is found by its fragment tag. Its field shows the default server because the
		// preferences were cleared above.
		ServerDialogFragment dialog = (ServerDialogFragment) account.getFragmentManager().findFragmentByTag("serverDialogFragment");
		assertEquals("www.camera-cloud.example", text(view(dialog, R.id.server_edit)));
		type(dialog, R.id.server_edit, "127.0.0.1");
		view(dialog, R.id.server_done_btn).performClick();
		idle();
		// Done shows the change toast and dismisses the dialog. Both are checked after a single
		// idle.
		assertEquals(account.getString(R.string.server_successfully_changed), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isAdded());
		// Advancing the looper clock 5 seconds runs the delayed work that hides the server button
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.GONE, serverButton.getVisibility());

		// Sign up on that server, then sign in there with the new account.
		account.findViewById(R.id.login_sign_up_text).performClick();
		AccountCreationFragment signUp = page(account, AccountCreationFragment.class);
		String name = "new" + user;
		type(signUp, R.id.account_username_edit, name);
		type(signUp, R.id.account_email_edit, name + "@mail.example");
		type(signUp, R.id.account_password_edit, "secret2");
		type(signUp, R.id.account_confm_pwd_edit, "secret2");
		view(signUp, R.id.account_signup_btn).performClick();
		waitForToast(account.getString(R.string.signup_success));
		assertNotNull(cloud.getAccount(name));
		// A successful sign-up moves the pager to page 1, the login page, where typeLogin signs in
		// as the new user on the chosen server.
		assertEquals(1, pager(account).getCurrentItem());
		typeLogin(account, name, "secret2");
		waitForStarted(account, HomeActivity.class);
		// isSignedIn on the cloud shows the login reached the server typed into the dialog, not
		// the default one.
		assertTrue(cloud.getAccount(name).isSignedIn());
	}

	// ----- create an account -----

	@Test
	public void createAccountChecksTheFormThenTheAccountExists() throws Exception {
		AccountActivity account = launch();
		account.findViewById(R.id.login_sign_up_text).performClick();
		// Tapping sign-up shows page 0 of the account pager.
		assertEquals(0, pager(account).getCurrentItem());
		AccountCreationFragment signUp = page(account, AccountCreationFragment.class);
		View validation = view(signUp, R.id.account_validation_text);
		View button = view(signUp, R.id.account_signup_btn);
		String name = "new" + user;

		type(signUp, R.id.account_username_edit, name);
		// Only the username is filled, so the form stops at its first check, all fields required.
		button.performClick();
		assertEquals(account.getString(R.string.error_all_fields_reqd), text(validation));
		type(signUp, R.id.account_email_edit, "anna@mail");
		type(signUp, R.id.account_password_edit, "12345");
		type(signUp, R.id.account_confm_pwd_edit, "12345");
		button.performClick();
		// The checks come in a fixed order, and each message shows only once the earlier checks
		// pass. Here five characters is too short, while the seven of secret2 passes below.
		assertEquals(account.getString(R.string.error_password_length), text(validation));
		type(signUp, R.id.account_password_edit, "secret2");
		button.performClick();
		assertEquals(account.getString(R.string.error_password_not_match), text(validation));
		type(signUp, R.id.account_confm_pwd_edit, "secret2");
		button.performClick();
		// With the passwords matching, anna@mail is refused as an email, the last check on the
		// phone.
		assertEquals(account.getString(R.string.error_invalid_email), text(validation));
		assertEquals(View.VISIBLE, validation.getVisibility());
		// None of the refusals reached the cloud.
		assertNull(cloud.getAccount(name));

		// A taken name is refused by the cloud.
		type(signUp, R.id.account_email_edit, name + "@mail.example");
		// The AppTest user already exists on the cloud, so the server's refusal comes back with
		// that name formatted into the message.
		type(signUp, R.id.account_username_edit, user);
		button.performClick();
		waitForText(validation, account.getString(R.string.RegisterFailedExistingUserAlertMessage, user));

		// A server where nothing listens: the page lets go of its progress and shows its failure.
		SharedPrefsHelper.setRenrizaServer(app, "127.0.0.9");
		type(signUp, R.id.account_username_edit, name);
		// The saved server setting is read on each attempt: the same form fails here and succeeds
		// after the setting goes back to 127.0.0.1.
		button.performClick();
		// On failure the validation view is visible but empty, which waitForText with "" waits
		// for.
		waitForText(validation, "");
		// The progress fragment is removed on failure, so its tag finds nothing.
		assertNull(account.getFragmentManager().findFragmentByTag("loginProgressFragment"));

		SharedPrefsHelper.setRenrizaServer(app, "127.0.0.1");
		button.performClick();
		waitForToast(account.getString(R.string.signup_success));
		assertEquals("secret2", cloud.getAccount(name).getPassword());
		assertEquals(name + "@mail.example", cloud.getAccount(name).getEmail());
		// The new account's password and email are stored as typed, and the pager returns to
		// login.
		assertEquals(1, pager(account).getCurrentItem());
	}

	// ----- forgotten password and username -----

	@Test
	public void forgotPasswordSendsTheResetToTheCloud() throws Exception {
		AccountActivity account = launch();
		account.findViewById(R.id.login_forgot_text).performClick();
		// The forgot link shows page 2 of the pager.
		assertEquals(2, pager(account).getCurrentItem());
		ForgotPasswordFragment forgot = page(account, ForgotPasswordFragment.class);
		View validation = view(forgot, R.id.forgot_pw_validation_text);

		type(forgot, R.id.forgot_usr_edit, user);
		type(forgot, R.id.forgot_pw_email_edit, user + "@mail");
		view(forgot, R.id.forgot_pw_reset_button).performClick();
		// A domain without a dot is refused on the phone before any request.
		assertEquals(account.getString(R.string.error_invalid_email), text(validation));
		assertEquals(View.VISIBLE, validation.getVisibility());

		type(forgot, R.id.forgot_pw_email_edit, user + "@mail.example");
		view(forgot, R.id.forgot_pw_reset_button).performClick();
		waitForToast(account.getString(R.string.password_reset_sucess_message));
		// The cloud records one mail per request, so exactly one reset mail also shows that the
		// refused attempt sent nothing.
		assertEquals(Collections.singletonList("password reset"), cloud.getAccount(user).getMailed());
	}

	@Test
	public void forgotUsernameMailsTheNameAndLeadsBackToLogin() throws Exception {
		// Kept as a controller, unlike launch(), so the activity can be paused, stopped and
		// destroyed later in this test.
		ActivityController<AccountActivity> login = Robolectric.buildActivity(AccountActivity.class).setup().visible();
		AccountActivity account = login.get();
		account.findViewById(R.id.login_forgot_text).performClick();
		view(page(account, ForgotPasswordFragment.class), R.id.forgot_pw_forgot_username_text).performClick();
		// The username link lives on the forgot-password page and moves the pager to page 3.
		assertEquals(3, pager(account).getCurrentItem());
		ForgotUsernameFragment forgot = page(account, ForgotUsernameFragment.class);
		View validation = view(forgot, R.id.email_validation_text);

		type(forgot, R.id.email_edit, "anna.mail.example");
		view(forgot, R.id.submit_btn).performClick();
		assertEquals(account.getString(R.string.error_invalid_email), text(validation));
		assertEquals(View.VISIBLE, validation.getVisibility());
		// Editing the email hides the refusal, as on the other pages.
		type(forgot, R.id.email_edit, user + "@mail.example");
		assertEquals(View.GONE, validation.getVisibility());
		// Nothing has been mailed yet, because the bad address was stopped on the phone.
		assertTrue(cloud.getAccount(user).getMailed().isEmpty());

		view(forgot, R.id.submit_btn).performClick();
		waitForToast(account.getString(R.string.forgot_username_successful));
		assertEquals(Collections.singletonList("username " + user), cloud.getAccount(user).getMailed());

		view(forgot, R.id.login_text).performClick();
		// The login link returns the pager to page 1.
		assertEquals(1, pager(account).getCurrentItem());

		// Sent again, then Back before the cloud answers: the name is mailed and the answer still shows.
		account.findViewById(R.id.login_forgot_text).performClick();
		view(page(account, ForgotPasswordFragment.class), R.id.forgot_pw_forgot_username_text).performClick();
		forgot = page(account, ForgotUsernameFragment.class);
		type(forgot, R.id.email_edit, user + "@mail.example");
		view(forgot, R.id.submit_btn).performClick();
		account.onBackPressed();
		// Back and the full teardown happen right after submit, before the cloud's answer arrives.
		login.pause().stop().destroy();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// ShadowToast counts the toasts shown in this test. Two means the first success
				// toast plus the one from the answer that arrived after teardown.
				return ShadowToast.shownToastCount() == 2;
			}
		});
		assertFalse(forgot.isAdded());
		// The second request reached the cloud even though its page was gone.
		assertEquals(2, cloud.getAccount(user).getMailed().size());
	}

	// ----- log off, kick-out -----

	@Test
	public void logOffReturnsToTheLoginPageAndEndsTheSession() throws Exception {
		// Settings is opened from a signed-in Home.
		AccountSettingsActivity settings = openAccountSettings(signInToHome());
		tapRow(settings, AccountSettingsModel.Type.ITEM, settings.getString(R.string.logoff));
		// The log-off row shows a confirmation dialog, and only its positive button logs off.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.logoff_confirmation), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Intent login = waitForStarted(settings, AccountActivity.class);
		assertTrue(settings.isFinishing());
		// Settings finishes with FINISH_HOME_ACTIVITY as its result code, the code Home is handed
		// back.
		assertEquals(HomeActivity.FINISH_HOME_ACTIVITY, shadowOf(settings).getResultCode());
		// The cloud no longer holds a session for the user.
		assertFalse(cloud.getAccount(user).isSignedIn());
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class, login).setup().visible().get();
		assertTrue(account.findViewById(R.id.login_button).isShown());
	}

	@Test
	public void signingInOnAnotherPhoneKicksThisOneOutToTheLoginPageWithItsAlert() throws Exception {
		HomeActivity home = signInToHome();
		// A second CXS connection logs in as the same user through the hub servlet. The non-null
		// sid shows that login was accepted.
		CXSConnection otherPhone = new CXSConnection(0);
		otherPhone.setComm("http://127.0.0.1:" + cloud.getPort() + "/cxs/servlet/com.creosys.cxs.server.CXSHubDIM", null, null);
		assertNotNull(otherPhone.loginIm(user, password, 0, "other-phone", null, null).getProperty("sid"));
		Intent login = waitForStarted(home, AccountActivity.class);
		// The hub's command is handled on the IM poll thread, which finishes Home right after starting the login page.
		final HomeActivity closing = home;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return closing.isFinishing();
			}
		});
		// The kick-out alert appears once the login page is built from the intent Home started.
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class, login).setup().visible().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(account.getString(R.string.kick_out_alert_msg), shadowOf(alert).getMessage().toString());
		assertTrue(account.findViewById(R.id.login_button).isShown());
	}

	// ----- account settings -----

	/** Opens Change password from the account settings and changes the old password to a new one. */
	private void changePassword(AccountSettingsActivity settings, String old, String fresh) throws Exception {
		tapRow(settings, AccountSettingsModel.Type.ITEM, settings.getString(R.string.change_password));
		// Change password starts AccountOptionActivity, built here from the intent settings
		// started.
		AccountOptionActivity pwd = Robolectric.buildActivity(AccountOptionActivity.class,
				waitForStarted(settings, AccountOptionActivity.class)).setup().visible().get();
		((EditText) pwd.findViewById(R.id.account_old_password_edit)).setText(old);
		((EditText) pwd.findViewById(R.id.account_new_password_edit)).setText(fresh);
		((EditText) pwd.findViewById(R.id.account_confirm_password_edit)).setText(fresh);
		pwd.findViewById(R.id.account_change_password_btn).performClick();
		// The screen finishes only on success, so waiting for finishing also waits for the cloud's
		// answer.
		waitForFinishing(pwd);
		assertEquals(pwd.getString(R.string.password_successfully_changed), ShadowToast.getTextOfLatestToast());
		// The cloud holds the new password after each change.
		assertEquals(fresh, cloud.getAccount(user).getPassword());
	}

	@Test
	public void changeEmailAndPasswordFromAccountSettings() throws Exception {
		AccountSettingsActivity settings = openAccountSettings(signInToHome(true));

		tapRow(settings, AccountSettingsModel.Type.ITEM, settings.getString(R.string.change_email));
		AccountOptionActivity email = Robolectric.buildActivity(AccountOptionActivity.class,
				waitForStarted(settings, AccountOptionActivity.class)).setup().visible().get();
		View emailEdit = email.findViewById(R.id.account_email_edit);
		// The field is filled with the current address some time after the screen opens, so the
		// test waits for it before replacing it.
		waitForText(emailEdit, user + "@mail.example");
		((EditText) emailEdit).setText("new-" + user + "@mail.example");
		// The cloud out of reach, the change fails; sent again once it is back, it goes through.
		String rest = ServerManager.getRestAPIBaseUrl();
		Properties reply = new Properties();
		reply.setProperty("restAPIBaseUrlString", rest.replace("127.0.0.1", "127.0.0.9"));
		ServerManager.parseServerProperties(reply);
		email.findViewById(R.id.change_email_btn).performClick();
		// The screen stays open with the failure message, so the same button can be pressed again.
		waitForText(email.findViewById(R.id.email_validation_text), email.getString(R.string.email_change_failed));
		reply.setProperty("restAPIBaseUrlString", rest);
		ServerManager.parseServerProperties(reply);
		email.findViewById(R.id.change_email_btn).performClick();
		waitForFinishing(email);
		assertEquals(email.getString(R.string.email_successfully_changed), ShadowToast.getTextOfLatestToast());
		assertEquals("new-" + user + "@mail.example", cloud.getAccount(user).getEmail());

		// Remembered on the phone, the new password is the old one of the next change.
		changePassword(settings, password, "secret9");
		// The old password here is secret9, the new one from the change just made, and this change
		// succeeds only if it was kept.
		changePassword(settings, "secret9", "secret7");
	}

	@Test
	public void changePasswordRefusesAWrongOldOneAShortOneAndAMismatch() throws Exception {
		AccountSettingsActivity settings = openAccountSettings(signInToHome());
		tapRow(settings, AccountSettingsModel.Type.ITEM, settings.getString(R.string.change_password));
		AccountOptionActivity pwd = Robolectric.buildActivity(AccountOptionActivity.class,
				waitForStarted(settings, AccountOptionActivity.class)).setup().visible().get();
		EditText old = (EditText) pwd.findViewById(R.id.account_old_password_edit);
		EditText fresh = (EditText) pwd.findViewById(R.id.account_new_password_edit);
		EditText confirm = (EditText) pwd.findViewById(R.id.account_confirm_password_edit);
		View validation = pwd.findViewById(R.id.account_password_validation_text);
		View button = pwd.findViewById(R.id.account_change_password_btn);

		old.setText(password);
		fresh.setText("12345");
		confirm.setText("12345");
		button.performClick();
		// Five characters fail the length check before anything is sent.
		assertEquals(pwd.getString(R.string.error_password_length), text(validation));
		confirm.setText("secret8");
		fresh.setText("secret9");
		button.performClick();
		// With a long enough new password, secret9 against secret8 fails the match check.
		assertEquals(pwd.getString(R.string.error_password_not_match), text(validation));
		// Nothing stored on the phone to compare with, so the cloud judges the old password.
		old.setText("wrong-secret");
		confirm.setText("secret9");
		button.performClick();
		// The cloud's refusal keeps the screen open and leaves the original password in place, as
		// the next two asserts check.
		waitForText(validation, pwd.getString(R.string.password_change_failed));
		assertFalse(pwd.isFinishing());
		assertEquals(password, cloud.getAccount(user).getPassword());
	}

	@Test
	public void aboutOpensTheHelpPageTheCloudNamed() throws Exception {
		AccountSettingsActivity settings = openAccountSettings(signInToHome());
		tapRow(settings, AccountSettingsModel.Type.ITEM, settings.getString(R.string.about));
		WebViewActivity about = Robolectric.buildActivity(WebViewActivity.class,
				waitForStarted(settings, WebViewActivity.class)).setup().visible().get();
		WebView web = (WebView) about.findViewById(R.id.web_view);
		// The expected URL is built from the cloud's port, so the page address comes from the
		// server settings.
		assertEquals("http://127.0.0.1:" + cloud.getPort() + "/web/help.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void leavingCameraSetUpStartedFromSettingsClosesSettingsAndHome() throws Exception {
		AccountSettingsActivity settings = openAccountSettings(signInToHome());
		// The add-camera row has its own row type, ADD_CAMERA_ITEM, not ITEM.
		tapRow(settings, AccountSettingsModel.Type.ADD_CAMERA_ITEM, settings.getString(R.string.account_settings_add_new_camera));
		Intent setup = waitForStarted(settings, CameraSetupActivity.class);
		CameraSetupActivity camera = Robolectric.buildActivity(CameraSetupActivity.class, setup).setup().visible().get();
		camera.findViewById(R.id.onboard_camera_setup_back_button).performClick();
		assertTrue(camera.isFinishing());
		// Results are not routed between activities here, so the camera screen's result code and
		// intent are handed to settings by hand. Settings then finishes with FINISH_HOME_ACTIVITY.
		shadowOf(settings).receiveResult(setup, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		assertTrue(settings.isFinishing());
		assertEquals(HomeActivity.FINISH_HOME_ACTIVITY, shadowOf(settings).getResultCode());
	}

	// ----- push registration and the in-app banner -----

	@Test
	public void pushRegistrationAfterSignInThenAPushShowsTheBannerOnHome() throws Exception {
		final HomeActivity home = signInToHome();
		final SwipeRefreshLayout refresh = (SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh_layout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the first timeline load to settle, with the empty message shown and
				// refreshing stopped, so a later reload can be told apart.
				return home.findViewById(R.id.no_events_text_view).getVisibility() == View.VISIBLE && !refresh.isRefreshing();
			}
		});
		// The push registration out of reach is not taken as sent; the next one is.
		String push = ServerManager.getPushNotificationRegistrationURLString();
		ServerManager.setPushNotificationRegistrationURLString(push.replace("127.0.0.1", "127.0.0.9"));
		String token = registerForPush();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The default of true in getBoolean makes this fail if the flag was never written, so the
		// failed send must store false.
		assertFalse(prefs.getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true));
		ServerManager.setPushNotificationRegistrationURLString(push);
		// The second run uses a plain intent, not the one the sign-in started, and sends the token
		// now that the URL is back.
		Robolectric.buildIntentService(RegistrationIntentService.class, new Intent(app, RegistrationIntentService.class))
				.create().handleIntent();
		assertTrue(prefs.getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));
		// The cloud holds exactly this one token for the user, with no duplicate from the failed
		// attempt.
		assertEquals(Collections.singletonList(token), cloud.getPush().getTokens(user));

		// A log entry made elsewhere, then its push: the banner shows and the timeline reloads once.
		logOnTheCloud("Fed at seven");
		// The entry is already on the cloud before the push arrives, so the reload the push starts
		// can list it.
		cloud.getPush().send(user, "New log entry: Fed at seven");
		deliverPushes(token);
		assertEquals(View.VISIBLE, banner(home).getVisibility());
		assertEquals("New log entry: Fed at seven", text(banner(home)));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return timelineRows(home) > 0 && !refresh.isRefreshing();
			}
		});
		// Twenty rounds of 50 ms sleep and idle give any second reload about a second to arrive. A
		// count of exactly 1 then shows the entry was not listed twice.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(1, timelineRows(home));
	}

	@Test
	public void pushBannerShowsOnTheCameraViewAlsoAfterComingBackToIt() throws Exception {
		HomeActivity home = signInToHome();
		String token = registerForPush();
		final ViewPager cameras = (ViewPager) home.findViewById(R.id.view_pager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the camera pager holds two children and the first device
				// DevicesManager lists is online, before its tile is tapped.
				return cameras.getChildCount() == 2 && DevicesManager.getInstance().getDevices(true, false).get(0).getStatus().isOnline();
			}
		});
		cameras.getChildAt(0).performClick();
		ActivityController<CameraControlsActivity> controls = Robolectric.buildActivity(CameraControlsActivity.class,
				waitForStarted(home, CameraControlsActivity.class)).setup().visible();
		// The user leaves the camera view for a while and comes back.
		controls.pause().stop().restart().resume();

		cloud.getPush().send(user, "Loud noise in the Nursery");
		deliverPushes(token);
		// Checked for null first, because banner returns null until a banner view was added.
		assertNotNull(banner(controls.get()));
		assertEquals(View.VISIBLE, banner(controls.get()).getVisibility());
		assertEquals("Loud noise in the Nursery", text(banner(controls.get())));
	}
}
