/*
 * Posts the daily notification with today's text in the main language. A compact RemoteViews
 * layout is built, with a web button when the text has a link. On API 11 and up,
 * Notification.Builder is used, adding an expanded layout on API 16 and up when enabled in
 * preferences. If that path is skipped or throws NoSuchMethodError, the legacy Notification fields
 * are used instead, with the web button hidden. The notification is posted with id 0, so each one
 * replaces the last.
 */
package com.jk.dailytext;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

public class NotificationAlarmReciever extends BroadcastReceiver {

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {

		/** get information **/
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		Intent mainIntent = new Intent(context, MainActivity.class);
		// Tapping the notification opens MainActivity, using request code 0 and no flags.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);

		String language = Toolkit.getMainLanguage(context);
		// Offset 0 means today; the result may be null or empty when the main language has no
		// text, and the uses below check for that.
		String[] dailyText = Toolkit.getDailyText(context, language, 0);

		/** web pending intent **/
		PendingIntent pendingWebIntent = null;

		// A web intent is created only when slot 3 holds a link, so pendingWebIntent stays null
		// otherwise.
		if ((dailyText != null) && (dailyText.length > 0) && (dailyText[3] != null)) {
			Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(dailyText[3]));
			pendingWebIntent = PendingIntent.getActivity(context, 0, webIntent, 0);
		}

		/** normal view **/
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);

		// The compact view shows slot 1, or a "no daily text" message when there is no text.
		remoteViews.setTextViewText(R.id.notification_text,
				dailyText != null && dailyText.length > 0 ? dailyText[1]
						: context.getResources().getString(R.string.m_no_daily_text_in_main_language));

		if ((dailyText != null) && (dailyText.length > 0) && (dailyText[3] != null)) {
			remoteViews.setOnClickPendingIntent(R.id.notification_web, pendingWebIntent);
		}

		Notification notification = null;
		boolean notified = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				// Auto-cancel removes the notification when tapped, and the ongoing flag comes
				// from the persistent-notification preference, off by default.
				notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher)
						.setContentIntent(pendingIntent).setContent(remoteViews).setAutoCancel(true)
						.setOngoing(sharedPreferences.getBoolean("settings_persistent_notification", false)).build();
				if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						&& sharedPreferences.getBoolean("settings_expanded_notification_enabled", true)) {
					/** big view **/
					RemoteViews remoteViewsExpanded = new RemoteViews(context.getPackageName(),
							R.layout.notification_expanded);

					remoteViewsExpanded
							.setTextViewText(
									R.id.notification_text_expanded,
									dailyText != null && dailyText.length > 0 ? dailyText[1] : context.getResources()
											.getString(R.string.m_no_daily_text_in_main_language));

					// The expanded view adds slot 2 as the longer body, or an empty string when
					// there is no text.
					remoteViewsExpanded.setTextViewText(R.id.notification_big_expanded, dailyText != null
							&& dailyText.length > 0 ? dailyText[2] : "");

					if ((dailyText != null) && (dailyText.length > 0)) {
						// pendingWebIntent may still be null here when the text has no link.
						remoteViewsExpanded.setOnClickPendingIntent(R.id.notification_web_expanded, pendingWebIntent);
					}

					// bigContentView holds the expanded layout, and FLAG_SHOW_LIGHTS asks for the
					// notification light.
					notification.bigContentView = remoteViewsExpanded;
					notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				}
				notified = true;
			} catch (NoSuchMethodError e) {
				// On devices lacking a builder method, the error is caught and notified stays
				// false, so the legacy path below runs.
				e.printStackTrace();
			}
		}

		if (!notified) {
			// INVISIBLE hides the web button but keeps its space in the layout.
			remoteViews.setInt(R.id.notification_web, "setVisibility", View.INVISIBLE);
			notification = new Notification();
			notification.contentIntent = pendingIntent;
			notification.contentView = remoteViews;
			notification.icon = R.drawable.ic_launcher;
		}

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The fixed id 0 replaces any earlier notification posted here.
		notificationManager.notify(0, notification);

	}
}
