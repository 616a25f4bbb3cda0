/*
 * Tests TranslateActivity through its dialogs and its container of TextView rows. The
 * new-translation dialog's view is a LinearLayout whose child 1 is a RadioGroup of source
 * languages and whose child 3 is the name field. Translations are saved as files under
 * files/translations; the tests create, edit, reload, open, send and close them. They also check
 * that the app still starts from its language packs afterwards.
 */
package com.jk.dailytext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TranslateActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static LinearLayout dialogView() {
		// Reads only the latest dialog, so this must run right after the action that opened it.
		return (LinearLayout) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
	}

	/** Answers the new-translation dialog: source language (0 English, 1 German) and name. */
	private static void newTranslation(int source, String name) {
		((RadioGroup) dialogView().getChildAt(1)).getChildAt(source).performClick();
		((EditText) dialogView().getChildAt(3)).setText(name);
		// Confirming through the shared helper also idles the main looper, so the new translation
		// is applied before rows are read.
		SettingsActivityTest.ok(ShadowDialog.getLatestDialog());
	}

	private static String row(TranslateActivity translate, int view) {
		// Rows come in pairs per string: an even index shows the source text and the next one
		// shows the translation, as with "Tagestext" and "Texte du jour".
		return ((TextView) ((LinearLayout) translate.findViewById(R.id.container)).getChildAt(view)).getText().toString();
	}

	@Test
	public void createsEditsKeepsOpensSendsAndCloses() throws Exception {
		Pack.make(context, "en", "English", 0);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Tapping the translate row must start TranslateActivity; its intent is reused below to
		// build a second instance.
		SettingsActivityTest.click(settings, "settings_translate");
		Intent intent = shadowOf(settings).getNextStartedActivity();
		TranslateActivity translate = Robolectric.buildActivity(TranslateActivity.class, intent).setup().get();

		// Source 1 is German, so the first source row must read "Tagestext".
		newTranslation(1, "fr");
		assertEquals("Tagestext", row(translate, 0));
		((LinearLayout) translate.findViewById(R.id.container)).getChildAt(1).performClick();
		((EditText) dialogView().getChildAt(1)).setText("Texte du jour");
		SettingsActivityTest.ok(ShadowDialog.getLatestDialog());
		assertEquals("Texte du jour", row(translate, 1));

		// A fresh instance built from the same intent must show the saved edit again.
		translate = Robolectric.buildActivity(TranslateActivity.class, intent).setup().get();
		assertEquals("Texte du jour", row(translate, 1));
		// 148 children is 74 strings times two rows each.
		assertEquals(2 * 74, ((LinearLayout) translate.findViewById(R.id.container)).getChildCount());

		translate.findViewById(R.id.add).performClick();
		// An empty name must create no file, so only the fr translation stays in the folder.
		newTranslation(0, "");
		assertEquals(1, new File(context.getFilesDir(), "translations").list().length);
		translate.findViewById(R.id.add).performClick();
		newTranslation(0, "es");
		assertEquals("Daily Text", row(translate, 0));
		// A new translation starts with empty translated rows.
		assertEquals("", row(translate, 1));

		translate.findViewById(R.id.open).performClick();
		String[] saved = new File(context.getFilesDir(), "translations").list();
		// File.list order is not fixed, so the item index is looked up by the file name fr.ser.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(Arrays.asList(saved).indexOf("fr.ser"));
		assertEquals("Texte du jour", row(translate, 1));

		translate.findViewById(R.id.send).performClick();
		Intent mail = shadowOf(translate).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		// The mail body is XML string resources and must start with the translated app_name line.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("<string name=\"app_name\">Texte du jour</string>\n"));

		translate.findViewById(R.id.close).performClick();
		assertTrue(translate.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The translation must not add a language: only the en pack is listed, and main shows its
		// header.
		assertEquals(1, Toolkit.getLanguages(context).length);
		assertEquals(Pack.header("en", 0), MainActivityTest.text(main, R.id.header));

		// Without the en pack folder, main must send the user to DownloadActivity.
		Toolkit.deleteDirectory(new File(context.getFilesDir(), "en"));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(DownloadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startsWithoutListAndKeepsOtherTranslationsWhenOneCantBeSaved() throws Exception {
		File folder = new File(context.getFilesDir(), "translations");
		// A plain file named translations blocks creating the folder, so saving must fail with a
		// toast while the screen keeps the English source.
		folder.createNewFile();
		TranslateActivity translate = Robolectric.buildActivity(TranslateActivity.class).setup().get();
		newTranslation(0, "fr");
		assertEquals(context.getString(R.string.m_error_saving_translation), ShadowToast.getTextOfLatestToast());
		assertEquals("Daily Text", row(translate, 0));

		folder.delete();
		folder.mkdir();
		translate = Robolectric.buildActivity(TranslateActivity.class).setup().get();
		newTranslation(1, "fr");
		translate.findViewById(R.id.add).performClick();
		// A name with a slash cannot be saved as a file in the folder; the screen still switches
		// to the English source.
		newTranslation(0, "pt/BR");
		assertEquals("Daily Text", row(translate, 0));
		translate.findViewById(R.id.send).performClick();
		// With the failed translation open, sending must start no activity.
		assertNull(shadowOf(translate).getNextStartedActivity());
		translate.findViewById(R.id.close).performClick();

		translate = Robolectric.buildActivity(TranslateActivity.class).setup().get();
		// A fresh instance opening with the German source shows that the saved fr translation
		// survived the failed save.
		assertEquals("Tagestext", row(translate, 0));
	}
}
