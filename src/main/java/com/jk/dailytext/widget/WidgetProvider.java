/*
 * Builds the collection-backed widget and manages the alarm that drives its daily reset. Enabling
 * the first instance schedules an ACTION_UPDATE broadcast to WidgetAlarmReceiver almost at once,
 * and disabling the last cancels that same pending broadcast. Each update binds the list to
 * WidgetService, colours the background, draws the footer buttons as bitmaps from an icon font and
 * points every button at WidgetAlarmReceiver with its own action. All navigation therefore runs
 * through that receiver.
 */
package com.jk.dailytext.widget;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.jk.dailytext.R;

public class WidgetProvider extends AppWidgetProvider {
	
	@Override 
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        
		Intent intentWidgetAlarm = new Intent(context, WidgetAlarmReceiver.class);
		intentWidgetAlarm.setAction(WidgetAlarmReceiver.ACTION_UPDATE);
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intentWidgetAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// The first update comes 100 ms after enabling; WidgetAlarmReceiver then stores the
		// defaults and sets the daily alarm.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 100, pIntent);
    }

	
    @Override 
    public void onDisabled(Context context) {
        super.onDisabled(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        
        Intent intentWidgetAlarm = new Intent(context, WidgetAlarmReceiver.class);
        intentWidgetAlarm.setAction(WidgetAlarmReceiver.ACTION_UPDATE);
        // Same component, action and request code as the alarm's intent, so this PendingIntent
        // matches it and cancel removes the pending alarm.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intentWidgetAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
		
        am.cancel(pIntent);
    }	
	
	@SuppressLint("NewApi")
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		ComponentName myComponentName = new ComponentName(context, WidgetProvider.class);
		// The ids passed in are not used; every instance of this provider is rebuilt.
		int[] appWidgetIdsLocal = appWidgetManager.getAppWidgetIds(myComponentName);
		
		for(int widgetId : appWidgetIdsLocal){
			// The layout is rebuilt per widget on each update, so settings changed since the last
			// one take effect here.
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_list);
			
			Intent svcIntent = new Intent(context, WidgetService.class);
			// The widget id goes with the service intent as an extra, and WidgetService hands that
			// intent to the row factory.
			svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			rv.setRemoteAdapter(R.id.listViewWidget, svcIntent);
			// Shown in place of the list while the factory reports no rows.
			rv.setEmptyView(R.id.listViewWidget, R.id.place_holder_widget);
			
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			
			rv.setInt(R.id.layout, "setBackgroundColor", sharedPreferences.getInt("settings_widget_background_color", 0xffe8e8e8));
			
			// The stored button size is doubled into a pixel edge length, so the default 25 gives
			// 50 by 50 bitmaps and pixels is always even. A value of 0 or less hides the footer
			// entirely.
			int pixels = sharedPreferences.getInt("settings_widget_button_size", 25) * 2;
			if(pixels > 0){
				rv.setViewVisibility(R.id.footer, View.VISIBLE);
				Paint paint = new Paint();
				Typeface tf = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
				paint.setAntiAlias(true);
				paint.setSubpixelText(true);
				paint.setTypeface(tf);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(sharedPreferences.getInt("settings_widget_text_color", 0xFF000000));
				paint.setTextSize(pixels);
				paint.setTextAlign(Align.CENTER);
				// Centres the font's box vertically, since ascent is negative: with pixels 50,
				// ascent -46 and descent 12, the baseline is 25 + 17 = 42.
				float yPos = pixels/2 - (paint.descent() + paint.ascent()) / 2;
				
				// Each button is a square ARGB bitmap with one icon-font glyph from string
				// resources drawn at its centre, then handed to an image view.
				Bitmap btnPrev = Bitmap.createBitmap(pixels, pixels, Config.ARGB_8888);
				Canvas canvasBack = new Canvas(btnPrev);
				canvasBack.drawText(context.getString(R.string.ic_back), pixels/2.0f, yPos, paint);
				rv.setImageViewBitmap(R.id.widget_day_back, btnPrev);
				
				Bitmap btnNext = Bitmap.createBitmap(pixels, pixels, Config.ARGB_8888);
				Canvas canvasForward = new Canvas(btnNext);
				canvasForward.drawText(context.getString(R.string.ic_forward), pixels/2.0f, yPos, paint);
				rv.setImageViewBitmap(R.id.widget_day_forward, btnNext);
				
				Bitmap btnSetLanguage = Bitmap.createBitmap(pixels, pixels, Config.ARGB_8888);
				Canvas canvasLanguage = new Canvas(btnSetLanguage);
				canvasLanguage.drawText(context.getString(R.string.ic_language), pixels/2.0f, yPos, paint);
				rv.setImageViewBitmap(R.id.widget_language_change, btnSetLanguage);
				
				Bitmap btnOpenMain = Bitmap.createBitmap(pixels, pixels, Config.ARGB_8888);
				Canvas canvasExpand = new Canvas(btnOpenMain);
				canvasExpand.drawText(context.getString(R.string.ic_expand), pixels/2.0f, yPos, paint);
				rv.setImageViewBitmap(R.id.widget_open_main, btnOpenMain);
				
				Bitmap btnOpenWeb = Bitmap.createBitmap(pixels, pixels, Config.ARGB_8888);
				Canvas canvasGlobe = new Canvas(btnOpenWeb);
				canvasGlobe.drawText(context.getString(R.string.ic_globe), pixels/2.0f, yPos, paint);
				rv.setImageViewBitmap(R.id.widget_web, btnOpenWeb);
				
				Bitmap btnToday = Bitmap.createBitmap(pixels, pixels, Config.ARGB_8888);
				Canvas canvasToday = new Canvas(btnToday);
				canvasToday.drawText(context.getString(R.string.ic_today), pixels/2.0f, yPos, paint);
				rv.setImageViewBitmap(R.id.widget_today, btnToday);
				
				// All six broadcasts use request code 0 but differ by action, so each stays a
				// separate PendingIntent. The receiver tells the buttons apart only by action.
				rv.setOnClickPendingIntent(R.id.widget_web, PendingIntent.getBroadcast(context, 0, new Intent(context, WidgetAlarmReceiver.class).setAction(WidgetAlarmReceiver.ACTION_OPEN_URL), PendingIntent.FLAG_UPDATE_CURRENT));
				rv.setOnClickPendingIntent(R.id.widget_open_main, PendingIntent.getBroadcast(context, 0, new Intent(context, WidgetAlarmReceiver.class).setAction(WidgetAlarmReceiver.ACTION_OPEN_MAIN), PendingIntent.FLAG_UPDATE_CURRENT));
				rv.setOnClickPendingIntent(R.id.widget_language_change, PendingIntent.getBroadcast(context, 0, new Intent(context, WidgetAlarmReceiver.class).setAction(WidgetAlarmReceiver.ACTION_SWITCH_LANGUAGE), PendingIntent.FLAG_UPDATE_CURRENT));
				rv.setOnClickPendingIntent(R.id.widget_day_back, PendingIntent.getBroadcast(context, 0, new Intent(context, WidgetAlarmReceiver.class).setAction(WidgetAlarmReceiver.ACTION_DAY_BACK), PendingIntent.FLAG_UPDATE_CURRENT));
				rv.setOnClickPendingIntent(R.id.widget_day_forward, PendingIntent.getBroadcast(context, 0, new Intent(context, WidgetAlarmReceiver.class).setAction(WidgetAlarmReceiver.ACTION_DAY_FORWARD), PendingIntent.FLAG_UPDATE_CURRENT));
				rv.setOnClickPendingIntent(R.id.widget_today, PendingIntent.getBroadcast(context, 0, new Intent(context, WidgetAlarmReceiver.class).setAction(WidgetAlarmReceiver.ACTION_SET_TODAY), PendingIntent.FLAG_UPDATE_CURRENT));
				rv.setViewVisibility(R.id.footer, View.VISIBLE);
			}else{
				rv.setViewVisibility(R.id.footer, View.GONE);
			}
			
			// Row taps use this broadcast as a template that WidgetViewProvider's empty fill-in
			// intent completes. It equals the open-main button's PendingIntent, having the same
			// action and request code.
			if(sharedPreferences.getBoolean("settings_widget_open_on_click", false)){
				rv.setPendingIntentTemplate(R.id.listViewWidget, PendingIntent.getBroadcast(context, 0, new Intent(context, WidgetAlarmReceiver.class).setAction(WidgetAlarmReceiver.ACTION_OPEN_MAIN), PendingIntent.FLAG_UPDATE_CURRENT));
				Log.i("set", "lol");
			}
			
			appWidgetManager.updateAppWidget(widgetId, rv);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
