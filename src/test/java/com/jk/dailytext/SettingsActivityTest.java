/*
 * Drives SettingsActivity under Robolectric and checks what its rows leave in the default
 * SharedPreferences, in scheduled alarms and in started intents. The static helpers find the
 * PreferenceFragment, tap a row by its preference key and confirm a dialog, and other test classes
 * of the package reuse click and ok. Every helper idles the main looper after acting, so posted
 * clicks and dialog callbacks have run before a test reads ShadowDialog.getLatestDialog or the
 * stored values.
 */
package com.jk.dailytext;

import static com.jk.dailytext.MainActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * The same default preference store the activity writes; the tests read it only after the
	 * dialogs are confirmed.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	/**
	 * The cast fails if anything other than a PreferenceFragment sits in android.R.id.content.
	 */
	static PreferenceFragment fragment(Activity settings) {
		return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Taps the preference's row in the settings list and returns the dialog it shows, if any. */
	static Dialog click(Activity settings, String key) {
		// The list is the fragment's own preference list, so the fragment's view must already
		// exist, which setup() in each test ensures.
		ListView list = (ListView) fragment(settings).getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compares adapter items by identity with the Preference for the key, so every row
			// holding that object is clicked; a key with no row clicks nothing.
			if (list.getAdapter().getItem(i) == fragment(settings).findPreference(key)) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		// ShadowDialog keeps the latest dialog of the whole test, so a row that shows no dialog,
		// such as a checkbox, returns whatever dialog was shown before.
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Throws ClassCastException for a dialog that is not an AlertDialog; idling afterwards lets
	 * the positive-button handler finish before values are read.
	 */
	static void ok(Dialog dialog) {
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void storesSettingsThatMainShowsAndLeavingReschedules() throws Exception {
		// Two language packs give the language list two entries to check.
		Pack.make(context, "en", "English", 0);
		Pack.make(context, "de", "Deutsch", 0);
		Toolkit.createRepeatingDialog(context, "00:00");
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();

		// The entries are sorted before comparing, so the test does not depend on the order in
		// which the activity lists the packs.
		CharSequence[] names = ((ListPreference) fragment(settings).findPreference("settings_main_language")).getEntries();
		Arrays.sort(names);
		assertArrayEquals(new String[] { "Deutsch", "English" }, names);
		// Pressing big_button and then confirming is what the assertion further down expects to
		// store 50.
		click(settings, "settings_main_text_size").findViewById(R.id.big_button).performClick();
		ok(ShadowDialog.getLatestDialog());
		Dialog colour = click(settings, "settings_main_text_color");
		((EditText) shadowOf((AlertDialog) colour).getView()).setText("#ff112233");
		ok(colour);
		// These rows toggle a stored boolean on click; the share value is read with the default
		// true, so only a stored false passes.
		click(settings, "settings_share_enabled");
		click(settings, "settings_dialog_enabled");
		assertEquals(50, prefs.getInt("settings_main_text_size", 0));
		assertFalse(prefs.getBoolean("settings_share_enabled", true));

		// Leaving through back and then destroying the activity must leave exactly one alarm,
		// aimed at NotificationAlarmReciever, and must start MainActivity with the intent used
		// below.
		settings.onBackPressed();
		controller.pause().stop().destroy();

		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(NotificationAlarmReciever.class.getName(), shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());
		Intent next = shadowOf(settings).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TextView passage = (TextView) main.findViewById(R.id.passage);
		// getTextSize returns pixels, so dividing by scaledDensity turns it back into sp; 50 sp
		// must come back as 50 within 0.01.
		assertEquals(50f, passage.getTextSize() / main.getResources().getDisplayMetrics().scaledDensity, 0.01f);
		assertEquals(0xff112233, passage.getCurrentTextColor());
		// Share was switched off above, so the main screen must hide its share button entirely.
		assertEquals(View.GONE, main.findViewById(R.id.share).getVisibility());
	}

	@Test
	public void feedbackLicenceAndManual() throws Exception {
		Pack.make(context, "en", "English", 0);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		click(settings, "settings_feedback");
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		// Feedback goes through a chooser that wraps an email-typed intent.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		// The licence dialog's view is a ScrollView whose first child is the TextView holding
		// R.string.license.
		ScrollView licence = (ScrollView) shadowOf((AlertDialog) click(settings, "settings_license")).getView();
		assertEquals(context.getString(R.string.license), ((TextView) licence.getChildAt(0)).getText().toString());

		// The manual dialog must show one list row per entry of R.array.manual.
		ListView manual = (ListView) shadowOf((AlertDialog) click(settings, "settings_manual")).getView();
		assertEquals(context.getResources().getStringArray(R.array.manual).length, manual.getAdapter().getCount());
	}

	@Test
	public void customFontCopiesOnlyTtfFiles() throws Exception {
		Pack.make(context, "en", "English", 0);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// A one-byte file with a .txt name, which must be refused as a font.
		File text = new File(context.getCacheDir(), "font.txt");
		Files.write(text.toPath(), "x".getBytes());
		File ttf = new File(context.getCacheDir(), "font.ttf");
		// The path is relative to the working directory, so this test must run from the module
		// folder that contains src/main/assets.
		Files.copy(new File("src/main/assets/fontawesome-webfont.ttf").toPath(), ttf.toPath());

		// The three rounds are a cancelled pick, a non-ttf file and a ttf file, in that order.
		// Because the ttf comes last, the first two rounds still read the default "serif"; with
		// ttf earlier, they would read "custom".
		for (File picked : new File[] { null, text, ttf }) {
			// Item 3 of the font dialog must start a chooser for ACTION_GET_CONTENT through
			// startActivityForResult.
			shadowOf((AlertDialog) click(settings, "settings_main_font")).clickOnItem(3);
			shadowOf(Looper.getMainLooper()).idle();
			Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
			shadowOf(settings).receiveResult(chooser, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
					picked == null ? null : new Intent().setData(Uri.fromFile(picked)));
			// Whatever the result, the font dialog must already be closed when the result arrives.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(picked == ttf ? "custom" : "serif", prefs.getString("settings_main_font", "serif"));
		}
		// The accepted font is copied into the files folder as custom.ttf with the same length as
		// the source.
		assertEquals(ttf.length(), new File(context.getFilesDir(), "custom.ttf").length());
	}

	@Test
	public void sizeStepsJumpBetweenZeroAndTenAndStopAtHundred() throws Exception {
		Pack.make(context, "en", "English", 0);
		// Main starts at the lower end 0 and the dialog size at the upper end 100, so each step
		// below hits one bound.
		prefs.edit().putInt("settings_main_text_size", 0).putInt("settings_dialog_text_size", 100).commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		Dialog dialog = click(settings, "settings_main_text_size");
		// From 0, one add must jump straight to 10.
		dialog.findViewById(R.id.add).performClick();
		ok(dialog);
		assertEquals(10, prefs.getInt("settings_main_text_size", -1));

		dialog = click(settings, "settings_main_text_size");
		// The sub button is only reached after show_advanced_buttons; from 10, one sub must go
		// back to 0.
		dialog.findViewById(R.id.show_advanced_buttons).performClick();
		dialog.findViewById(R.id.sub).performClick();
		ok(dialog);
		assertEquals(0, prefs.getInt("settings_main_text_size", -1));

		dialog = click(settings, "settings_dialog_text_size");
		// At 100, add must leave the value at 100.
		dialog.findViewById(R.id.add).performClick();
		ok(dialog);
		assertEquals(100, prefs.getInt("settings_dialog_text_size", -1));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void sizeSampleKeepsItsSpAndCancelDropsTheChoice() throws Exception {
		Pack.make(context, "en", "English", 0);
		prefs.edit().putInt("settings_main_text_size", 30).commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		Dialog dialog = click(settings, "settings_main_text_size");
		// big_button, followed by a tap on number_display and OK, must still store the starting
		// value of 30.
		dialog.findViewById(R.id.big_button).performClick();
		dialog.findViewById(R.id.number_display).performClick();
		ok(dialog);
		assertEquals(30, prefs.getInt("settings_main_text_size", -1));

		// The big_button choice is dismissed with the negative button, and a plain reopen-and-OK
		// must still store 30, so the dropped choice does not carry over.
		click(settings, "settings_main_text_size").findViewById(R.id.big_button).performClick();
		FavoriteActivityTest.answer(AlertDialog.BUTTON_NEGATIVE);
		ok(click(settings, "settings_main_text_size"));
		assertEquals(30, prefs.getInt("settings_main_text_size", -1));
	}
}
