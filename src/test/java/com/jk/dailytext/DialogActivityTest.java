/*
 * Drives DialogActivity as the daily alarm would open it. Toolkit.createRepeatingDialog schedules
 * an alarm, and the intent saved in its PendingIntent is handed to Robolectric; the tests then
 * click the dialog's buttons. The before-step writes English and German packs for this month and
 * next and makes English the main language, so one day forward in either language always has a
 * text. One test checks that settings hands the shown day and language on to MainActivity. The
 * other checks close, and the read-later reminder, which adds a one-shot alarm beside the daily
 * one.
 */
package com.jk.dailytext;

import static com.jk.dailytext.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the system AlarmManager, shared by the helper and the tests to read back the
	 * alarms the app schedules.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	@Before
	public void makeEnglishAndGermanPacks() throws Exception {
		Pack.make(context, "en", "English", 0, 1);
		Pack.make(context, "de", "Deutsch", 0, 1);
		// English must be the main language so the dialog opens on the English header; commit
		// writes the value before the activity is built.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("settings_main_language", "en").commit();
	}

	private DialogActivity openFromAlarm() {
		Toolkit.createRepeatingDialog(context, "07:00");
		// The first scheduled alarm is taken, and its saved intent is what the system would
		// deliver when the alarm goes off.
		Intent intent = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
		return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
	}

	@Test
	public void alarmOpensDialogThatNavigatesAndExpandsToMain() throws Exception {
		DialogActivity dialog = openFromAlarm();
		assertEquals(Pack.header("en", 0), text(dialog, R.id.header));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.close).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.favorite_dialog).getVisibility());
		// In dialog form, close and favourite are shown while share stays hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.share).getVisibility());

		dialog.findViewById(R.id.day_forward).performClick();
		dialog.findViewById(R.id.language_change).performClick();
		// One day forward and one language switch give German for tomorrow; packs made for this
		// month and next cover tomorrow even on the last day of a month.
		assertEquals(Pack.header("de", 1), text(dialog, R.id.header));
		dialog.findViewById(R.id.settings).performClick();

		Intent main = shadowOf(dialog).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Settings passes the day offset, 1, and the index of de in Toolkit.languages to
		// MainActivity, and then finishes the dialog.
		assertEquals(1, main.getIntExtra("daysFromToday", 0));
		assertEquals(Pack.index("de"), main.getIntExtra("currentLanguage", -1));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void closesAndRemindsLaterOfShownDayAndLanguage() throws Exception {
		DialogActivity dialog = openFromAlarm();
		dialog.findViewById(R.id.close).performClick();
		assertTrue(dialog.isFinishing());

		dialog = openFromAlarm();
		dialog.findViewById(R.id.day_forward).performClick();
		dialog.findViewById(R.id.language_change).performClick();
		dialog.findViewById(R.id.read_later).performClick();
		// The reminder dialog's content view is a NumberPicker, set to 15 on the next line; the
		// alarm check below shows this value is in minutes.
		AlertDialog later = (AlertDialog) ShadowDialog.getLatestDialog();
		((NumberPicker) shadowOf(later).getView()).setValue(15);
		// Taken before the confirming click, so the reminder's trigger time minus now should come
		// out at about fifteen minutes.
		long now = System.currentTimeMillis();
		later.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted to the main looper, so finishing and the new alarm
		// can be seen.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isFinishing());

		List<ScheduledAlarm> set = alarms.getScheduledAlarms();
		assertEquals(2, set.size());
		// The reminder is the alarm with a zero interval, and the other must still repeat daily,
		// so reading later adds an alarm and keeps the daily one.
		ScheduledAlarm reminder = set.get(0).getIntervalMs() == 0 ? set.get(0) : set.get(1);
		assertEquals(AlarmManager.INTERVAL_DAY, (set.get(0) == reminder ? set.get(1) : set.get(0)).getIntervalMs());
		// 15 * 60000 = 900000 ms; the 2000 ms delta allows for the time between taking now and the
		// click.
		assertEquals(15 * 60000, reminder.getTriggerAtMs() - now, 2000);
		// Opening the reminder's intent must restore tomorrow in German, the state shown when read
		// later was pressed.
		dialog = Robolectric.buildActivity(DialogActivity.class, shadowOf(reminder.operation).getSavedIntent()).setup().get();
		assertEquals(Pack.header("de", 1), text(dialog, R.id.header));
	}
}
