/*
 * Shows one day's text in the chosen language, with buttons to move between days, switch language,
 * open a web link, share, manage favorites, open settings and start the downloader. Which language
 * and day are shown lives in Toolkit's static fields languages, currentLanguage and daysFromToday;
 * onCreate sets them from the launching intent, and updateViews and the click handlers read them.
 * When no language pack is found, the downloader is started instead and no views are set up.
 * Otherwise onCreate applies colors and sizes from preferences, wires the buttons, then calls
 * updateViews to fill in the text and enable or disable buttons.
 */
package com.jk.dailytext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {

	/**
	 * Color of the icon glyphs and header, read once in onCreate.
	 */
	private int buttonColor;
	/**
	 * textSize is the size of the icon buttons, never below 10 once onCreate has read it.
	 */
	private float textSize, x1, x2;
	private Typeface font;

	/**
	 * These TextViews act as icon buttons, and their tag holds a Boolean that handlers such as the
	 * web button's read as an on/off flag.
	 */
	private TextView day_back, day_forward, language_change, web, favorite, today, header, content, comment;

	private static final float MIN_DISTANCE = 100;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.getIntent().setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		Toolkit.languages = Toolkit.getLanguages(this); // gets all available
														// language packs

		if ((Toolkit.languages == null) || (Toolkit.languages.length <= 0)) {
			Toast.makeText(this, R.string.m_no_language, Toast.LENGTH_LONG).show();

			Intent downloader = new Intent(this, DownloadActivity.class);
			downloader.putExtra("close", true);

			this.startActivity(downloader);
		} else {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			// On the first run only, this schedules the daily dialog and notification at their
			// preferred times (default "00:00"), clears the flag with a synchronous commit and
			// opens the manual.
			if (sharedPreferences.getBoolean("is_first_time", true)) {

				String dailyDialogTime = sharedPreferences.getString("settings_dialog_time", "00:00");
				Toolkit.createRepeatingDialog(this, dailyDialogTime);

				String dailyNotificationTime = sharedPreferences.getString("settings_notification_time", "00:00");
				Toolkit.createRepeatingNotification(this, dailyNotificationTime);

				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("is_first_time", false);
				editor.commit();

				SettingsActivity.showManual(this);
			}

			// An intent extra takes priority over the stored default, so a relaunching intent can
			// keep the language and day; a day offset of 0 means today.
			Toolkit.currentLanguage = this.getIntent().getIntExtra("currentLanguage",
					Toolkit.getCurrentLanguage(this)); // current language
			Toolkit.daysFromToday = this.getIntent().getIntExtra("daysFromToday", 0); // current
																						// day
			this.font = Typeface.createFromAsset(this.getAssets(), "fontawesome-webfont.ttf");

			this.buttonColor = sharedPreferences.getInt("settings_main_button_color", Color.WHITE);
			this.textSize = sharedPreferences.getInt("settings_main_button_size", 35);
			// For example, a stored size of 6 is raised to 10, and the default is 35.
			if (this.textSize < 10) {
				this.textSize = 10;
			}
			// The layout is inflated only on this branch, so the no-pack path above never touches
			// these views.
			this.setContentView(R.layout.activity_dialog);

			this.findViewById(R.id.container).setBackgroundColor(
					sharedPreferences.getInt("settings_main_menu_color", 0xff4caf50));

			this.configureMainTextViews();

			this.day_back = (TextView) this.findViewById(R.id.day_back);
			this.day_forward = (TextView) this.findViewById(R.id.day_forward);
			this.language_change = (TextView) this.findViewById(R.id.language_change);

			// Preferences can hide the language, web and favorite buttons, which are shown by
			// default.
			if (sharedPreferences.getBoolean("settings_language_enabled", true) == false) {
				this.language_change.setVisibility(View.GONE);
			}

			this.web = (TextView) this.findViewById(R.id.web);
			if (sharedPreferences.getBoolean("settings_web_enabled", true) == false) {
				this.web.setVisibility(View.GONE);
			}

			this.today = (TextView) this.findViewById(R.id.today);
			this.favorite = (TextView) this.findViewById(R.id.favorite);
			if (sharedPreferences.getBoolean("settings_favorites_enabled", true) == false) {
				this.favorite.setVisibility(View.GONE);
			}

			this.header = (TextView) this.findViewById(R.id.header);
			this.content = (TextView) this.findViewById(R.id.passage);
			this.comment = (TextView) this.findViewById(R.id.comment);

			this.header.setTextColor(this.buttonColor);

			this.findViewById(R.id.content).setBackgroundColor(
					sharedPreferences.getInt("settings_main_background_color", 0xffe8e8e8));
			this.content.setTextColor(sharedPreferences.getInt("settings_main_text_color", 0xFF000000));
			this.comment.setTextColor(sharedPreferences.getInt("settings_main_text_color", 0xFF000000));
			// Passage and comment share one text color, size and link color from preferences.
			this.content.setTextSize(sharedPreferences.getInt("settings_main_text_size", 12));
			this.comment.setTextSize(sharedPreferences.getInt("settings_main_text_size", 12));

			this.content.setLinkTextColor(sharedPreferences.getInt("settings_main_link_color", 0xFF0000FF));
			this.comment.setLinkTextColor(sharedPreferences.getInt("settings_main_link_color", 0xFF0000FF));

			Typeface typeface = Toolkit.getTypeface(this);
			this.comment.setTypeface(typeface);
			// The passage is drawn in italics of the chosen typeface, the comment in its normal
			// style.
			this.content.setTypeface(typeface, Typeface.ITALIC);

			Toolkit.configureSharedButtons(false, this, this.day_back, this.day_forward, this.language_change,
					this.web, this.favorite, this.today, this.header, this.content, this.comment, this.textSize,
					this.font, this.buttonColor);

			// updateViews runs last because it needs every view found above.
			this.updateViews();
		}

	}

	private void configureMainTextViews() {

		// Pins the footer to the bottom and clears its BELOW rule (a value of 0 removes a rule),
		// then places the scroll view above the footer, so the text scrolls between header and
		// footer without being covered.
		RelativeLayout footer = (RelativeLayout) this.findViewById(R.id.footer);
		RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) footer.getLayoutParams();
		lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lps.addRule(RelativeLayout.BELOW, 0);

		ScrollView contentContainer = (ScrollView) this.findViewById(R.id.content);
		RelativeLayout.LayoutParams lpsContent = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
		lpsContent.addRule(RelativeLayout.ABOVE, R.id.footer);

		final TextView settings = (TextView) this.findViewById(R.id.settings);
		final TextView download = (TextView) this.findViewById(R.id.start_downloader);
		TextView share = (TextView) this.findViewById(R.id.share);

		// Share is hidden when disabled; otherwise, when favorites are hidden, share is aligned to
		// the parent's right edge.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("settings_share_enabled", true) == false) {
			share.setVisibility(View.GONE);
		} else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("settings_favorites_enabled", true) == false) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) share.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			share.setLayoutParams(lp);
		}

		// Tags start as true so these buttons count as enabled.
		settings.setTag(true);
		download.setTag(true);
		share.setTag(true);

		settings.setTextSize(this.textSize);
		// Download and share use a fixed size of 25, while settings uses the size from
		// preferences.
		download.setTextSize(25);
		share.setTextSize(25);

		settings.setTypeface(this.font);
		download.setTypeface(this.font);
		share.setTypeface(this.font);

		settings.setText(R.string.ic_settings);
		download.setText(R.string.ic_download);
		share.setText(R.string.ic_share);

		settings.setTextColor(this.buttonColor);
		download.setTextColor(this.buttonColor);
		share.setTextColor(this.buttonColor);

		download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A spinner dialog is shown just before this activity finishes and the downloader
				// starts.
				Builder alert = new AlertDialog.Builder(MainActivity.this);
				// progress bar
				ProgressBar progressBar = new ProgressBar(MainActivity.this);
				alert.setView(progressBar);
				AlertDialog dialog = alert.create();
				dialog.show();

				Intent downloader = new Intent(MainActivity.this.getApplicationContext(), DownloadActivity.class);
				MainActivity.this.finish();
				MainActivity.this.startActivity(downloader);
			}
		});

		settings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent settings = new Intent(MainActivity.this, SettingsActivity.class);
				MainActivity.this.finish();
				MainActivity.this.startActivity(settings);
			}
		});

		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the plain version of the day being shown in the current language: title
				// and passage on separate lines, a blank line, the comment, then a fixed footer.
				String[] dailyText = Toolkit.getDailyText(MainActivity.this.getApplicationContext(),
						Toolkit.languages[Toolkit.currentLanguage][0], Toolkit.daysFromToday);
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(
						Intent.EXTRA_TEXT,
						dailyText[0]
								+ '\n'
								+ dailyText[1]
								+ "\n\n"
								+ dailyText[2]

								+ "\n\nShared with the app \"Daily Text\", available on Play Store\nhttps://play.google.com/store/apps/details?id=com.jk.dailytext");
				sendIntent.setType("text/plain");
				MainActivity.this.startActivity(sendIntent);
			}
		});

		download.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Back only closes this screen and starts nothing else.
		this.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// action_settings is consumed and does nothing.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("NewApi")
	public void updateViews() {
		// Slots used below: 0 is the header, 1 the passage HTML, 2 the comment HTML, 3 the web
		// link or null, and 4 the favorite state as text.
		String[] dailyText = Toolkit.getDailyTextWithLinks(this, Toolkit.languages[Toolkit.currentLanguage][0],
				Toolkit.daysFromToday);

		// updates text on the screen
		this.header.setText(dailyText[0]);
		// A null body shows "not found" instead of being passed to fromHtml.
		this.content.setText(Html.fromHtml(dailyText[1] != null ? dailyText[1] : "not found"));
		this.comment.setText(Html.fromHtml(dailyText[2] != null ? dailyText[2] : "not found"));

		// LinkMovementMethod makes the links in the HTML tappable.
		this.comment.setMovementMethod(LinkMovementMethod.getInstance());
		this.content.setMovementMethod(LinkMovementMethod.getInstance());

		// Slot 0 must not be null here; the comment becomes selectable only when the header is
		// empty and the API level is 11 or higher, where setTextIsSelectable exists.
		if ((dailyText[0].length() < 1) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
			this.comment.setTextIsSelectable(true);
		}

		if (dailyText[3] != null) {
			final Uri uri = Uri.parse(dailyText[3]);
			// The listener is replaced on each call, so it always opens the current day's link,
			// and only while the button's tag is true.
			this.web.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if ((Boolean) v.getTag()) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
						MainActivity.this.startActivity(browserIntent);
					}
				}
			});
			Toolkit.enableButton(this.web);
		} else {
			Toolkit.disableButton(this.web);
		}

		// disables the day_back button if the last day does not exist
		if (Toolkit.lastDayExists(this, Toolkit.languages[Toolkit.currentLanguage][0], Toolkit.daysFromToday) == false) {
			Toolkit.disableButton(this.day_back);
		} else if (!(Boolean) this.day_back.getTag()) {
			Toolkit.enableButton(this.day_back);
		}

		// disables the day_forward button if the next day does not exist
		if (Toolkit.nextDayExists(this, Toolkit.languages[Toolkit.currentLanguage][0], Toolkit.daysFromToday) == false) {
			Toolkit.disableButton(this.day_forward);
		} else if (!(Boolean) this.day_forward.getTag()) {
			Toolkit.enableButton(this.day_forward);
		}

		// The today button depends on whether day offset 0 exists, whatever day is being shown.
		if (Toolkit.dayExists(this, Toolkit.languages[Toolkit.currentLanguage][0], 0) == false) {
			Toolkit.disableButton(this.today);
		} else if (!(Boolean) this.today.getTag()) {
			Toolkit.enableButton(this.today);
		}

		// Starts from the total and subtracts one for each pack missing the shown day; for
		// example, with 3 packs and one missing the count is 2 and switching stays enabled, while
		// 1 disables it.
		int existingLanguagePacks = Toolkit.languages.length;
		for (int i = 0; i < Toolkit.languages.length; i++) {
			if (Toolkit.dayExists(this, Toolkit.languages[i][0], Toolkit.daysFromToday) == false) {
				existingLanguagePacks -= 1;
			}
		}

		if (existingLanguagePacks < 2) {
			Toolkit.disableButton(this.language_change);
		} else {
			Toolkit.enableButton(this.language_change);
		}

		// parseBoolean gives the filled icon only for "true" in any letter case; any other value,
		// including null, gives the outline icon.
		this.favorite.setText(Boolean.parseBoolean(dailyText[4]) ? R.string.ic_favorite_filled : R.string.ic_favorite);

		this.favorite.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press opens the favorites for the current language code, taken from
				// column 0 of its languages row.
				Intent intent = new Intent(MainActivity.this, FavoriteActivity.class);
				intent.putExtra("language", Toolkit.languages[Toolkit.currentLanguage][0]);
				MainActivity.this.startActivity(intent);
				return true;
			}
		});
	}

	private void showUpdateDialog() {
		// Shows a message with an OK button that dismisses it.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(R.string.m_after_update);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.create().show();
	}

}
