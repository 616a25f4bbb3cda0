/*
 * Lets the user build a translation of the app's string resources and keep it on the device. A new
 * translation copies every string of the English or German raw resource into a table of rows
 * holding name, source text and translation, and updateUI shows each row as a source view over a
 * white, clickable translation view. Editing a row stores the text in the table and saves it. Each
 * translation is a serialized String[][] in the translations folder of the app's files directory,
 * named after the target language. The listing in languages, together with the index
 * current_language, decides where save() writes and what send() mails.
 */
package com.jk.dailytext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslateActivity extends Activity {

	/**
	 * Index into languages of the translation being edited; save() and send() do nothing when it
	 * is at or past the end of the list.
	 */
	private int current_language = 0;
	/**
	 * Translation names as listed by getLanguages(), or null when listing failed; an index is only
	 * valid against the listing it was taken from.
	 */
	private String[] languages;
	/**
	 * One row per string resource: [0] its name, [1] the source text, [2] the translation; null
	 * until a template or saved file is loaded.
	 */
	private String[][] strings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_translate);

		Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A stored size below 10, such as 0, is raised to 10 for these buttons.
		int textSize = prefs.getInt("settings_main_button_size", 25);
		if (textSize < 10) {
			textSize = 10;
		}
		Button close = (Button) findViewById(R.id.close);
		Button send = (Button) findViewById(R.id.send);
		Button open = (Button) findViewById(R.id.open);
		Button add = (Button) findViewById(R.id.add);

		close.setTypeface(font);
		send.setTypeface(font);
		open.setTypeface(font);
		add.setTypeface(font);

		close.setTextSize(textSize);
		send.setTextSize(textSize);
		open.setTextSize(textSize);
		add.setTextSize(textSize);

		close.setText(R.string.ic_close);
		send.setText(R.string.ic_send);
		open.setText(R.string.ic_open);
		add.setText("+");

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
				finish();
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNewDialog();
			}
		});
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOpenDialog();
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});

		// The first listed file matches the initial current_language of 0.
		languages = getLanguages();
		strings = null;

		// Null means the translations directory could not be listed, and an empty list has no file,
		// so there is nothing to load.
		if (languages == null || languages.length == 0) {
			showNewDialog();
		} else {
			// load() builds the UI itself or falls back to the new-translation dialog
			load(languages[0]);
		}
	}

	/**
	 * Reads the English (strings) or German (stringsde) raw resource line by line and returns its
	 * string entries as rows of name, text and empty translation. Lines not ending in '>' are
	 * buffered with newlines and joined to the next line that does, so multi-line texts stay
	 * together. From each joined line the last name attribute is taken and the text between '>'
	 * and '<' appended; for example <string name="ok">OK</string> gives "ok~~~OK~~~null", split
	 * into ok, OK and null, whose last cell is then blanked. A read error keeps the rows gathered
	 * so far.
	 */
	private String[][] getStringArray(boolean english) {
		ArrayList<String> strings = new ArrayList<String>();

		int id;
		if (english) {
			id = R.raw.strings;
		} else {
			id = R.raw.stringsde;
		}

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(id)));
			StringBuffer sb = new StringBuffer();
			String s;
			while ((s = reader.readLine()) != null) {
				if (s.endsWith(">")) {
					if (sb.length() > 0) {
						s = sb.toString() + s;
						sb.delete(0, sb.length());
					}
					String string = null;

					Matcher matcher = Pattern.compile("name=\"(.*?)\"").matcher(s);
					while (matcher.find()) {
						string = matcher.group(1);
					}
					// (?s) lets the text span the newlines added while buffering.
					matcher = Pattern.compile("(?s)>(.*?)<").matcher(s);
					while (matcher.find()) {
						string += "~~~" + matcher.group(1) + "~~~null";
						strings.add(string);
					}
				} else {
					sb.append(s).append("\n");
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each entry splits on ~~~ into three cells, and the null placeholder in the last becomes
		// an empty translation.
		String[][] temp = new String[strings.size()][3];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = strings.get(i).split("~~~");
			temp[i][2] = "";
		}
		return temp;
	}

	/**
	 * Rebuilds the list from strings and drops the views of any earlier table, so it must run
	 * after strings is replaced. The source is shown with &#...; entities removed, a literal
	 * backslash-n turned into a line break and backslash-apostrophe into an apostrophe, while the
	 * edit dialog shows the raw text.
	 */
	private void updateUI() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final int textSize = prefs.getInt("settings_main_text_size", 12);
		LinearLayout container = (LinearLayout) findViewById(R.id.container);
		container.removeAllViews();
		for (int i = 0; i < strings.length; i++) {
			Log.d("name", strings[i][0]);
			Log.i("string", strings[i][1] + strings[i][2]);
			final TextView textView = new TextView(this);
			textView.setTextSize(textSize);
			textView.setText(strings[i][1].replaceAll("&#.*?;", "").replaceAll("\\\\n", "\\\n").replaceAll("\\\\'", "'"));
			textView.setPadding(8, 2, 2, 8);

			container.addView(textView);
			final TextView translation = new TextView(TranslateActivity.this);
			translation.setTextSize(textSize);
			translation.setBackgroundResource(R.color.white);
			translation.setText(strings[i][2]);
			translation.setPadding(8, 2, 2, 8);
			container.addView(translation);

			// The listener needs a final copy of the loop index to find its row when clicked.
			final int j = i;
			View.OnClickListener ocl = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(TranslateActivity.this);
					alert.setTitle(R.string.title_preference_translate);
					LinearLayout layout = new LinearLayout(TranslateActivity.this);
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.setBackgroundColor(Color.LTGRAY);
					TextView originalText = new TextView(TranslateActivity.this);
					originalText.setText(strings[j][1]);
					originalText.setTextSize(textSize);

					layout.addView(originalText);
					final EditText editText = new EditText(TranslateActivity.this);
					// The editor starts from the shown translation, so reopening a row continues
					// earlier work.
					editText.setText(translation.getText());

					layout.addView(editText);
					alert.setView(layout);

					alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// OK keeps the edited text in the row, saves it, shows it in the
							// translation view and marks both views dark green.
							strings[j][2] = editText.getText().toString();
							save();
							translation.setText(strings[j][2]);
							translation.setTextColor(Color.rgb(0, 100, 0));
							textView.setTextColor(Color.rgb(0, 100, 0));
						}
					});

					alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Canceled.
							dialog.dismiss();
						}
					});

					alert.show();
				}
			};
			// Both views of a row open the same editor.
			translation.setOnClickListener(ocl);
			textView.setOnClickListener(ocl);
		}
	}

	/**
	 * Saves the current translation, then asks for a source language and a target name. OK with a
	 * name fills strings from that source's template, saves it under the name and shows it. OK
	 * with an empty name only closes the dialog.
	 */
	private void showNewDialog() {
		save();
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.title_preference_translate);
		LinearLayout layout = new LinearLayout(TranslateActivity.this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.LTGRAY);

		TextView textView = new TextView(TranslateActivity.this);
		textView.setText(R.string.choose_source_language);
		layout.addView(textView);
		RadioGroup radioGroup = new RadioGroup(TranslateActivity.this);
		radioGroup.setOrientation(LinearLayout.VERTICAL);
		final RadioButton english = new RadioButton(TranslateActivity.this);
		english.setText("English");
		radioGroup.addView(english);
		final RadioButton german = new RadioButton(TranslateActivity.this);
		german.setText("Deutsch");
		radioGroup.addView(german);
		layout.addView(radioGroup);
		// Clicking English checks it in the group, so a source is chosen from the start.
		english.performClick();

		textView = new TextView(TranslateActivity.this);
		textView.setText(R.string.set_target_language);
		layout.addView(textView);
		final EditText editText = new EditText(TranslateActivity.this);
		layout.addView(editText);
		alert.setView(layout);

		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String language = editText.getText().toString();
				if (language.length() > 0) {
					strings = getStringArray(english.isChecked());
					save(language);
					languages = getLanguages();
					// Re-lists the files and points current_language at the new name, so later
					// save() calls write to its file. After a failed save the name is not listed:
					// current_language then points past the list, or there is no list at all, and
					// save() and send() leave the other translations alone.
					current_language = languages == null ? 0 : languages.length;
					for (int i = 0; languages != null && i < languages.length; i++) {
						if (languages[i].equals(language)) {
							current_language = i;
						}
					}
					updateUI();
				} else {
					dialog.dismiss();
				}
			}
		});

		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		alert.show();
	}

	/**
	 * Lists the saved translations; the one chosen is loaded after the current one is saved.
	 */
	private void showOpenDialog() {
		save();
		// The list is read again right before it is shown, so the tapped index matches languages.
		languages = getLanguages();
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.title_preference_translate);
		alert.setItems(languages, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// current_language is set before load(), so later saves go to the chosen file.
				current_language = which;
				load(languages[which]);
			}
		});
		alert.show();
	}

	/**
	 * Hands the current translation, as string resource lines, to a mail intent like the feedback
	 * one.
	 */
	private void send() {
		// Nothing is sent without a loaded table and a listed current translation.
		if (strings == null || languages == null || current_language >= languages.length) {
			return;
		}
		save();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < strings.length; i++) {
			// Each row becomes a string element named after the row; an untranslated row gives an
			// empty element.
			sb.append("<string name=\"").append(strings[i][0]).append("\">").append(strings[i][2]).append("</string>\n");
		}
		Intent email = new Intent(Intent.ACTION_SEND).setType("message/rfc822")
				.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" })
				.putExtra(Intent.EXTRA_SUBJECT, "Translation " + languages[current_language])
				.putExtra(Intent.EXTRA_TEXT, sb.toString());
		startActivity(Intent.createChooser(email, getString(R.string.title_send_feedback)));
	}

	private void save() {
		if (languages != null && current_language < languages.length) {
			save(languages[current_language]);
		}
	}

	/**
	 * Hands the table to Downloader.saveFile with folder /translations and file name language +
	 * ".ser"; any exception becomes a toast instead of reaching the caller.
	 */
	private void save(String language) {
		try {
			Downloader.saveFile("/translations", language + ".ser", strings, this);
		} catch (Exception e) {
			Toast.makeText(this, R.string.m_error_saving_translation, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reads the serialized table from translations/<language>.ser in the files directory and shows
	 * it; any failure, a missing file or a wrong type included, opens the new-translation dialog
	 * instead.
	 */
	private void load(String language) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(getFilesDir().getAbsoluteFile() + "/translations/" + language + ".ser"));
			strings = (String[][]) ois.readObject();
			ois.close();
			updateUI();
		} catch (Exception e) {
			showNewDialog();
		}
	}

	/**
	 * Strips a trailing .ser from each file name, so french.ser gives french. listFiles returns
	 * null when the folder does not exist, and the resulting exception makes the result null
	 * rather than an empty array.
	 */
	private String[] getLanguages() {
		String[] result;
		try {
			File[] files = new File(getFilesDir().getAbsoluteFile() + "/translations").listFiles();
			result = new String[files.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = files[i].getName().replaceAll("\\.ser$", "");
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
}
