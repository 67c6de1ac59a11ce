/*
 * Runs account REST calls against the cloud from CloudTest: signup, sign-in, forgotten password
 * and username, password change, reading and updating the user profile, and posting and listing
 * events. Each call's outcome is checked, and the cloud's account state is checked where it
 * exposes it. Every listener callback goes to one Recorder, which appends to results. next() waits
 * for the first entry not yet taken, so answers are read in the order they arrive, one per call.
 */
package com.renriza.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renriza.testing.CloudTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AccountRestTest extends CloudTest {
	/**
	 * Entries are only ever appended; taken is the index of the first entry next() has not yet
	 * returned.
	 */
	final List<Object> results = new ArrayList<Object>();
	private int taken = 0;

	/** Records each answer as a short text, or the retrieved user / events themselves. */
	final Recorder recorder = new Recorder();

	class Recorder implements AuthenticationManager.OnLoginFinishedListener, AuthenticationManager.OnSignupFinishedListener,
			AuthenticationManager.ForgotPasswordListener, AuthenticationManager.ForgotUsernameListener,
			AuthenticationManager.ChangePasswordListener, UsersManager.OnUserRetrievalFinishedListener,
			UsersManager.OnUserUpdateListener, EventsManager.OnEventItemRetrievalListener, EventsManager.OnEventsPostListener {
		public void onLoginSucceeded() { results.add("ok"); }
		public void onLoginFailed(int errorCode) { results.add("failed " + errorCode); }
		public void onSignupSucceeded() { results.add("ok"); }
		/**
		 * A signup failure records the code and the first error code of the response, e.g. "failed
		 * 409 username-exists"; the response must list at least one error, since get(0) is read.
		 */
		public void onSignupFailed(int errorCode, ErrorResponse e) { results.add("failed " + errorCode + " " + e.getErrors().get(0).getCode()); }
		public void onInitiationSucceeded() { results.add("ok"); }
		public void onInitiationFailed() { results.add("failed"); }
		public void onInitiateForgotUsernameSucceeded() { results.add("ok"); }
		public void onInitiateForgotUsernameFailed() { results.add("failed"); }
		public void onChangePasswordSucceeded() { results.add("ok"); }
		/**
		 * A change-password failure uses the same form as signup, e.g. "failed 403
		 * wrong-password".
		 */
		public void onChangePasswordFailed(int errorCode, ErrorResponse e) { results.add("failed " + errorCode + " " + e.getErrors().get(0).getCode()); }
		/**
		 * Retrieval callbacks record the object itself rather than text, so a test can cast the
		 * value returned by next().
		 */
		public void onUserRetrievalSucceeded(RenrizaUser user) { results.add(user); }
		public void onUserRetrievalFailed(int errorCode, ErrorResponse e) { results.add("failed " + errorCode); }
		public void onUserUpdateSucceeded() { results.add("ok"); }
		public void onUserUpdateFailed(int errorCode, ErrorResponse e) { results.add("failed " + errorCode); }
		public void onEventItemRetrievalSucceeded(EventItems eventItems) { results.add(eventItems); }
		public void onEventItemRetrievalFailed() { results.add("failed"); }
		public void onEventPostSucceeded() { results.add("ok"); }
		public void onEventPostFailed() { results.add("failed"); }
	}

	/** Waits for the next answer and returns it. */
	private Object next() throws Exception {
		// The condition holds once an entry exists beyond index taken, so an answer already
		// returned is never waited on again.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return results.size() > taken;
			}
		});
		// Post-increment returns the entry at taken and moves past it: with answers "ok" then
		// "failed", the first call gives "ok" and the second "failed".
		return results.get(taken++);
	}

	private void signIn(String name, String pw) throws Exception {
		AuthenticationManager.getInstance().login("127.0.0.1", name, pw, recorder);
		assertEquals("ok", next());
	}

	@Test
	public void signUpThenSignInAndATakenNameIsRefused() throws Exception {
		// The new name is derived from the per-test user, so it is free; the second signup reuses
		// the existing name and must be refused with 409.
		AuthenticationManager.getInstance().signup("127.0.0.1", user + "new", "secret2", user + "new@mail.example", null, recorder);
		assertEquals("ok", next());
		AuthenticationManager.getInstance().signup("127.0.0.1", user, "secret2", user + "@mail.example", null, recorder);
		assertEquals("failed 409 username-exists", next());
		// Signing in to the new account shows that the signup created a working login.
		signIn(user + "new", "secret2");
	}

	@Test
	public void forgotPasswordAndUsernameAreMailedForKnownAccountsOnly() throws Exception {
		// A reset is accepted only when the e-mail matches the account; the next call uses a
		// different address for the same user.
		AuthenticationManager.getInstance().initiateForgotPassword("127.0.0.1", user, user + "@mail.example", recorder);
		assertEquals("ok", next());
		AuthenticationManager.getInstance().initiateForgotPassword("127.0.0.1", user, "other@mail.example", recorder);
		assertEquals("failed", next());
		AuthenticationManager.getInstance().initiateForgotUsername("127.0.0.1", user + "@mail.example", recorder);
		assertEquals("ok", next());
		AuthenticationManager.getInstance().initiateForgotUsername("127.0.0.1", "nobody@mail.example", recorder);
		assertEquals("failed", next());
		// Only the two accepted requests produce mail, so the account holds exactly 2 mailed
		// entries.
		assertEquals(2, cloud.getAccount(user).getMailed().size());
	}

	@Test
	public void changedPasswordSignsIn() throws Exception {
		// changePassword takes no host or user name, so it relies on the session that signIn
		// opens.
		signIn(user, password);
		AuthenticationManager.getInstance().changePassword("wrong", "secret2", recorder);
		assertEquals("failed 403 wrong-password", next());
		AuthenticationManager.getInstance().changePassword(password, "secret2", recorder);
		assertEquals("ok", next());
		// The session is closed before signing in with the new password, so that second login
		// proves the change.
		AuthenticationManager.getInstance().logout();
		signIn(user, "secret2");
	}

	@Test
	public void emailIsReadAndChanged() throws Exception {
		signIn(user, password);
		// The manager is initialised after sign-in and before getInstance is used.
		UsersManager.init();
		UsersManager.getInstance().retrieveCurrentUser(recorder);
		RenrizaUser me = (RenrizaUser) next();
		assertEquals(user + "@mail.example", me.getEmail());
		// The e-mail is changed on the retrieved object, and updateCurrentUser takes no user; the
		// assertion on the cloud below shows that the update sends this change.
		me.setEmail(user + "@new.example");
		UsersManager.getInstance().updateCurrentUser(recorder);
		assertEquals("ok", next());
		assertEquals(user + "@new.example", cloud.getAccount(user).getEmail());
	}

	@Test
	public void postedLogEntryIsListedBack() throws Exception {
		signIn(user, password);
		EventsManager.init();
		Event event = new Event();
		event.setType(Event.Type.LOG_ENTRY);
		event.setStartTime("2024-05-01T08:30:00Z");
		// initValues is called before getValues() is used to set the category and code.
		event.initValues();
		event.getValues().setCategory("feeding");
		event.getValues().setCode("formula");
		EventsManager.getInstance().postEventInfo(event, recorder);
		assertEquals("ok", next());

		// The listing is filtered by source type: "user" returns the one posted entry, while "cam"
		// below returns none.
		EventsManager.getInstance().retrieveEventListBySrcTypeAndEventType("user", "LOG_ENTRY", recorder);
		List<Event> events = ((EventItems) next()).getEventItemList();
		assertEquals(1, events.size());
		assertEquals("formula", events.get(0).getValues().getCode());
		// The start time comes back as the same instant that its ISO 8601 string parses to.
		assertEquals(ISO8601DateFormat.parse("2024-05-01T08:30:00Z"), events.get(0).getStartTime());
		EventsManager.getInstance().retrieveEventListBySrcTypeAndEventType("cam", "LOG_ENTRY", recorder);
		assertTrue(((EventItems) next()).getEventItemList().isEmpty());
	}
}
