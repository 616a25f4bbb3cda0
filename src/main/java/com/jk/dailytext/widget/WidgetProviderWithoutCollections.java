/*
 * Draws the plain widget, which shows today's text in the main language without a list, and keeps
 * it fresh with its own daily alarm. Every instance gets the same text and the style settings from
 * the default shared preferences, and tapping opens MainActivity directly when that is enabled.
 * The alarm broadcast targets the runtime class, so each subclass reschedules and refreshes only
 * its own widgets through onReceive.
 */
package com.jk.dailytext.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.jk.dailytext.MainActivity;
import com.jk.dailytext.R;
import com.jk.dailytext.Toolkit;

public class WidgetProviderWithoutCollections extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.d("sers", "hi");
		
		String[] dailyText = Toolkit.getDailyText(context,  Toolkit.getMainLanguage(context), 0);
		// A null or empty result becomes a five-slot fallback: the no-text message in the date
		// slot, an empty passage and comment, and no link.
		if(dailyText == null || dailyText.length < 1){
			dailyText = new String[5];
			dailyText[1] = "";
			dailyText[0] = context.getString(R.string.m_no_daily_text_in_main_language);
			dailyText[2] = "";
			dailyText[3] = null;
			dailyText[4] = null;
		}
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		for(int i = 0; i < appWidgetIds.length; i++){
			int appWidgetId = appWidgetIds[i];
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_old);
			
			// The stored size is an int read into a float for setTextSize, with 12 as the default.
			float contentTextSize = sharedPreferences.getInt("settings_widget_text_size", 12);
			rv.setFloat(R.id.widget_head, "setTextSize", contentTextSize);
			rv.setFloat(R.id.widget_content, "setTextSize", contentTextSize);
			
			int contentTextColor = sharedPreferences.getInt("settings_widget_text_color", 0xFF000000);
			rv.setInt(R.id.widget_head, "setTextColor", contentTextColor);
			rv.setInt(R.id.widget_content, "setTextColor", contentTextColor);
			
			int backgroundColor = sharedPreferences.getInt("settings_widget_background_color", 0xffe8e8e8);
			rv.setInt(R.id.widget_head, "setBackgroundColor", backgroundColor);
			rv.setInt(R.id.widget_content, "setBackgroundColor", backgroundColor);
			
			String headerText = dailyText[1];
			
			// With the date on, the header is the date, a newline, then the passage. With the
			// fallback, that is the message followed by a newline and nothing else.
			if(sharedPreferences.getBoolean("settings_widget_date_enabled", true)){
				headerText = dailyText[0] + "\n" + headerText;
			}
			
			rv.setTextViewText(R.id.widget_head, headerText);
			
			if(sharedPreferences.getBoolean("settings_widget_comment_enabled", true)){
				rv.setTextViewText(R.id.widget_content, dailyText[2]);
			}else{
				rv.setTextViewText(R.id.widget_content, "");
			}
			
			if(sharedPreferences.getBoolean("settings_widget_open_on_click", false)){
				// Opens MainActivity itself instead of going through WidgetAlarmReceiver, so no
				// day offset or language is passed.
				Intent intentStartApp = new Intent(context, MainActivity.class);
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentStartApp, PendingIntent.FLAG_UPDATE_CURRENT);
				rv.setOnClickPendingIntent(R.id.widget_content, pendingIntent);
				rv.setOnClickPendingIntent(R.id.widget_head, pendingIntent);
			}
			
			appWidgetManager.updateAppWidget(appWidgetId, rv);
		}
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The intent carries no action and names the runtime class. onReceive turns its arrival
		// into a full redraw, which sets the next alarm a day later.
		Intent intentWidgetAlarm = new Intent(context, getClass());
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intentWidgetAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, pIntent);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Ids are taken for this provider's own component, so the Medium and Small widgets refresh
		// too. When there are none, no redraw happens and no new alarm is set.
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new  ComponentName(context, getClass()));
		if(appWidgetIds != null && appWidgetIds.length > 0){
			onUpdate(context, appWidgetManager, appWidgetIds);
		}
	}
	
    @Override 
    public void onDisabled(Context context) {
        super.onDisabled(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        
        // Built like the alarm's intent (same class, no action, request code 0), so cancel finds
        // it and removes it.
        Intent intentWidgetAlarm = new Intent(context, getClass());
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intentWidgetAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
		
        am.cancel(pIntent);
    }
}
