/*
 * Handles the widget's button broadcasts and its daily alarm, keeping the widget's language index
 * and day offset in the default shared preferences. Each action may rewrite that pair, start an
 * activity or schedule the next alarm. Apart from the early return when no link exists, it then
 * applies the edits and tells every WidgetProvider instance that its list changed, which makes
 * WidgetViewProvider reload the text for the stored pair.
 */
package com.jk.dailytext.widget;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jk.dailytext.MainActivity;
import com.jk.dailytext.R;
import com.jk.dailytext.Toolkit;

@TargetApi(11)
public class WidgetAlarmReceiver extends BroadcastReceiver {

	public static final String ACTION_UPDATE = "update";
	public static final String ACTION_OPEN_URL = "open url";
	public static final String ACTION_OPEN_MAIN = "open main";
	public static final String ACTION_SWITCH_LANGUAGE  = "switch language";
	public static final String ACTION_DAY_BACK = "day back";
	public static final String ACTION_DAY_FORWARD = "day forward";
	public static final String ACTION_SET_TODAY = "today";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		int currentLanguage = sharedPreferences.getInt("widget_current_language", Toolkit.getCurrentLanguage(context));
		int daysFromToday = sharedPreferences.getInt("widget_days_from_today", 0);
		
		// No action counts as the daily update: the widget resets to today in the app's current
		// language, and a one-shot alarm repeats this update a day later, so each run schedules
		// the next.
		if(action == null || action.contentEquals(ACTION_UPDATE)){
			editor.putInt("widget_current_language", Toolkit.getCurrentLanguage(context))
				.putInt("widget_days_from_today", 0);
			
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intentWidgetAlarm = new Intent(context, WidgetAlarmReceiver.class);
			intentWidgetAlarm.setAction(ACTION_UPDATE);
			// Same component, action and request code as in WidgetProvider, so this is the same
			// PendingIntent that WidgetProvider schedules and cancels.
			PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intentWidgetAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
			
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, pIntent);
		}else if(action.contentEquals(ACTION_OPEN_URL)){
			// Index 3 of the returned array is taken as the link. When it is null the method
			// returns before any preference write or widget refresh.
			String url = Toolkit.getDailyText(context, Toolkit.getLanguages(context)[currentLanguage][0], daysFromToday)[3];
			
			if(url == null){
				return;
			}
			
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}else if(action.contentEquals(ACTION_OPEN_MAIN)){
			Log.i("triggered", "sers");
			Intent i = new Intent(context, MainActivity.class)
			.putExtra("daysFromToday", daysFromToday)
			.putExtra("currentLanguage", currentLanguage)
			.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			context.startActivity(i);
		}else if(action.contentEquals(ACTION_SWITCH_LANGUAGE)){
			String[][] languages = Toolkit.getLanguages(context);
			
			// Advances with wraparound from the last index to 0 until a language has an entry at
			// the current offset; with three languages, index 2 becomes 0.
			do {
				if(currentLanguage < languages.length - 1){
					currentLanguage++;
				}else{
					currentLanguage = 0;
				}
			}while(!Toolkit.dayExists(context, currentLanguage, daysFromToday));
			
			editor.putInt("widget_current_language", currentLanguage);
		}else if(action.contentEquals(ACTION_DAY_BACK)){
			// The offset moves only when the neighbouring day exists in the current language.
			// Otherwise nothing is written, but the widget is still refreshed below.
			if(Toolkit.lastDayExists(context, currentLanguage, daysFromToday)){
				daysFromToday--;
				editor.putInt("widget_days_from_today", daysFromToday);
			}
		}else if(action.contentEquals(ACTION_DAY_FORWARD)){
			if(Toolkit.nextDayExists(context, currentLanguage, daysFromToday)){
				daysFromToday++;
				editor.putInt("widget_days_from_today", daysFromToday);
			}
		}else if(action.contentEquals(ACTION_SET_TODAY)){
			if(Toolkit.dayExists(context, currentLanguage, 0)){
				editor.putInt("widget_days_from_today", 0);
			}
		}
		
		editor.apply();
		ComponentName myComponentName = new ComponentName(context, WidgetProvider.class);
		AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(AppWidgetManager.getInstance(context).getAppWidgetIds(myComponentName), R.id.listViewWidget);
	}	
}
