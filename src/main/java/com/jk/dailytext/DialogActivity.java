/*
 * Shows one day's text for one installed language in a compact window, or sends the user to
 * DownloadActivity when no language pack is installed. onCreate copies the starting day and
 * language from intent extras into Toolkit's static fields, styles the views from shared
 * preferences, then calls updateViews. updateViews fills the texts and enables or disables buttons
 * for that day and language. Toolkit.languages, currentLanguage and daysFromToday are static state
 * shared with Toolkit, so the expand button and the reminder pass them on as extras. The
 * read-later button schedules an alarm that reopens this window after a chosen number of minutes.
 */
package com.jk.dailytext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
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
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

/**
 * This activity shows the same as {@link MainActivity}
 * but using a dialog window.
 * 
 * Allows to change immediately language and day shown, configure 
 * reminder and access other functionalities.
 */

public class DialogActivity extends Activity {

	/**
	 * Styling for the icon buttons, read from preferences in onCreate; it must be set before
	 * configureDialogButtons and Toolkit.configureSharedButtons read it.
	 */
	private Typeface font;
	private float textSize;
	private int buttonColor;

	private TextView header;
	private TextView content;
	private TextView comment;

	/**
	 * These buttons carry a Boolean tag used as an enabled flag: updateViews checks it before
	 * enabling, and the web listener ignores clicks while it is false.
	 */
	private TextView 
		day_back, day_forward,
		language_change,
		web,
		today,
		favorite;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getIntent().setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		// Reloads the installed language list on every creation; column 0 of each row is the key
		// passed to the Toolkit day lookups.
		Toolkit.languages = Toolkit.getLanguages(this);

		// With nothing installed, the rest of onCreate is skipped, so no views are looked up and
		// updateViews never runs; the download screen opens on top of this activity.
		if (Toolkit.languages == null || Toolkit.languages.length <= 0) {
			Toast.makeText (this, R.string.m_no_language, Toast.LENGTH_LONG).show();
			Intent downloader = new Intent (this, DownloadActivity.class);
			startActivity (downloader);
		} else {
		
			// Extras take priority: the language falls back to Toolkit.getCurrentLanguage and the
			// day offset falls back to 0, which is today.
			Toolkit.currentLanguage = getIntent ().getIntExtra ("currentLanguage",Toolkit.getCurrentLanguage(this));
			Toolkit.daysFromToday = getIntent ().getIntExtra ("daysFromToday",0);
	
			font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
			// Stored sizes under 10 are raised to 10 (a stored 8 becomes 10), so the icon buttons
			// never get smaller than that.
			textSize = prefs.getInt("settings_dialog_button_size",15);
			if (textSize < 10) {
				textSize = 10;
			}
			buttonColor = prefs.getInt ("settings_dialog_button_color", Color.WHITE);
	        
	        setContentView(R.layout.activity_dialog);
	
	        
	        final ScrollView sv = (ScrollView) findViewById(R.id.content);
	        
	        // If the content doesn't fit, pin the footer to the bottom and keep the scroll view above it
	        
	        sv.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
	
				@Override
				@SuppressLint("NewApi")
				public void onGlobalLayout () {
					// Runs after the first layout pass. The placeholder is given the footer's
					// height while the fit test runs and is hidden afterwards.
					boolean notFit = false;					
					findViewById (R.id.place_holder).setMinimumHeight (findViewById (R.id.footer).getHeight ());
					View v = sv.getChildAt(0);
					if (v != null) {
						int contentHeight = v.getHeight ();
						// Example: a 400 px scroll view with 8 px top and bottom padding and a 500
						// px child needs 516 px, so notFit is true; a 300 px child needs only 316
						// px and the layout is left as it is.
						if (sv.getHeight () < (sv.getPaddingTop () + contentHeight + sv.getPaddingBottom ()))
							notFit = true;
						else notFit = false;
					}
					if (notFit) {
						RelativeLayout footer = (RelativeLayout) findViewById (R.id.footer);
						RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) footer.getLayoutParams (); 
						lps.addRule (RelativeLayout.ALIGN_PARENT_BOTTOM);
						// An anchor of 0 clears the footer's BELOW rule, so the footer follows
						// only the parent's bottom edge.
						lps.addRule (RelativeLayout.BELOW, 0);
						RelativeLayout.LayoutParams lpc = (RelativeLayout.LayoutParams) sv.getLayoutParams (); 
						lpc.addRule (RelativeLayout.ABOVE, R.id.footer);
					}
					findViewById (R.id.place_holder).setVisibility (View.GONE);
					// The listener removes itself after one pass, so the rule changes above don't
					// trigger it again. The removal method was renamed in Jelly Bean, so older
					// versions use the deprecated name.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						sv.getViewTreeObserver ().removeOnGlobalLayoutListener (this);
					else
						sv.getViewTreeObserver ().removeGlobalOnLayoutListener (this);
				}
				
	        });
	
	        findViewById (R.id.container).setBackgroundColor (prefs.getInt ("settings_dialog_menu_color", 0xff4caf50));
			configureDialogButtons ();
					
			day_back = (TextView) findViewById (R.id.day_back);
			day_forward = (TextView) findViewById (R.id.day_forward);
	
			language_change = (TextView) findViewById (R.id.language_change);
			// Language and web buttons show by default and are hidden only when their preference
			// is false; the dialog favourite button is only ever made visible here, never hidden.
			if (prefs.getBoolean ("settings_dialog_language_enabled", true) == false) {
				language_change.setVisibility (View.GONE);
			}

			web = (TextView) findViewById (R.id.web);
			if (prefs.getBoolean ("settings_dialog_web_enabled", true) == false) {
				web.setVisibility (View.GONE);
			}

			today = (TextView) findViewById (R.id.today);
			favorite = (TextView) findViewById (R.id.favorite_dialog);
			if (prefs.getBoolean ("settings_dialog_favorites_enabled", true)) {
				favorite.setVisibility (View.VISIBLE);
			}
			
			// The layout's share and main favourite views are hidden because this window uses
			// favorite_dialog instead.
			findViewById (R.id.share).setVisibility (View.GONE);
			findViewById (R.id.favorite).setVisibility (View.GONE);
	
			header = (TextView) findViewById (R.id.header);
			content = (TextView) findViewById (R.id.passage);
			comment = (TextView) findViewById (R.id.comment);
						
			header.setTextColor (buttonColor);
			findViewById (R.id.content).setBackgroundColor (prefs.getInt ("settings_dialog_background_color", 0xffe8e8e8));
			content.setTextColor (prefs.getInt ("settings_dialog_text_color", Color.BLACK));
			comment.setTextColor (prefs.getInt ("settings_dialog_text_color", Color.BLACK));
			content.setTextSize (prefs.getInt ("settings_dialog_text_size", 12));
			comment.setTextSize (prefs.getInt ("settings_dialog_text_size", 12));
			content.setLinkTextColor (prefs.getInt ("settings_dialog_link_color", Color.BLUE));
			comment.setLinkTextColor (prefs.getInt ("settings_dialog_link_color", Color.BLUE));
	
			// Comment and passage share Toolkit's typeface, with the passage in italics;
			// LinkMovementMethod makes the links produced by Html.fromHtml clickable.
			Typeface tf = Toolkit.getTypeface(this);
			comment.setTypeface(tf);
			content.setTypeface(tf, Typeface.ITALIC);
			comment.setMovementMethod (LinkMovementMethod.getInstance ());
			content.setMovementMethod (LinkMovementMethod.getInstance ());
					
			// Must run after every view is found and the styling fields are set, because it
			// receives all of them; updateViews relies on the same views.
			Toolkit.configureSharedButtons (true, this, day_back, day_forward, language_change, web, favorite, today, header, content, comment, textSize, font, buttonColor);
		
			updateViews ();
		}
	}

	/**
	 * Styles and wires the three window-only buttons: close finishes, expand reopens the day in
	 * MainActivity, and read-later asks for a delay and sets an alarm. Each gets a true tag, the
	 * same enabled flag the shared buttons use.
	 */
	private void configureDialogButtons () {
		final TextView close = (TextView) findViewById (R.id.close);
		final TextView expand = (TextView) findViewById (R.id.settings);
		final TextView later = (TextView) findViewById (R.id.read_later);
		close.setTag (true);
		expand.setTag (true);
		later.setTag (true);
		
		close.setTextSize (textSize);
		expand.setTextSize (textSize);
		later.setTextSize (textSize);
		
		close.setTypeface (font);
		expand.setTypeface (font);
		later.setTypeface (font);
		
		close.setText(R.string.ic_close);
		expand.setText(R.string.ic_expand);
		later.setText(R.string.ic_later);

		close.setTextColor (buttonColor);
		expand.setTextColor (buttonColor);
		later.setTextColor (buttonColor);

		close.setOnClickListener (new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish ();
			}
		});
		expand.setOnClickListener (new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The extras carry the shared day and language so MainActivity opens on the same
				// text; this window finishes before the main one starts.
				Intent intent = new Intent (DialogActivity.this, MainActivity.class)
					.putExtra ("daysFromToday", Toolkit.daysFromToday).
					putExtra ("currentLanguage", Toolkit.currentLanguage);
				finish ();
				startActivity (intent);
				
			}
		});
		later.setOnClickListener (new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(DialogActivity.this);
				alert.setTitle(R.string.title_later_dialog);
				final TextView nptv = new TextView (DialogActivity.this);
				final View np;
				// NumberPicker exists only from Honeycomb on, so older systems get a hand-built
				// minus, value, plus row. Both paths limit the choice to 1 to 120 minutes.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					np = new NumberPicker (DialogActivity.this);
					// With displayed values, value v shows nums[v - min], so value 1 shows "1" and
					// the maximum of 120 shows "120". Blocking descendant focus keeps the picker's
					// inner text field from taking keyboard input, so only scrolling changes the
					// value.
					String[] nums = new String[121];
					for(int i=0; i<nums.length; i++)
					   nums[i] = Integer.toString(i+1);
					((NumberPicker)np).setMinValue(1);
					((NumberPicker)np).setMaxValue(nums.length-1);
					((NumberPicker)np).setWrapSelectorWheel(false);
					((NumberPicker)np).setDisplayedValues(nums);
					((NumberPicker)np).setValue(1);
					((NumberPicker)np).setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				} else {
					np = new LinearLayout (DialogActivity.this);
					((LinearLayout) np).setOrientation(LinearLayout.HORIZONTAL);
					((LinearLayout) np).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					nptv.setText("1");
					nptv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					nptv.setWidth(70);
					nptv.setTextSize(25);
					Button add = new Button (DialogActivity.this);
					add.setText("+");
					add.setWidth(70);
					add.setTextSize(25);
					add.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							// Parses the shown text back to a number and keeps the increment only
							// while it stays at or below 120, so 120 stays 120.
							int value = Integer.parseInt ( (String) nptv.getText ());
							if ( (++value) <= 120)
								nptv.setText(String.valueOf (value));
						}
					});
					Button sub = new Button (DialogActivity.this);
					sub.setText("-");
					sub.setWidth(70);
					sub.setTextSize(25);
					sub.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							int value = Integer.parseInt ( (String) nptv.getText ());
							// Keeps the decrement only while the result stays above 0, so 1 is the
							// floor.
							if ( (--value) > 0)
								nptv.setText(String.valueOf (value));
						}
					});
					((LinearLayout)np).addView(sub);
					((LinearLayout)np).addView(nptv);
					((LinearLayout)np).addView(add);
				}
				alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The reminder reopens this window on the day and language shown now, not
						// on whatever is current when the alarm fires.
						Intent intent = new Intent (getApplicationContext(), DialogActivity.class).
								putExtra ("daysFromToday", Toolkit.daysFromToday).
								putExtra ("currentLanguage", Toolkit.currentLanguage);
						// Request code 1 keeps the daily dialog alarm (code 0) apart, and
						// FLAG_UPDATE_CURRENT stores this day and language, so setting the alarm
						// again with the same PendingIntent replaces any earlier reminder set here.
						PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
						AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(System.currentTimeMillis ());
						// Adds the chosen minutes to the current time; picking 15 fires 15 minutes
						// from now. The NumberPicker cast is reached only on Honeycomb and later,
						// where np is one.
						calendar.add(Calendar.MINUTE, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? ((NumberPicker)np).getValue() : Integer.parseInt( (String) nptv.getText()));
						// RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm
						// fires.
						am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);

						// The window closes once the reminder is set; cancel only dismisses the
						// alert and leaves the window open.
						finish ();
					}
				});
				alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
		        });
				alert.setView (np);
				alert.show();
			}
		});
		

		// Close and read-later are forced visible; expand keeps whatever visibility the layout
		// gives it.
		close.setVisibility (View.VISIBLE);
		later.setVisibility (View.VISIBLE);

	}

	@Override
	public void onBackPressed() {
		// Back only closes this window and opens no other screen.
		finish();
	}

	/**
	 * Reloads the shown day for the shown language and works out which buttons are usable. It
	 * reads only Toolkit's shared fields, so it reflects whatever they hold when called, and it
	 * needs the view lookups made in onCreate.
	 */
	public void updateViews () {
		
		// Result slots: 0 is the header, 1 the passage HTML, 2 the comment HTML and 3 the web
		// address or null. A missing passage or comment shows "not found".
		String[] dailyText = Toolkit.getDailyTextWithLinks (this, Toolkit.languages[Toolkit.currentLanguage][0], Toolkit.daysFromToday);
		
		header.setText(dailyText[0]);
		content.setText (Html.fromHtml(dailyText[1] == null ? "not found": dailyText[1]));
		comment.setText (Html.fromHtml(dailyText[2] == null ? "not found": dailyText[2]));
		
		// Without an address, the web button is disabled and keeps any listener set earlier; with
		// one, the listener opens the browser only while the button's tag is true.
		if (dailyText[3] != null) {
			final Uri uri = Uri.parse (dailyText[3]);
			web.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if ((Boolean) v.getTag()) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(browserIntent);
					}
				}
			});
			Toolkit.enableButton(web);
		} else {
			Toolkit.disableButton(web);
		}
		
		// A long press opens the favourites screen, passing the current language key.
		favorite.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(DialogActivity.this, FavoriteActivity.class);
				intent.putExtra("language",Toolkit.languages[Toolkit.currentLanguage][0]);
				startActivity(intent);
				return true;
			}
		});	

		//configure navigation buttons depending on which days exist

		if (!Toolkit.lastDayExists(this, Toolkit.languages[Toolkit.currentLanguage][0], Toolkit.daysFromToday)) {
			Toolkit.disableButton(day_back);
		} else if (!(Boolean)day_back.getTag()) {
			// Enabling happens only when the tag shows the button as off, so a button that is
			// already enabled is left alone.
			Toolkit.enableButton(day_back);
		}
		if (!Toolkit.nextDayExists(this, Toolkit.languages[Toolkit.currentLanguage][0], Toolkit.daysFromToday)) {
			Toolkit.disableButton(day_forward);
		} else if (!(Boolean)day_forward.getTag()) {
			Toolkit.enableButton(day_forward);
		}
		// Today is checked at offset 0, whatever day is shown.
		if (!Toolkit.dayExists(this, Toolkit.languages[Toolkit.currentLanguage][0], 0)) {
			Toolkit.disableButton(today);
		} else if (!(Boolean)today.getTag()) {
			Toolkit.enableButton(today);
		}
		
		// Configure button change language
		int existingLanguagePacks = Toolkit.languages.length;
		// Counts the installed languages that have the shown day. For example, three installed
		// with one lacking it gives 2, so switching stays enabled; a count of 1 leaves nothing to
		// switch to.
		for (int i = 0; i < Toolkit.languages.length; i++) {
			if (!Toolkit.dayExists (this, Toolkit.languages[i][0], Toolkit.daysFromToday)) {
				existingLanguagePacks --;
			}
		}
		if (existingLanguagePacks < 2) {
			Toolkit.disableButton(language_change);
		} else {
			Toolkit.enableButton(language_change);
		}

	}
}
