/*
 * Helpers for a daily-text reader. Texts are stored per language in the app files directory as
 * serialized month tables named year_month.txt, and each language folder can hold a serialized
 * favorites map. Reading, navigation checks and favorite marking all turn a signed offset from
 * today into a calendar day and open that day's month table. The static fields hold the navigation
 * state that the listeners set up by configureSharedButtons change before asking the hosting
 * activity to redraw. The rest schedules or cancels daily alarms, picks a typeface and deletes
 * language folders.
 */
package com.jk.dailytext;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TreeMap;

public class Toolkit {

	/**
	 * Rows of {folder name, long name}. This class never assigns it, so it must be filled before
	 * deleteFavorite or the language button runs.
	 */
	public static String[][] languages;
	/**
	 * Row index into languages for the language now shown; the language button advances it with
	 * wraparound.
	 */
	public static int currentLanguage = 0;
	/**
	 * Signed day offset from today, shared by all navigation buttons: -1 is yesterday, 0 today, 1
	 * tomorrow.
	 */
	public static int daysFromToday = 0;
	
	/**
	 * Gets daily text without links
	 * @param con 
	 * @param language
	 * @param day days from today
	 * @return data [1]=heading, [2]=quote, [4]=favorite state true/false
	 */
	public static String[] getDailyText(Context con, String language, int day){
		
		// The row comes from a month file read on this call, or is a new placeholder, so stripping
		// tags in place touches no cached copy.
		String[] data = getDailyTextWithLinks(con, language, day);
		
		// Non-greedy pattern: each tag is removed on its own, so "<b>Hi</b> there" becomes "Hi
		// there" and the text between tags is kept.
		String nonHTML = "<.*?>";
		
		data[2] = data[2].replaceAll(nonHTML, "");
		data[1] = data[1].replaceAll(nonHTML, "");
		
		return data;
	}
	
	/**
	 * Gets daily text including links
	 * @param con 
	 * @param language
	 * @param day days from today
	 * @return data [1]=heading, [2]=quote, [4]=favorite state true/false
	 */
	public static String[] getDailyTextWithLinks(Context con, String language, int day){
		
		String[] data;
		
		// Lenient adding rolls across month and year ends, so offset -1 on the 1st of a month
		// lands on the previous month's last day and reads that month's file.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.setLenient(true);
		cal.add(Calendar.DATE, day);	
		
		try{
			int year = cal.get(Calendar.YEAR);
			// Calendar months are 0-based, hence the +1: March is read from year_3.txt.
			int month = cal.get(Calendar.MONTH)+1;
			
			ObjectInputStream inputStream = new ObjectInputStream(
					new FileInputStream(con.getFilesDir().getAbsolutePath()+"/"+language+"/"+year+"_"+month+".txt"));
			
			String[][] month_data = (String[][]) inputStream.readObject();
			inputStream.close();
			// Rows are indexed by day of month (1 to 31), so a table needs at least date+1 rows;
			// row 0 is never read here.
			data = month_data[cal.get(Calendar.DATE)];
		}catch(Exception e){
			// Any failure, such as a missing file or a short table, yields a five-element
			// placeholder: an error message as the quote, a web address in slot 3 and favorite
			// state "false".
			Debugger.error(e);
			data = new String[]{"", "", con.getString(R.string.m_error_getting_daily_text), 
					"http://wol.jw.org/en/wol/h/r1/lp-e", "false"};
		}
		
		return data;
	}
	
	/**
	 * Returns installed languages, [][0]=name of language, [][1]=long name of language
	 * @param con 
	 * @return languages, or null on error
	 */
	public static String[][] getLanguages(Context con){
		try{
			BufferedReader in;
			// Every subfolder of the files directory except translations counts as a language, in
			// whatever order listFiles returns. The index-based overloads below rely on that
			// order.
			File[] files = con.getFilesDir().listFiles(new FileFilter() {
				
				@Override
				public boolean accept(File f) {
					return f.isDirectory() && !f.getName().equals("translations");
				}
			});
			String[][] langs = new String[files.length][2];
			for (int i = 0; i < files.length; i++) {
				langs[i][0] = files[i].getName();
				// A missing or unreadable longname.txt only leaves that row's long name null; the
				// language is still listed.
				try{
					in = new BufferedReader(new InputStreamReader(new FileInputStream(files[i].getAbsoluteFile()+"/longname.txt")));
					langs[i][1] = in.readLine();
					in.close();
				}catch(Exception e){
					Debugger.error(e);
				}
			}
			return langs;
		}catch(Exception e){
			Debugger.error(e);
		}
		
		return null;
	}
	
	/**
	 * Return number of saved main language
	 * @param con
	 * @return index of the main language, 0 if not found
	 */
	public static int getCurrentLanguage(Context con){
		String main = getMainLanguage(con);
		String[][] langs = getLanguages(con);
		// Matches on folder name; with no match, index 0 is returned even though it names another
		// language.
		for (int i = 0; i < langs.length; i++) {
			if(main.contentEquals(langs[i][0]))return i;
		}
		return 0;
	}
	
	public static boolean nextDayExists(Context con, int langCount, int day){
		String[][] langs = getLanguages(con);
		// Resolves the index against a fresh getLanguages list, so the index must follow the same
		// listFiles order.
		return nextDayExists(con, langs[langCount][0], day);
	}
	
	public static boolean nextDayExists(Context con, String language, int day){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.setLenient(true);
		cal.add(Calendar.DATE, day+1);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH)+1;
		int date = cal.get(Calendar.DATE);
		
		// Only a next day that is the 1st can fall in a month whose file is missing; for any other
		// day the current month's file is assumed to exist. For example, if tomorrow is the 1st of
		// April, the method checks for year_4.txt.
		if(date<=1){
			return new File(con.getFilesDir().getAbsoluteFile()+"/"+language+"/"+year+"_"+month+".txt").exists();
		}
		return true;
	}
	
	public static boolean lastDayExists(Context con, int langCount, int day){
		String[][] langs = getLanguages(con);
		return lastDayExists(con, langs[langCount][0], day);
	}
	
	public static boolean lastDayExists(Context con, String language, int day){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.setLenient(true);
		cal.add(Calendar.DATE, day-1);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH)+1;
		int date = cal.get(Calendar.DATE);
		
		// The previous day lies in an earlier month only when it is that month's last day, which
		// getActualMaximum finds for 28 to 31 day months. Only then is its file checked; otherwise
		// true is returned.
		if(date>=cal.getActualMaximum(Calendar.DATE)){
			return new File(con.getFilesDir().getAbsoluteFile()+"/"+language+"/"+year+"_"+month+".txt").exists();
		}
		return true;
	}
	
	public static boolean dayExists(Context con, int langCount, int day){
		String[][] langs = getLanguages(con);
		return dayExists(con, langs[langCount][0], day);
	}
	
	public static boolean dayExists(Context con, String language, int day){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.setLenient(true);
		cal.add(Calendar.DATE, day);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH)+1;
		
		// A day counts as present when its month file exists; the row inside is not checked.
		return new File(con.getFilesDir().getAbsoluteFile()+"/"+language+"/"+year+"_"+month+".txt").exists();
	}
	
	public static String getMainLanguage(Context con){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		String[][] langs = Toolkit.getLanguages(con);
		// Without a saved choice, the first installed folder name is used, or an empty string when
		// nothing is installed.
		return pref.getString("settings_main_language", langs != null && langs.length>0 ? langs[0][0] : "");
	}
	
	public static void deleteLanguage(Context con, String language){
		// Removes the whole language folder, including its month tables and favorites.
		File file = new File(con.getFilesDir().getAbsolutePath()+"/"+language);
		deleteDirectory(file);
	}
	
	/**
	 * Marks the day at offset day_today as a favorite in every language that has its month file.
	 * It also copies the tag-free text into that language's favorites map under a yyyyMMdd key.
	 */
	public static void saveFavorite(Context con, int day_today){
		String[][] langs_fav = getLanguages(con);
		
		for (int i = 0; i < langs_fav.length; i++) {
			boolean mDayExists = Toolkit.dayExists(con, langs_fav[i][0], day_today);
			if(mDayExists){
				int result = Toolkit.saveFavoriteState(con, langs_fav[i][0], day_today, "true");
				// A result of 1 means the day was already a favorite, so the map is left alone; 0
				// and -1 both go on to write the map entry.
				if(result!=1){
					File file = new File(con.getFilesDir().getAbsolutePath()+"/"+langs_fav[i][0]+"/favorites.txt");
					try{
						TreeMap<String, String[]> map;
						
						if(file.exists()){
							ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
							map = (TreeMap<String, String[]>) in.readObject();
							in.close();
						}else{
							map = new TreeMap<String, String[]>();
						}
						
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(System.currentTimeMillis());
						cal.setLenient(true);
						cal.add(Calendar.DATE, day_today);
						SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
						
						// Read after the state change, so when the state was written the stored
						// copy carries "true" in slot 4.
						String[] dailyText = Toolkit.getDailyText(con, langs_fav[i][0], day_today);
						
						// yyyyMMdd keys sort chronologically in the TreeMap, and deleteFavorite
						// parses the same pattern back.
						map.put(format.format(cal.getTime()), dailyText);
						
						ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
						out.writeObject(map);
						out.flush();
						out.close();
					} catch (Exception e) {
						Debugger.error(e);
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Reverses saveFavorite for one yyyyMMdd key. It turns the key back into a day offset, clears
	 * the favorite state in each language's month table and removes the key from each favorites
	 * map.
	 */
	public static void deleteFavorite(Context con, String key){
		File file;
		
		int target = 0;
		try{//calculate the days from today
			Calendar day_cal = Calendar.getInstance();
			day_cal.setTime(new SimpleDateFormat("yyyyMMdd").parse(key));
			Calendar today = Calendar.getInstance();
			// Copying the parsed day's time fields (midnight) leaves a whole-day gap, give or take
			// a summer-time hour that the rounding absorbs, e.g. yesterday's key gives target -1.
			today.set(Calendar.HOUR_OF_DAY, day_cal.get(Calendar.HOUR_OF_DAY));
			today.set(Calendar.MINUTE, day_cal.get(Calendar.MINUTE));
			today.set(Calendar.SECOND, day_cal.get(Calendar.SECOND));
			today.set(Calendar.MILLISECOND, day_cal.get(Calendar.MILLISECOND));
			long diff = -(today.getTimeInMillis() - day_cal.getTimeInMillis());
			// The gap is rounded to whole days: a key two days ahead gives about 172800000 ms, so
			// target is 2.
			target = (int) Math.round(diff/86400000.0);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Log.d("key", target+"");
		for (int i = 0; i < languages.length; i++) {
			// The month-table state is cleared whether or not that language's map holds the key.
			saveFavoriteState(con, languages[i][0], target, "false");
			file = new File(con.getFilesDir().getAbsolutePath()+"/"+languages[i][0]+"/favorites.txt");
			try{
				TreeMap<String, String[]> map = getFavorites(file);
				
				String[] text = map.remove(key);
				Log.d("dat", text[0]);
				writeFavorite(file, map);
			}catch(Exception e){
				Debugger.error(e);
				e.printStackTrace();
			}
		}
		
		Toast.makeText(con, R.string.m_deleted_from_favorites, Toast.LENGTH_LONG).show();
	}
	

	/**
	 * Returns an empty map when the file is absent and null when reading fails.
	 */
	public static TreeMap<String, String[]> getFavorites(Context con, String lang){
		TreeMap<String, String[]> map = null;
		try{
			map = getFavorites(new File(con.getFilesDir().getAbsolutePath()+"/"+lang+"/favorites.txt"));
		}catch(Exception e){
			Debugger.error(e);
		}
		return map;
	}
	
	private static TreeMap<String, String[]> getFavorites(File file) throws Exception{
		TreeMap<String, String[]> map;
		
		if(file.exists()){
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			map = (TreeMap<String, String[]>) in.readObject();
			in.close();
		}else{
			map = new TreeMap<String, String[]>();
		}
		return map;
	}
	
	/**
	 * Overwrites the whole file with the serialized map.
	 */
	private static void writeFavorite(File file, TreeMap<String, String[]> map) throws Exception{
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		out.writeObject(map);
		out.flush();
		out.close();
	}
	
	/**
	 * Writes the favorite state of a day into its month file
	 * @param con
	 * @param language
	 * @param day days from today
	 * @param value "true" or "false"
	 * @return 1 if the state was already set, 0 if written, -1 on error
	 */
	private static int saveFavoriteState(Context con, String language, int day, String value){

		// Uses the same offset-to-date conversion as getDailyTextWithLinks, so both address the
		// same file and row.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.setLenient(true);
		cal.add(Calendar.DATE, day);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH)+1;
		int date = cal.get(Calendar.DATE);
		File f = new File(con.getFilesDir().getAbsolutePath()+"/"+language+"/"+year+"_"+month+".txt");

		try{
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
			String[][] month_data = (String[][]) in.readObject();
			in.close();
			// Comparing first avoids rewriting the file when nothing changes.
			if(month_data[date][4].contentEquals(value)){return 1;}//state is set already
			// The whole month table is rewritten to change this one cell.
			month_data[date][4] = value;
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
			out.writeObject(month_data);
			out.flush();
			out.close();
			return 0;
		}catch(Exception e){
			Debugger.error(e);
		}
		return -1;
	}
	
	/**
	 * disable button
	 * @param tv
	 */
	public static void disableButton(TextView tv){
		// The Boolean tag is what the navigation listeners test, so a disabled button ignores
		// clicks even if it becomes clickable again.
		tv.setClickable(false);
		tv.setTag(false);
		int c = tv.getCurrentTextColor();
		// Alpha 128 of 255 dims the current color to about half opacity and keeps its red, green
		// and blue.
		tv.setTextColor(Color.argb(128, Color.red(c), Color.green(c), Color.blue(c)));
	}
	
	/**
	 * enable button
	 * @param tv
	 */
	public static void enableButton(TextView tv){
		tv.setClickable(true);
		tv.setTag(true);
		int c = tv.getCurrentTextColor();
		// Restores full alpha on the current color, undoing disableButton.
		tv.setTextColor(Color.argb(255, Color.red(c), Color.green(c), Color.blue(c)));
	}
	
	/**
	 * Get millis value of the next occurrence of the given time
	 * @param time "HH:mm"
	 * @return
	 */
	public static long getTomorrowMillis(String time){
		// Expects "HH:mm"; a missing part or a non-number throws.
		int hour = Integer.parseInt(time.split(":")[0]);
		int min =  Integer.parseInt(time.split(":")[1]);
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, min);
		// Seconds are set to 5 and milliseconds are kept from now, so the alarm lands a few
		// seconds past the minute.
		cal.set(Calendar.SECOND, 5);
		// A time already past today moves to tomorrow. At 09:00, "07:30" gives tomorrow at
		// 07:30:05, while "10:00" stays today.
		if(cal.before(Calendar.getInstance())){
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}
		Log.i("tag", cal.get(Calendar.DATE)+"  "+cal.get(Calendar.HOUR_OF_DAY)+"  "+cal.get(Calendar.MINUTE));
		return cal.getTimeInMillis();
	}
	
	/**
	 * Create repeating dialog alarm
	 * @param context
	 * @param time
	 */
	public static void createRepeatingDialog(Context context, String time){
		// Cancelling first, then building an equal PendingIntent (same component, request code 0),
		// makes the new alarm replace the old one rather than add a second.
		cancelDialog(context);
		Intent i = new Intent(context, DialogActivity.class);
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires by wall-clock time and wakes the device, repeating every INTERVAL_DAY
		// from the first trigger.
		am.setRepeating(AlarmManager.RTC_WAKEUP, getTomorrowMillis(time), AlarmManager.INTERVAL_DAY, pi);
	}

	/**
	 * Create repeating notification
	 * @param context
	 * @param time
	 */
	public static void createRepeatingNotification(Context context, String time){
		cancelNotification(context);
		// These parses throw on a malformed time before anything is scheduled, after the old alarm
		// is already cancelled.
		Integer.parseInt(time.split(":")[0]);
		Integer.parseInt(time.split(":")[1]);
		AlarmManager alarmManager = ( AlarmManager ) context.getSystemService( Context.ALARM_SERVICE );
		
		Intent i = new Intent(context, NotificationAlarmReciever.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, i, 0);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, getTomorrowMillis(time), AlarmManager.INTERVAL_DAY, alarmIntent);
	}
	
	/**
	 * Cancel dialog
	 * @param context
	 */
	public static void cancelDialog(Context context){
		Intent i = new Intent(context, DialogActivity.class);
		// Must equal the PendingIntent from createRepeatingDialog in intent and request code, or
		// AlarmManager.cancel matches nothing.
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
	}
	
	/**
	 * Cancel notification
	 * @param context
	 */
	public static void cancelNotification(Context context){
		AlarmManager alarmManager = ( AlarmManager ) context.getSystemService( Context.ALARM_SERVICE );
		Intent i = new Intent(context, NotificationAlarmReciever.class);
		// Equal to the PendingIntent built in createRepeatingNotification, so this cancels that
		// alarm.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, i, 0);
		alarmManager.cancel(alarmIntent);
	}
	
	
	
	/**
	 * Configures buttons that are shared on the dialog and main activity
	 * @param dialog
	 * @param context
	 * @param day_back
	 * @param day_forward
	 * @param language_change
	 * @param web
	 * @param favorite
	 * @param today
	 * @param date
	 * @param quote
	 * @param ref
	 * @param text_size
	 * @param font
	 * @param btn_color
	 */
	public static void configureSharedButtons(final boolean dialog, final Context context, final TextView day_back, 
			final TextView day_forward, final TextView language_change, final TextView web, final TextView favorite,
			final TextView today, final TextView date, final TextView quote, final TextView ref, 
			float text_size, final Typeface font, int btn_color){
		
		// The navigation listeners cast these tags to Boolean, so every tag must be set before the
		// first click.
		day_back.setTag(true);
		day_forward.setTag(true);
		language_change.setTag(true);
		web.setTag(true);
		favorite.setTag(true);
		today.setTag(true);
		
		day_back.setTextSize(text_size);
		day_forward.setTextSize(text_size);
		language_change.setTextSize(text_size);
		web.setTextSize(text_size);
		// Outside the dialog, the favorite icon uses a fixed size of 25 instead of text_size.
		favorite.setTextSize(dialog ? text_size : 25.0f);
		today.setTextSize(text_size);
		

		day_back.setTypeface(font);
		day_forward.setTypeface(font);
		language_change.setTypeface(font);
		web.setTypeface(font);
		favorite.setTypeface(font);
		today.setTypeface(font);
		
		day_back.setText(R.string.ic_back);
		day_forward.setText(R.string.ic_forward);
		language_change.setText(R.string.ic_language);
		web.setText(R.string.ic_globe);
		favorite.setText(R.string.ic_favorite);
		today.setText(R.string.ic_today);
		
		day_back.setTextColor(btn_color);
		day_forward.setTextColor(btn_color);
		language_change.setTextColor(btn_color);
		web.setTextColor(btn_color);
		favorite.setTextColor(btn_color);
		today.setTextColor(btn_color);

		// Only the full activity keeps the screen on while the quote is visible.
		quote.setKeepScreenOn(!dialog);
		
		language_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				// Steps to the next language with wraparound, skipping any language without a
				// month file for daysFromToday. For example, with three languages and index 2, it
				// tries 0 next.
				do {
					if(currentLanguage<languages.length-1){
						currentLanguage++;
					}else{
						currentLanguage=0;
					}
				}while (!dayExists(context, languages[currentLanguage][0], daysFromToday));
				// context must be a DialogActivity when dialog is true and a MainActivity
				// otherwise, or the cast throws.
				if(dialog){
					((DialogActivity) context).updateViews();
				}else{
					((MainActivity) context).updateViews();
				}
				Log.i("lang", languages[currentLanguage][0]);
			}
		});

		day_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A false tag set by disableButton makes the click do nothing.
				if((Boolean) v.getTag()){
					daysFromToday--;
					if(dialog){
						((DialogActivity) context).updateViews();
					}else{
						((MainActivity) context).updateViews();
					}
				}
			}
		});

		day_forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if((Boolean) v.getTag()){
					daysFromToday++;
					if(dialog){
						((DialogActivity) context).updateViews();
					}else{
						((MainActivity) context).updateViews();
					}
				}
			}
		});

		today.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if((Boolean) v.getTag()){
					// Resets the shared offset; the redraw then shows today.
					daysFromToday = 0;
					if(dialog){
						((DialogActivity) context).updateViews();
					}else{
						((MainActivity) context).updateViews();
					}
				}
			}
		});

		favorite.setOnClickListener(new View.OnClickListener() {							
			@Override
			public void onClick(View v) {
				// There is no tag check here. saveFavorite skips languages where the day is
				// already a favorite, so a repeat click only repeats the toast and icon change.
				Toolkit.saveFavorite(context, daysFromToday);
				Toast.makeText(context, R.string.m_added_to_favorites, Toast.LENGTH_LONG).show();
				favorite.setText(R.string.ic_favorite_filled);
			}
		});
	}
	
	/**
	 * Get typeface object from preferences
	 * @param context
	 * @return
	 */
	public static Typeface getTypeface(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Defaults to serif. Any value other than the four keywords is used as an asset path for
		// createFromAsset.
		String fontType = pref.getString("settings_main_font", "serif");
		Typeface tf;
		
		if(fontType.contentEquals("serif")){
			tf = Typeface.SERIF;
		}else if(fontType.contentEquals("sans")){
			tf = Typeface.SANS_SERIF;
		}else if(fontType.contentEquals("monospaced")){
			tf = Typeface.MONOSPACE;
		}else if(fontType.contentEquals("custom")){
			try{
				// A missing or unreadable custom.ttf falls back to the default typeface instead of
				// throwing.
				tf = Typeface.createFromFile(context.getFilesDir().getAbsolutePath()+"/custom.ttf");
			}catch(Exception e){
				tf = Typeface.DEFAULT;
			}
		}else{
			tf = Typeface.createFromAsset(context.getAssets(), fontType);
		}
		
		return tf;
	}
	
	public static boolean deleteDirectory(File file){
		// Deletes contents depth-first, so each folder is empty by the time it is deleted.
		if (file.exists()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		// Returns whether the top folder itself was removed; a path that doesn't exist gives
		// false.
		return (file.delete());
	}
}
