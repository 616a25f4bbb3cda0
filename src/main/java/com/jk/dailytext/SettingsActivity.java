/*
 * Runs the settings screen. onCreate first builds the static preference listeners: the feedback
 * email, the license dialog, the manual, the translate screen and the custom font picker. On
 * Honeycomb and later it then shows SettingsFragment; on older releases it loads the preference
 * XML itself and attaches those listeners. Picking the "custom" font opens a file chooser, and
 * onActivityResult copies the chosen local .ttf into the app's files directory as custom.ttf.
 * onPause then reschedules reminders or refreshes the home-screen widgets, depending on the API
 * level.
 */
package com.jk.dailytext;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ipaulpro.afilechooser.utils.FileUtils;
import com.jk.dailytext.widget.WidgetProvider;
import com.jk.dailytext.widget.WidgetProviderWithoutCollections;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

@SuppressLint("NewApi")
public class SettingsActivity extends PreferenceActivity {
	/**
	 * Progress dialog that stays open while the file chooser is showing; onActivityResult closes
	 * it.
	 */
	private AlertDialog dialog = null;
	/**
	 * The font ListPreference that asked for "custom", kept so that onActivityResult can set its
	 * value after the copy succeeds.
	 */
	private ListPreference fonts = null;

	/**
	 * These static listeners are reassigned on every onCreate before the fragment transaction is
	 * committed, so each one refers to the newest SettingsActivity instance.
	 */
	public static OnPreferenceClickListener feedbackOnPreferenceClickListener;
	public static OnPreferenceClickListener licenseOnPreferenceClickListener;
	public static OnPreferenceClickListener manualOnPreferenceClickListener;
	public static OnPreferenceClickListener translateOnPreferenceClickListener;
	public static OnPreferenceChangeListener customFont;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		feedbackOnPreferenceClickListener = new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// The body starts with two blank lines for the user's message, followed by the SDK
				// level and the device manufacturer and product to help diagnose problems.
				Intent email = new Intent(Intent.ACTION_SEND)
						.setType("message/rfc822")
						.putExtra(Intent.EXTRA_EMAIL,
								new String[] {
								"feedback@mail.example" })
						.putExtra(Intent.EXTRA_SUBJECT, "Feedback")
						.putExtra(
								Intent.EXTRA_TEXT,
								"\n\nSome useful information:\n"
										+ "SDK Version: \t"
										+ android.os.Build.VERSION.SDK_INT
										+ "\n" + "Device: \t" + "\t\t\t"
										+ android.os.Build.MANUFACTURER + " "
										+ android.os.Build.PRODUCT);
				startActivity(Intent.createChooser(email,
						getString(R.string.title_send_feedback)));
				return true;
			}
		};

		licenseOnPreferenceClickListener = new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// create licence dialog
				ScrollView scrollView = new ScrollView(SettingsActivity.this);
				TextView textView = new TextView(SettingsActivity.this);
				textView.setText(R.string.license);
				textView.setBackgroundResource(R.color.lightgray);
				textView.setTextColor(Color.BLACK);
				scrollView.addView(textView);

				AlertDialog.Builder alert = new AlertDialog.Builder(
						SettingsActivity.this);
				alert.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});
				alert.setView(scrollView);
				alert.show();
				return true;
			}
		};

		manualOnPreferenceClickListener = new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showManual(SettingsActivity.this);
				return true;
			}
		};

		translateOnPreferenceClickListener = new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getApplicationContext(),
						TranslateActivity.class);
				startActivity(intent);
				return true;
			}
		};

		customFont = new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Only the "custom" entry needs special handling; every other font value is
				// accepted as is by returning true.
				if (newValue.equals("custom")) {
					fonts = (ListPreference) preference;
					AlertDialog.Builder alert = new AlertDialog.Builder(
							SettingsActivity.this);
					// The progress dialog stays up while the chooser is open. onActivityResult
					// dismisses it, whether a file was picked or not.
					alert.setView(new ProgressBar(SettingsActivity.this));
					dialog = alert.create();
					dialog.show();
					// open file chooser; the value is only set once a font was copied
					Intent target = FileUtils.createGetContentIntent();
					Intent intent = Intent.createChooser(target, getResources()
							.getString(R.string.choose_ttf_file));
					// onActivityResult does not check request code 1000, so any result that
					// reaches this activity goes down the copy path.
					startActivityForResult(intent, 1000);
					// Returning false rejects the change, so the preference keeps its old value
					// unless a copy later sets "custom" directly.
					return false;
				}
				return true;
			}
		};

		// API 11 and later use the fragment; older releases fall back to the deprecated preference
		// methods of PreferenceActivity.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			getFragmentManager()
					.beginTransaction()
					.replace(android.R.id.content, new SettingsFragment())
					.commit();
		} else {
			addPreferencesFromResource(R.xml.preferences);
			PreferenceCategory catNotification = (PreferenceCategory) findPreference("settings_notification");
			// On these older releases the expanded-notification and widget button-size options are
			// taken out of their categories.
			catNotification
					.removePreference(findPreference("settings_expanded_notification_enabled"));
			PreferenceCategory catWidget = (PreferenceCategory) findPreference("settings_widget");
			catWidget.removePreference(findPreference("settings_widget_button_size"));
			final ListPreference listPreference = (ListPreference) findPreference("settings_main_language");
			setLanguageData(this, listPreference);
			// The language list is rebuilt on each click, so languages downloaded since onCreate
			// also show up.
			listPreference
					.setOnPreferenceClickListener(new OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							// update language list
							setLanguageData(getApplicationContext(),
									listPreference);
							// Returning false leaves the click unhandled, so the ListPreference
							// still opens its choice dialog.
							return false;
						}
					});

			findPreference("settings_feedback").setOnPreferenceClickListener(
					feedbackOnPreferenceClickListener);
			findPreference("settings_license").setOnPreferenceClickListener(
					licenseOnPreferenceClickListener);
			findPreference("settings_manual").setOnPreferenceClickListener(
					manualOnPreferenceClickListener);
			findPreference("settings_translate").setOnPreferenceClickListener(
					translateOnPreferenceClickListener);

			findPreference("settings_main_font").setOnPreferenceChangeListener(
					customFont);
		}
	}

	@Override
	protected void onActivityResult(final int reqCode, final int resCode,
			final Intent data) {
		// A cancelled or failed pick skips the copy, but the progress dialog is still dismissed
		// below.
		if (resCode == RESULT_OK) {
			final Uri uri = data.getData();
			final String path = FileUtils.getPath(this, uri);
			Log.i("path",
					path + "  >" + (path != null && new File(path).exists()) + "");

			// The file must resolve to a local path ending in ".ttf"; otherwise nothing is copied
			// and the font setting stays unchanged.
			if (path != null && FileUtils.isLocal(path) && path.endsWith(".ttf")) {
				// copy
				try {
					FileInputStream freader = new FileInputStream(path);
					FileOutputStream fwriter = new FileOutputStream(getFilesDir()
							.getAbsolutePath() + "/custom.ttf");
					FileChannel source = freader.getChannel();
					FileChannel destination = fwriter.getChannel();
					// transferTo copies the whole file in one call; FileOutputStream truncates any
					// earlier custom.ttf before writing.
					source.transferTo(0, source.size(), destination);
					freader.close();
					fwriter.close();
					// update list view
					fonts.setValue("custom");
				} catch (Exception e) {
					// If the copy fails, the error is reported through Debugger and the setting is
					// not changed to "custom".
					Debugger.error(e);
				}
			}
		}
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	public void onBackPressed() {
		// Start Main Activity again
		Intent intent = new Intent(this, MainActivity.class);
		// Back does not return to the previous screen; it finishes this activity and opens
		// MainActivity fresh.
		finish();
		startActivity(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Below API 11 this block reads the saved settings and schedules or cancels the dialog and
		// notification reminders. Both reminders are on by default and default to "00:00". It then
		// broadcasts to the collection-less widget provider.
		if (android.os.Build.VERSION.SDK_INT < 11) {
			SharedPreferences sharedPreferences = getPreferenceManager()
					.getSharedPreferences();
			// Create reminders if wanted
			if (sharedPreferences.getBoolean("settings_dialog_enabled", true))
				Toolkit.createRepeatingDialog(
						getApplicationContext(),
						sharedPreferences.getString("settings_dialog_time",
								"00:00"));
			else
				Toolkit.cancelDialog(getApplicationContext());
			if (sharedPreferences
					.getBoolean("settings_notification_enabled", true))
				Toolkit.createRepeatingNotification(
						getApplicationContext(),
						sharedPreferences.getString(
								"settings_notification_time", "00:00"));
			else
				Toolkit.cancelNotification(getApplicationContext());

			// Update Widget
			Intent intent = new Intent(this,
					WidgetProviderWithoutCollections.class);
			sendBroadcast(intent);
		} else {
			// Sends APPWIDGET_UPDATE with the ids of every WidgetProvider instance, then marks
			// listViewWidget data as changed so each widget's list is rebuilt.
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(SettingsActivity.this);
			Intent updateWidget = new Intent(SettingsActivity.this,
					WidgetProvider.class);
			updateWidget
					.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			ComponentName cn = new ComponentName(SettingsActivity.this,
					WidgetProvider.class);
			updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
					appWidgetManager.getAppWidgetIds(cn));
			sendBroadcast(updateWidget);
			appWidgetManager.notifyAppWidgetViewDataChanged(
					appWidgetManager.getAppWidgetIds(cn), R.id.listViewWidget);
		}
	}

	/**
	 * Each row from Toolkit.getLanguages holds the value at index 0 and the label at index 1. For
	 * example, {"e","English"},{"x",null} gives entries ["English","please download language
	 * again"] and values ["e","x"], and the first value becomes the default.
	 */
	public static void setLanguageData(final Context context,
			ListPreference listPreference) {
		// update language list
		String[][] langs = Toolkit.getLanguages(context);
		String[] entries = new String[langs.length];
		String[] entryValues = new String[langs.length];
		for (int i = 0; i < langs.length; i++) {
			entries[i] = langs[i][1];
			if (entries[i] == null) {
				// A null label is shown as a prompt to download the language again, so the row
				// stays visible in the list.
				entries[i] = "please download language again";
			}
			entryValues[i] = langs[i][0];
			if (entryValues[i] == null) {
				// A null value is replaced with an empty string so that setEntryValues never
				// receives a null entry.
				entryValues[i] = "";
			}
		}
		listPreference.setEntries(entries);
		listPreference.setDefaultValue(entryValues[0]);
		listPreference.setEntryValues(entryValues);
	}

	/**
	 * Shows the manual as a list in a dialog. Each string in R.array.manual uses its first
	 * character as an icon, drawn on a button with the bundled icon font asset, and the rest as
	 * the explanation; "Xabc" shows "X" on the button and "abc" beside it.
	 */
	public static void showManual(Context context) {
		final Typeface font = Typeface.createFromAsset(context.getAssets(),
				"fontawesome-webfont.ttf");
		ListView listView = new ListView(context);
		listView.setBackgroundResource(R.color.lightgray);
		listView.setAdapter(new ArrayAdapter<String>(context,
				R.layout.manual_list_row, context.getResources()
						.getStringArray(R.array.manual)) {
			@SuppressLint("InflateParams")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when one is passed in and inflates manual_list_row only
				// when it is null.
				View view = convertView;
				if (view == null) {
					LayoutInflater inflater = LayoutInflater.from(parent
							.getContext());
					view = inflater.inflate(R.layout.manual_list_row, parent,
							false);
				}
				// first character is the icon glyph, the rest the explanation
				Button icon = (Button) view.findViewById(R.id.manual_icon);
				icon.setTypeface(font);
				icon.setText(getItem(position).substring(0, 1));

				TextView explanation = (TextView) view
						.findViewById(R.id.manual_explanation);
				explanation.setText(getItem(position).substring(1));
				return view;
			}
		});
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		alert.setView(listView);
		alert.show();
	}
}
