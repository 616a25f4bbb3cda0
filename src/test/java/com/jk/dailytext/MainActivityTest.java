/*
 * Tests MainActivity on packs written by Pack.make, with settings put into default
 * SharedPreferences before launch. The helper open sets the main language, starts the activity
 * with a daysFromToday extra and runs it through setup. text reads a view's text, and enabled
 * reads the Boolean tag that the day-step tests check for whether a button can be used. The cases
 * cover start without a pack, colours and sizes, day steps bounded by the months present, language
 * switching, the web and share intents, favourites written to each pack, and the alarms and manual
 * shown on first run.
 */
package com.jk.dailytext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	private MainActivity open(String mainLanguage, int daysFromToday) {
		// commit, not apply, so the language is written before the activity is built.
		prefs.edit().putString("settings_main_language", mainLanguage).commit();
		return Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)
				.putExtra("daysFromToday", daysFromToday)).setup().get();
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean enabled(android.app.Activity activity, int id) {
		return (Boolean) activity.findViewById(id).getTag();
	}

	@Test
	public void withoutPackStartOpensDownloader() {
		// With no pack on disk, the activity shows the m_no_language toast and starts
		// DownloadActivity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(main.getString(R.string.m_no_language), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fontInstallerShowsItsLayout() {
		FontInstaller installer = Robolectric.buildActivity(FontInstaller.class).setup().get();

		ViewGroup content = (ViewGroup) installer.findViewById(android.R.id.content);
		// A single child under the content frame shows the installer's layout was set.
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void showsTodayWithStoredColoursAndSizes() throws Exception {
		Pack.make(context, "en", "English", 0);
		// Size, text colour and menu colour are stored first so the activity picks them up as it
		// opens.
		prefs.edit().putInt("settings_main_text_size", 20).putInt("settings_main_text_color", 0xff112233)
				.putInt("settings_main_menu_color", 0xff445566).commit();

		MainActivity main = open("en", 0);

		assertEquals(Pack.header("en", 0), text(main, R.id.header));
		assertEquals("Passage en note", text(main, R.id.passage));
		assertEquals("Comment en " + Calendar.getInstance().get(Calendar.DATE), text(main, R.id.comment));
		TextView passage = (TextView) main.findViewById(R.id.passage);
		// getTextSize returns pixels; dividing by scaledDensity turns it back into the 20 sp that
		// was stored.
		assertEquals(20f, passage.getTextSize() / main.getResources().getDisplayMetrics().scaledDensity, 0.01f);
		assertEquals(0xff112233, passage.getCurrentTextColor());
		assertEquals(0xff445566, ((ColorDrawable) main.findViewById(R.id.container).getBackground()).getColor());
	}

	@Test
	public void stepsDaysAndDimsWhereMonthIsMissing() throws Exception {
		// en covers last month, this one and next, while de has only this month, so de tests the
		// month bounds.
		Pack.make(context, "en", "English", -1, 0, 1);
		Pack.make(context, "de", "Deutsch", 0);

		MainActivity main = open("en", 0);
		main.findViewById(R.id.day_forward).performClick();
		assertEquals(Pack.header("en", 1), text(main, R.id.header));
		main.findViewById(R.id.day_back).performClick();
		// Two steps back from tomorrow reach yesterday.
		main.findViewById(R.id.day_back).performClick();
		assertEquals(Pack.header("en", -1), text(main, R.id.header));
		main.findViewById(R.id.today).performClick();
		assertEquals(Pack.header("en", 0), text(main, R.id.header));

		// On the last day of the month de has no next month: day_forward is marked off, and
		// clicking it leaves the header on the same day.
		main = open("de", Pack.toEndOfMonth());
		assertFalse(enabled(main, R.id.day_forward));
		assertTrue(enabled(main, R.id.day_back));
		main.findViewById(R.id.day_forward).performClick();
		assertEquals(Pack.header("de", Pack.toEndOfMonth()), text(main, R.id.header));

		// 1 minus the date is the offset to the first of the month; on the 17th, for example, it
		// is -16, and back is off because de lacks last month.
		main = open("de", 1 - Calendar.getInstance().get(Calendar.DATE));
		assertFalse(enabled(main, R.id.day_back));
		assertTrue(enabled(main, R.id.day_forward));
	}

	@Test
	public void switchesToNextLanguageThatHasTheDay() throws Exception {
		Pack.make(context, "en", "English", 0);
		Pack.make(context, "de", "Deutsch", 0);
		// fr has only the month three ahead, so it lacks today and is skipped: switching goes from
		// en to de and then back to en.
		Pack.make(context, "fr", "Français", 3);

		MainActivity main = open("en", 0);
		main.findViewById(R.id.language_change).performClick();
		assertEquals(Pack.header("de", 0), text(main, R.id.header));
		main.findViewById(R.id.language_change).performClick();
		assertEquals(Pack.header("en", 0), text(main, R.id.header));
	}

	@Test
	public void opensWebPageAndSharesPlainText() throws Exception {
		Pack.make(context, "en", "English", 0);
		MainActivity main = open("en", 0);
		int day = Calendar.getInstance().get(Calendar.DATE);

		main.findViewById(R.id.web).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The web intent opens the day's URL field as Pack wrote it, with months counted from 1.
		assertEquals("http://example.org/en/" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "/" + day, web.getDataString());

		main.findViewById(R.id.share).performClick();
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// The shared text is the header, the passage, and the comment with its markup removed,
		// separated by blank lines; only its start is checked.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
				Pack.header("en", 0) + "\nPassage en note\n\nComment en " + day + "\n\n"));
	}

	@Test
	public void favoriteIsStoredInEveryPackThatHasTheDay() throws Exception {
		Pack.make(context, "en", "English", 0);
		Pack.make(context, "de", "Deutsch", 0);
		MainActivity main = open("en", 0);

		// One tap marks the day in every pack that has it, storing an entry under the yyyyMMdd key
		// in each pack's favorites.txt and setting the day's fifth field to "true".
		main.findViewById(R.id.favorite).performClick();

		assertEquals(main.getString(R.string.ic_favorite_filled), text(main, R.id.favorite));
		String key = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
		for (String language : new String[] { "en", "de" }) {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getFilesDir(), language + "/favorites.txt")));
			TreeMap<?, ?> favorites = (TreeMap<?, ?>) in.readObject();
			in.close();
			assertEquals(Pack.header(language, 0), ((String[]) favorites.get(key))[0]);
			assertEquals("true", Toolkit.getDailyText(context, language, 0)[4]);
		}
	}

	@Test
	public void firstRunSchedulesAlarmsAndShowsManualOnce() throws Exception {
		Pack.make(context, "en", "English", 0);
		// Dialog and notification times are stored before the first run, which schedules both
		// alarms.
		prefs.edit().putString("settings_dialog_time", "07:30").putString("settings_notification_time", "08:15").commit();

		open("en", 0);

		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		// Two daily alarms are expected: the one that starts an activity opens DialogActivity, and
		// the other targets NotificationAlarmReciever.
		assertEquals(2, alarms.size());
		for (ScheduledAlarm alarm : alarms) {
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.getTriggerAtMs());
			boolean dialog = shadowOf(alarm.operation).isActivity();
			assertEquals(dialog ? DialogActivity.class.getName() : NotificationAlarmReciever.class.getName(),
					shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
			// Hour and minute print without leading zeros, so 07:30 is compared as 7:30 and 08:15
			// as 8:15.
			assertEquals(dialog ? "7:30" : "8:15", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		}
		AlertDialog manual = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) shadowOf(manual).getView();
		assertEquals(context.getResources().getStringArray(R.array.manual).length, list.getAdapter().getCount());

		// After the reset, a second open must show no dialog, since the manual appears on the
		// first run only.
		ShadowDialog.reset();
		open("en", 0);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
