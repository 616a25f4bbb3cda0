/*
 * Builds the settings screen from the preferences XML and hands its clickable entries and font
 * choice to static listeners held by SettingsActivity. When the screen is paused, the saved dialog
 * and notification preferences become daily alarms through Toolkit, or those alarms are cancelled.
 * Each change therefore takes effect once the user leaves the screen.
 */
package com.jk.dailytext;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsFragment extends PreferenceFragment{

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
        
        // On API levels below 16 the expanded-notification option is taken out of its category, so
        // it never shows there.
        if(Build.VERSION.SDK_INT<16){
        	PreferenceCategory notificationPrefs = (PreferenceCategory) findPreference("settings_notification");
        	notificationPrefs.removePreference(findPreference("settings_expanded_notification_enabled"));
        }
        
        ListPreference mainLangPref = (ListPreference) findPreference("settings_main_language");
        SettingsActivity.setLanguageData(getActivity().getApplicationContext(), mainLangPref);
        
        findPreference("settings_feedback").setOnPreferenceClickListener(SettingsActivity.feedbackOnPreferenceClickListener);
        findPreference("settings_license").setOnPreferenceClickListener(SettingsActivity.licenseOnPreferenceClickListener);
        findPreference("settings_manual").setOnPreferenceClickListener(SettingsActivity.manualOnPreferenceClickListener);
        findPreference("settings_translate").setOnPreferenceClickListener(SettingsActivity.translateOnPreferenceClickListener);
        
        findPreference("settings_main_font").setOnPreferenceChangeListener(SettingsActivity.customFont);
    }
	
	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
		// Both toggles default to enabled and both times default to midnight, so a fresh install
		// schedules alarms at 00:00. The create helpers cancel the earlier alarm before setting a
		// new one, so repeated pauses don't stack alarms.
		if(prefs.getBoolean("settings_dialog_enabled", true)){
			Toolkit.createRepeatingDialog(getActivity().getApplicationContext(), prefs.getString("settings_dialog_time", "00:00"));
		}else{
			Toolkit.cancelDialog(getActivity());
		}
		if(getPreferenceManager().getSharedPreferences().getBoolean("settings_notification_enabled", true)){
			Toolkit.createRepeatingNotification(getActivity().getApplicationContext(), prefs.getString("settings_notification_time", "00:00"));
		}else{
			Toolkit.cancelNotification(getActivity());
		}
	}
}
