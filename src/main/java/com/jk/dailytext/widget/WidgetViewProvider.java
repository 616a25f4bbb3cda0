/*
 * Supplies the single row of the list widget. When the host reports changed data, onDataSetChanged
 * reads the language index and day offset that WidgetAlarmReceiver stores, then loads the matching
 * text into the dailyText field. getViewAt builds the row from that field and the style settings,
 * so the field carries the last loaded text between refreshes.
 */
package com.jk.dailytext.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.jk.dailytext.R;
import com.jk.dailytext.Toolkit;

@TargetApi(11)
public class WidgetViewProvider implements RemoteViewsService.RemoteViewsFactory {
	private Context context = null;
	private String[] dailyText = null;

	public WidgetViewProvider(Context context, Intent intent) {
		this.context = context;
	}

	@Override
	public void onCreate(){

	}

	@Override
	public void onDataSetChanged() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		String[][] languages = Toolkit.getLanguages(context);

		// With no languages the field keeps its previous value, which may still be null.
		if(languages != null && languages.length >= 1){
			// 50000 marks that no widget language has been chosen yet
			int currentLanguage = sharedPreferences.getInt("widget_current_language", 50000);

			String language;
			if(currentLanguage == 50000){
				language = Toolkit.getMainLanguage(context);
			}else{
				// A stored index selects a row of the language table, and the first entry of that
				// row is the language passed to getDailyText.
				language = languages[currentLanguage][0];
			}

			dailyText = Toolkit.getDailyText(context, language, sharedPreferences.getInt("widget_days_from_today", 0));
		}
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public int getCount() {
		// Always one row, holding the whole text.
		return 1;
	}

	@Override
	@SuppressLint("NewApi")
	public RemoteViews getViewAt(int position) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_list_row);

		// The fallback is written into the field, so it stays until the next successful reload.
		if(dailyText == null || dailyText.length < 1){
			dailyText = new String[5];
			dailyText[1] = "";
			dailyText[0] = context.getString(R.string.m_no_daily_text_in_main_language);
			dailyText[2] = "";
			dailyText[3] = null;
			dailyText[4] = null;
		}

		float contentTextSize = sharedPreferences.getInt("settings_widget_text_size", 12);

		int colorContentText = sharedPreferences.getInt("settings_widget_text_color", 0xFF000000);
		// Serif, monospaced and any other value (sans) each select their own set of three text
		// views. Only the chosen set is filled and made visible here.
		String font = sharedPreferences.getString("settings_widget_font", "serif");

		int dateId, textId, commentId;
		if(font.contentEquals("serif")){
			dateId = R.id.date_serif;
			textId = R.id.passage_serif;
			commentId = R.id.comment_serif;
		}else if(font.contentEquals("monospaced")){
			dateId = R.id.date_monospaced;
			textId = R.id.passage_monospaced;
			commentId = R.id.comment_monospaced;
		}else{
			dateId = R.id.date_sans;
			textId = R.id.passage_sans;
			commentId = R.id.comment_sans;
		}

		if(sharedPreferences.getBoolean("settings_widget_date_enabled", true)){
			rv.setFloat(dateId, "setTextSize", contentTextSize);
			rv.setInt(dateId, "setTextColor", colorContentText);

			rv.setTextViewText(dateId, dailyText[0]);
			rv.setViewVisibility(dateId, View.VISIBLE);
		}

		rv.setFloat(textId, "setTextSize", contentTextSize);
		rv.setInt(textId, "setTextColor", colorContentText);

		rv.setTextViewText(textId, dailyText[1]);
		rv.setViewVisibility(textId, View.VISIBLE);

		if(sharedPreferences.getBoolean("settings_widget_comment_enabled", true)){
			rv.setFloat(commentId, "setTextSize", contentTextSize);
			rv.setInt(commentId, "setTextColor", colorContentText);
			rv.setTextViewText(commentId, dailyText[2]);
			rv.setViewVisibility(commentId, View.VISIBLE);
		}else{
			rv.setViewVisibility(R.id.content, View.VISIBLE);
		}

		if(sharedPreferences.getBoolean("settings_widget_open_on_click", false)){
			// An empty fill-in intent lets a row tap use the template broadcast that
			// WidgetProvider sets, which sends ACTION_OPEN_MAIN to WidgetAlarmReceiver.
			rv.setOnClickFillInIntent(R.id.list_row, new Intent());
		}

		return rv;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Null asks the host for its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions; with one row they never change, which matches hasStableIds.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
