/*
 * Exercises the baby log, notepad and reminder screens under Robolectric with native graphics,
 * signing in through AppTest and reading outcomes in three places: the events the cloud received,
 * the app's SQLite files notepad_log.db and reminders.db opened read-only, and the alarms
 * ShadowAlarmManager holds. Screens that a tap starts are not launched on their own, so
 * openBabyLog, backToHome and finishEdit build them from the started intent and drive Home's
 * lifecycle through Instrumentation by hand. Reminder alarms are made due with goOff, and
 * runAlarmService then runs the service they start to reach the alarm screen. Screens.save writes
 * screenshots whose paths are printed.
 */
package com.renriza.seedonkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.renriza.mobilesdk.Event;
import com.renriza.mobilesdk.EventsManager;
import com.renriza.mobilesdk.ISO8601DateFormat;
import com.renriza.seedonkandroid.activity.BabyLoggingActivity;
import com.renriza.seedonkandroid.activity.HomeActivity;
import com.renriza.seedonkandroid.activity.ReminderEditActivity;
import com.renriza.seedonkandroid.fragment.LogFragment;
import com.renriza.seedonkandroid.fragment.ReminderFragment;
import com.renriza.seedonkandroid.model.CameraFilterData;
import com.renriza.seedonkandroid.model.ControlsState;
import com.renriza.seedonkandroid.service.AlarmService;
import com.renriza.seedonkandroid.util.AlarmDBHelper;
import com.renriza.seedonkandroid.util.LogDatabaseHelper;
import com.renriza.seedonkandroid.view.AlarmScreen;
import com.renriza.testing.AppTest;
import com.renriza.testing.Screens;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Baby logging, the notepad and reminders, run from the start as a user does
 * it: Home's edit icon opens the baby log screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BabyLogTest extends AppTest {

	/**
	 * One Instrumentation is shared by all tests and used to move activities through their
	 * lifecycle calls.
	 */
	private static final Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();

	/** Taps Home's edit icon and shows the baby log screen it starts; Home stops meanwhile. */
	private ActivityController<BabyLoggingActivity> openBabyLog(HomeActivity home) {
		// The edit icon sits in Home's custom action bar view.
		home.getActionBar().getCustomView().findViewById(R.id.edit_textview).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(BabyLoggingActivity.class.getName(), intent.getComponent().getClassName());
		// Home is paused and stopped before the log screen is built, so the restart, start and
		// resume in backToHome run as they do on a real return.
		instrumentation.callActivityOnPause(home);
		instrumentation.callActivityOnStop(home);
		return Robolectric.buildActivity(BabyLoggingActivity.class, intent).setup().visible();
	}

	/** The finished baby log screen goes away and Home shows again. */
	private void backToHome(ActivityController<BabyLoggingActivity> log, HomeActivity home) {
		assertTrue(log.get().isFinishing());
		// The log screen is torn down before Home resumes, in the order a real Back takes.
		log.pause().stop().destroy();
		instrumentation.callActivityOnRestart(home);
		instrumentation.callActivityOnStart(home);
		instrumentation.callActivityOnResume(home);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row of the list that shows the text. */
	private static void tap(Activity activity, int listId, String text) {
		// Idling before the click lets the list bind its rows, and idling after runs what the
		// click posted.
		idle();
		// Clicks the first row whose views contain the text, so a text shared by two rows picks
		// the upper one.
		shadowOf((ListView) activity.findViewById(listId)).clickFirstItemContainingText(text);
		idle();
	}

	/** The notepad page of the given class. */
	private static <T extends Fragment> T page(Activity activity, Class<T> cls) {
		// Unlike the account tests' page helper, this returns the first fragment of the class even
		// if it has no view.
		idle();
		for (Fragment fragment : activity.getFragmentManager().getFragments())
			if (cls.isInstance(fragment))
				return cls.cast(fragment);
		throw new AssertionError(cls.getSimpleName() + " not shown");
	}

	/** Types the text in the field and presses the keyboard's Done. */
	private static void type(TextView field, String text) {
		// Focus, text, then IME_ACTION_DONE: the field's Done handling is what submits. setText
		// alone submits nothing, which the draft and back-arrow steps rely on.
		field.requestFocus();
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
	}

	/** The rows the list shows, as "text|time". */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is made fresh from the adapter with no recycled view, so the texts are
			// those the adapter binds.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.log_text)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.log_time_text)).getText());
		}
		return rows;
	}

	/** The rows a query of one of the app's databases answers, as "column|column|...". */
	private List<String> table(String database, String sql) {
		// Opened by file path, apart from the app's helpers, so it reads what the app has written
		// to disk.
		List<String> rows = new ArrayList<String>();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(database).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++)
				row.append(i == 0 ? "" : "|").append(c.getString(i));
			rows.add(row.toString());
		}
		c.close();
		db.close();
		return rows;
	}

	/** The reminder alarms set, as "target hour:minute text", sorted. */
	private List<String> alarms() {
		List<String> alarms = new ArrayList<String>();
		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Each alarm is described by the component of its PendingIntent's saved intent, the local
		// hour and minute it triggers at, and the reminder_notification_intent extra.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.getTriggerAtMs());
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// Minutes are not zero-padded, so 8:05 would print as 8:5.
			alarms.add(intent.getComponent().getShortClassName() + " " + at.get(Calendar.HOUR_OF_DAY) + ":"
					+ at.get(Calendar.MINUTE) + " " + intent.getStringExtra("reminder_notification_intent"));
		}
		// Sorting puts the .receiver.AlarmReceiver lines before the .service.AlarmService lines,
		// which is why the reminder test reads those two at the two ends of the list.
		Collections.sort(alarms);
		return alarms;
	}

	/** The timeline row showing the text, as "icon|text", or null. */
	private static String timelineRow(HomeActivity home, String text) {
		ListView list = (ListView) home.findViewById(R.id.listView);
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Header and footer positions answer null, and their views carry no desc or icon view.
			if (adapter.getItem(i) == null)
				continue;	// header or footer
			View row = adapter.getView(i, null, list);
			String desc = ((TextView) row.findViewById(R.id.desc)).getText().toString();
			if (desc.equals(text))
				return ((TextView) row.findViewById(R.id.eventIcon)).getText() + "|" + desc;
		}
		return null;
	}

	/** The finished reminder screen goes away and hands its result to the reminder list. */
	private static void finishEdit(Activity log, ShadowActivity.IntentForResult started,
			ActivityController<ReminderEditActivity> edit) {
		assertTrue(edit.get().isFinishing());
		ShadowActivity shadow = shadowOf(edit.get());
		edit.pause().stop().destroy();
		// The result code and intent the edit screen set are handed to the log screen as the
		// result of the request that started it.
		shadowOf(log).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
		idle();
	}

	/** The user leaves the app (the Home button): every activity still shown stops. */
	private static void leaveApp() {
		// Every resumed activity is paused and stopped, so none is left in the RESUMED stage when
		// the next alarm goes off.
		for (Activity shown : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
			instrumentation.callActivityOnPause(shown);
			instrumentation.callActivityOnStop(shown);
		}
	}

	/** The next reminder alarms are due: AlarmManager sends them. Returns how many went off. */
	private int goOff() {
		ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Only alarms sharing the earliest trigger time fire. The reminder tests see 2 of them for
		// one reminder.
		long next = alarmManager.peekNextScheduledAlarm().getTriggerAtMs();
		int sent = 0;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
			if (alarm.getTriggerAtMs() == next) {
				// The fired alarms leave the scheduled list, which is how 14 alarms drop to 12 in
				// the due-reminder test.
				alarmManager.fireAlarm(alarm);
				sent++;
			}
		}
		idle();
		return sent;
	}

	/** Runs the service the alarm started, and returns the activity it starts. */
	private Intent runAlarmService() {
		Intent start;
		do {
			// Each call removes one intent from the started-services queue.
			start = shadowOf(app).getNextStartedService();	// skipping those the sign-in started
		} while (!AlarmService.class.getName().equals(start.getComponent().getClassName()));
		// The service runs on the test thread with flags 0 and start id 1, and its started
		// activity is read right after.
		Robolectric.buildService(AlarmService.class, start).create().startCommand(0, 1);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void loggedFeedingDiaperSleepAndMeasurementReachTheCloudAndHomesTimeline() throws Exception {
		final HomeActivity home = signInToHome();
		// menu row, option row, category, code, timeline icon, timeline text
		String[][] entries = {
				{ "Feeding", "Breast milk", "baby.feeding", "breastmilk", "font_icon_feeding_circled", "Fed: Breast milk" },
				{ "Feeding", "Formula", "baby.feeding", "formula", "font_icon_feeding_circled", "Fed: Formula" },
				{ "Feeding", "Solid food", "baby.feeding", "solid", "font_icon_feeding_circled", "Fed: Solid food" },
				{ "Diaper", "Poo", "baby.diaper", "poo", "font_icon_diaper", "Changed diaper: Poo" },
				{ "Diaper", "Pee", "baby.diaper", "pee", "font_icon_diaper", "Changed diaper: Pee" },
				{ "Sleep", "Went to sleep", "baby.sleep", "down", "font_asleep", "Put to sleep" },
				{ "Sleep", "Woke up", "baby.sleep", "up", "font_asleep", "Woke up" },
				{ "Measurement", "Weight", "baby.measurement", "weight", "icon_log_entry", "" } };
		// Each entry opens a fresh log screen from Home, taps the menu row and then the option
		// row, and returns to Home before the next entry.
		for (int i = 0; i < entries.length; i++) {
			final String[] entry = entries[i];
			ActivityController<BabyLoggingActivity> log = openBabyLog(home);
			tap(log.get(), R.id.baby_logging_list, entry[0]);
			if (i == 0)
				System.out.println("Feeding options saved as " + Screens.save(log.get(), "baby-log-feeding"));
			tap(log.get(), R.id.logging_option_list, entry[1]);
			final int posted = i + 1;
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// The count must reach i + 1, so each tap posts exactly one event. The reload
					// flag must also be set before Home comes back.
					return cloud.getAccount(user).getEvents().size() == posted
							&& CameraFilterData.SHARED_INSTANCE.isReloadEvents();
				}
			});
			JsonObject event = cloud.getAccount(user).getEvents().get(i);
			assertEquals("LOG_ENTRY", event.get("type").getAsString());
			JsonObject values = event.getAsJsonObject("values");
			assertEquals(entry[2], values.get("category").getAsString());
			assertEquals(entry[3], values.get("code").getAsString());

			backToHome(log, home);
			// The icon column names a string resource, looked up here by name.
			final String icon = app.getString(app.getResources().getIdentifier(entry[4], "string", app.getPackageName()));
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// The weight row's expected text is empty, so it matches the first timeline
					// row whose desc is empty.
					return (icon + "|" + entry[5]).equals(timelineRow(home, entry[5]));
				}
			});
		}
		System.out.println("Home's timeline saved as " + Screens.save(home, "baby-log-timeline"));
	}

	@Test
	public void notepadEntriesArePostedStoredAndListedAndTheDraftIsKept() throws Exception {
		HomeActivity home = signInToHome();
		ActivityController<BabyLoggingActivity> log = openBabyLog(home);
		tap(log.get(), R.id.baby_logging_list, "Notepad");
		View page = page(log.get(), LogFragment.class).getView();
		// The notepad starts with its empty view shown.
		assertTrue(page.findViewById(android.R.id.empty).isShown());
		EditText edit = (EditText) page.findViewById(R.id.log_edit);
		type(edit, "Bath at 7 pm");
		type(edit, "Vitamin D drops");
		// After each Done the field is cleared for the next note.
		assertEquals("", edit.getText().toString());

		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cloud.getAccount(user).getEvents().size() == 2;
			}
		});
		for (int i = 0; i < 2; i++) {
			JsonObject values = cloud.getAccount(user).getEvents().get(i).getAsJsonObject("values");
			assertEquals("baby.log|entry|" + (i == 0 ? "Bath at 7 pm" : "Vitamin D drops"), values.get("category").getAsString()
					+ "|" + values.get("code").getAsString() + "|" + values.get("text").getAsString());
		}
		List<String> stored = table("notepad_log.db", "SELECT user, description, time FROM log ORDER BY _id");
		assertEquals(2, stored.size());
		// The time stored with the first note is taken from its third column and reused to check
		// the list row.
		String time = stored.get(0).split("\\|")[2];
		// Times are stored as text shaped like "Mon, 01/05 09:00 AM".
		assertTrue(time, time.matches("\\w{3}, \\d\\d/\\d\\d \\d\\d:\\d\\d [AP]M"));
		assertEquals(user + "|Bath at 7 pm|" + time, stored.get(0));
		// The second note is compared only up to its time, because its minute may differ from the
		// first note's.
		assertEquals(user + "|Vitamin D drops|", stored.get(1).substring(0, stored.get(1).lastIndexOf('|') + 1));
		// Newest at the bottom.
		ListView list = (ListView) page.findViewById(R.id.log_list);
		// Rows keep insertion order, so the first note is row 0.
		assertEquals("Bath at 7 pm|" + time, rows(list).get(0));
		assertEquals(2, rows(list).size());
		assertTrue(rows(list).get(1).startsWith("Vitamin D drops|"));
		System.out.println("Notepad saved as " + Screens.save(log.get(), "notepad"));

		// A note typed but not sent is kept when the user leaves, and is there on the next visit.
		edit.requestFocus();
		edit.setText("Call the doctor");
		// The back presses take the screen to finishing, as backToHome asserts.
		log.get().onBackPressed();
		log.get().onBackPressed();
		backToHome(log, home);
		log = openBabyLog(home);
		tap(log.get(), R.id.baby_logging_list, "Notepad");
		page = page(log.get(), LogFragment.class).getView();
		// The unsent draft is back in the field, yet it was neither listed nor posted.
		assertEquals("Call the doctor", ((EditText) page.findViewById(R.id.log_edit)).getText().toString());
		assertEquals(2, rows((ListView) page.findViewById(R.id.log_list)).size());
		assertEquals(2, cloud.getAccount(user).getEvents().size());
	}

	@Test
	public void reminderIsAddedScheduledEditedSwitchedOffAndOnAndDeleted() throws Exception {
		HomeActivity home = signInToHome();
		ActivityController<BabyLoggingActivity> log = openBabyLog(home);
		tap(log.get(), R.id.baby_logging_list, "Notepad");
		((ViewPager) log.get().findViewById(R.id.notepad_pager)).setCurrentItem(1, false);
		View page = page(log.get(), ReminderFragment.class).getView();
		// No reminders yet: AlarmDBHelper answers null, the list shows as empty.
		assertTrue(page.findViewById(android.R.id.empty).isShown());

		TimePicker picker = (TimePicker) page.findViewById(R.id.reminder_time_picker);
		picker.setHour(8);
		picker.setMinute(30);
		// The picker's time shows as "08 :30 AM", with a space before the colon.
		assertEquals("08 :30 AM", ((TextView) page.findViewById(R.id.reminder_time_text)).getText().toString());
		type((TextView) page.findViewById(R.id.log_edit), "Give vitamin D");
		// Done saves the reminder at once, with all seven day flags true, weekly 0, enabled 1 and
		// the signed-in user.
		assertEquals(Collections.singletonList("Give vitamin D|8|30|true,true,true,true,true,true,true,|0|1|" + user),
				table("reminders.db", "SELECT name, hour, minute, days, weekly, enabled, user FROM alarm"));
		List<String> alarms = alarms();
		// One reminder with seven days gives 14 alarms, of which the sorted list starts with an
		// AlarmReceiver alarm and ends with an AlarmService alarm.
		assertEquals(14, alarms.size());
		assertEquals(".receiver.AlarmReceiver 8:30 Give vitamin D", alarms.get(0));
		assertEquals(".service.AlarmService 8:30 Give vitamin D", alarms.get(13));
		ListView list = (ListView) page.findViewById(R.id.reminder_listview);
		// The list shows the time in lower case without a leading zero, as "8:30 am".
		assertEquals(Collections.singletonList("Give vitamin D|8:30 am"), rows(list));
		System.out.println("Reminders saved as " + Screens.save(log.get(), "reminders"));

		// Tapping it opens the reminder: a new time and text, off and on again.
		shadowOf(list).performItemClick(0);
		// The edit screen is started for a result, which finishEdit later hands back to the log
		// screen.
		ShadowActivity.IntentForResult started = shadowOf(log.get()).getNextStartedActivityForResult();
		ActivityController<ReminderEditActivity> edit = Robolectric.buildActivity(ReminderEditActivity.class,
				started.intent).setup().visible();
		View screen = edit.get().getWindow().getDecorView();
		assertEquals("Give vitamin D", ((EditText) screen.findViewById(R.id.log_text_edit)).getText().toString());
		assertEquals("8:30 am", ((TextView) screen.findViewById(R.id.log_time_text)).getText().toString());
		type((TextView) screen.findViewById(R.id.log_text_edit), "Give vitamin D drops");
		// Done in the edit screen saves the new text at once, keeping the time and flags.
		assertEquals(Collections.singletonList("Give vitamin D drops|8|30|1|1"),
				table("reminders.db", "SELECT name, hour, minute, weekly, enabled FROM alarm"));
		screen.findViewById(R.id.reminder_edit_txt_view).performClick();
		picker = (TimePicker) screen.findViewById(R.id.reminder_time_picker);
		assertTrue(picker.isShown());
		// The picker starts at the reminder's time: a new minute alone keeps its hour.
		picker.setMinute(45);
		// Changing the minute alone saves 8:45, so the picker started at the reminder's hour of 8.
		assertEquals(Collections.singletonList("Give vitamin D drops|8|45|1|1"),
				table("reminders.db", "SELECT name, hour, minute, weekly, enabled FROM alarm"));
		picker.setHour(21);

		// Switched off, it stays off when its time changes after.
		TextView flag = (TextView) screen.findViewById(R.id.reminder_enable_flag_txt);
		// The left icon of the toggle switches the reminder off, storing enabled 0 and cancelling
		// all 14 alarms.
		screen.findViewById(R.id.enable_reminder_toggle).findViewById(R.id.left_pos_icon).performClick();
		assertEquals("Reminder is off", flag.getText().toString());
		assertEquals("0", table("reminders.db", "SELECT enabled FROM alarm").get(0));
		assertEquals(0, alarms().size());
		picker.setMinute(15);
		// A time change while off saves 21:15 but keeps enabled 0, and no alarm comes back.
		assertEquals(Collections.singletonList("Give vitamin D drops|21|15|1|0"),
				table("reminders.db", "SELECT name, hour, minute, weekly, enabled FROM alarm"));
		assertEquals(0, alarms().size());
		screen.findViewById(R.id.enable_reminder_toggle).findViewById(R.id.right_pos_icon).performClick();
		assertEquals("Reminder is on", flag.getText().toString());
		assertEquals("1", table("reminders.db", "SELECT enabled FROM alarm").get(0));
		// Switching on sets all 14 alarms again at the saved 21:15.
		assertEquals(14, alarms().size());
		assertEquals(".receiver.AlarmReceiver 21:15 Give vitamin D drops", alarms().get(0));
		System.out.println("Reminder edit saved as " + Screens.save(edit.get(), "reminder-edit"));

		// Text typed without the keyboard's Done is kept as the user goes back to the list.
		((EditText) screen.findViewById(R.id.log_text_edit)).setText("Give vitamin D3 drops");
		// The back arrow saves the typed text without Done, and the list shows 21:15 as "9:15 pm".
		screen.findViewById(R.id.actionbar_back_arrow).performClick();
		finishEdit(log.get(), started, edit);
		assertEquals(Collections.singletonList("Give vitamin D3 drops|9:15 pm"), rows(list));

		// Deleting it leaves no reminder, no alarm, and the empty list.
		shadowOf(list).performItemClick(0);
		started = shadowOf(log.get()).getNextStartedActivityForResult();
		edit = Robolectric.buildActivity(ReminderEditActivity.class, started.intent).setup().visible();
		// Delete removes the row and its alarms, and the screen finishes.
		edit.get().findViewById(R.id.delete_btn).performClick();
		finishEdit(log.get(), started, edit);
		assertEquals(0, table("reminders.db", "SELECT * FROM alarm").size());
		assertEquals(0, alarms().size());
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(page.findViewById(android.R.id.empty).isShown());
	}

	@Test
	public void aDueReminderShowsInTheAppOrAsANotificationAndIsSetAgain() throws Exception {
		HomeActivity home = signInToHome();
		ActivityController<BabyLoggingActivity> log = openBabyLog(home);
		tap(log.get(), R.id.baby_logging_list, "Notepad");
		((ViewPager) log.get().findViewById(R.id.notepad_pager)).setCurrentItem(1, false);
		type((TextView) page(log.get(), ReminderFragment.class).getView().findViewById(R.id.log_edit), "Feed the baby");
		// Adding the reminder sets its 14 alarms.
		assertEquals(14, alarms().size());

		// It goes off while the reminders show: the reminder dialog, and the alarm screen.
		assertEquals(2, goOff());
		// With the reminders showing, the due reminder appears as a dialog with the reminder's
		// text.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Feed the baby", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The two fired alarms are gone, leaving 12.
		assertEquals(12, alarms().size());
		// The fired alarm also started AlarmService, which starts the alarm screen.
		Intent shown = runAlarmService();
		assertEquals(AlarmScreen.class.getName(), shown.getComponent().getClassName());
		ActivityController<AlarmScreen> alarm = Robolectric.buildActivity(AlarmScreen.class, shown).setup().visible();
		assertEquals("Feed the baby", ((TextView) alarm.get().findViewById(R.id.alarm_screen_text)).getText().toString());
		System.out.println("Alarm screen saved as " + Screens.save(alarm.get(), "alarm-screen"));
		alarm.get().findViewById(R.id.alarm_screen_dismiss_button).performClick();
		assertTrue(alarm.get().isFinishing());
		alarm.pause().stop().destroy();
		// The service set it again.
		assertEquals(14, alarms().size());

		// With the app in the background it goes off as a notification.
		leaveApp();
		assertEquals(2, goOff());
		// In the background the same alarm posts one notification, titled "Tend", with the
		// reminder's text.
		List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, notifications.size());
		assertEquals("Tend", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Feed the baby", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(AlarmScreen.class.getName(), runAlarmService().getComponent().getClassName());
		// The service sets the alarms again on this path too.
		assertEquals(14, alarms().size());
	}

	@Test
	public void emptyEntriesAreRefusedAndAnEarlierUsersNotesAndRemindersStayHidden() throws Exception {
		// Rows of another user are written before sign-in, through the app's own helpers, so the
		// tables exist.
		new LogDatabaseHelper(app).getWritableDatabase().execSQL("INSERT INTO log (user, description, time) VALUES (?, ?, ?)",
				new Object[] { "someone", "Someone's note", "Mon, 01/05 09:00 AM" });
		new AlarmDBHelper(app).getWritableDatabase().execSQL("INSERT INTO alarm (name, hour, minute, days, weekly, enabled, user)"
				+ " VALUES (?, 7, 0, ?, 0, 1, ?)", new Object[] { "Someone's reminder", "true,true,true,true,true,true,true,", "someone" });
		HomeActivity home = signInToHome();
		ActivityController<BabyLoggingActivity> log = openBabyLog(home);
		tap(log.get(), R.id.baby_logging_list, "Notepad");
		View notes = page(log.get(), LogFragment.class).getView();
		assertTrue(notes.findViewById(android.R.id.empty).isShown());
		// An empty Done is refused: the cloud receives one event for the two attempts, and the
		// database keeps only the real note besides the other user's row.
		type((TextView) notes.findViewById(R.id.log_edit), "");
		type((TextView) notes.findViewById(R.id.log_edit), "Slept well");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cloud.getAccount(user).getEvents().size() > 0;
			}
		});
		assertEquals(1, cloud.getAccount(user).getEvents().size());
		assertEquals(Arrays.asList("someone|Someone's note", user + "|Slept well"),
				table("notepad_log.db", "SELECT user, description FROM log ORDER BY _id"));
		// Both notes are in the file, but the list shows only the signed-in user's.
		assertEquals(1, rows((ListView) notes.findViewById(R.id.log_list)).size());

		((ViewPager) log.get().findViewById(R.id.notepad_pager)).setCurrentItem(1, false);
		View reminders = page(log.get(), ReminderFragment.class).getView();
		// The other user's reminder is stored but not listed, so the empty view still shows.
		assertTrue(reminders.findViewById(android.R.id.empty).isShown());
		type((TextView) reminders.findViewById(R.id.log_edit), "");
		assertEquals(Collections.singletonList("Someone's reminder"), table("reminders.db", "SELECT name FROM alarm"));
		// Its row does not get alarms for this user: none are set until the user adds one.
		assertEquals(0, alarms().size());
		type((TextView) reminders.findViewById(R.id.log_edit), "Nap time");
		assertEquals(Arrays.asList("Someone's reminder", "Nap time"), table("reminders.db", "SELECT name FROM alarm ORDER BY _id"));
		List<String> alarms = alarms();
		assertEquals(14, alarms.size());
		for (String alarm : alarms)
			assertTrue(alarm, alarm.endsWith(" Nap time"));
		assertEquals(1, rows((ListView) reminders.findViewById(R.id.reminder_listview)).size());
	}

	@Test
	public void anEntryWithoutCategoryShowsOnTheTimelineWithTheLogIcon() throws Exception {
		final HomeActivity home = signInToHome();
		// The user's other phone posted a note with no category.
		Event event = new Event();
		event.setType(Event.Type.LOG_ENTRY);
		event.setStartTime(ISO8601DateFormat.format(new Date()));
		// initValues creates the values object that setCode and setText then fill, leaving the
		// category unset.
		event.initValues();
		event.getValues().setCode("entry");
		event.getValues().setText("Note from the other phone");
		// Posting through EventsManager sends the event to the cloud like another phone of the
		// user would.
		EventsManager.getInstance().postEventInfo(event, ControlsState.SHARED_INSTANCE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cloud.getAccount(user).getEvents().size() == 1;
			}
		});
		// Pulled down, the timeline shows it.
		home.onRefresh();
		// An entry without a category gets the icon_log_entry icon.
		final String row = app.getString(R.string.icon_log_entry) + "|Note from the other phone";
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row.equals(timelineRow(home, "Note from the other phone"));
			}
		});
	}
}
