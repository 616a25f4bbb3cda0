/*
 * Tests NotificationAlarmReciever by scheduling the daily notification alarm for 06:00 and firing
 * it straight away through the alarm shadow. The notification posted with id 0 must carry a small
 * view with the passage, and a big view with the comment and a web button that opens the day's
 * page.
 */
package com.jk.dailytext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationAlarmRecieverTest {

	@Test
	public void alarmPostsTodaysTextWithExpandedViewAndWebButton() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Pack.make(context, "en", "English", 0);
		Toolkit.createRepeatingNotification(context, "06:00");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		// Idling runs any work the receiver posted to the main looper before the notification is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		// RemoteViews are inflated with apply so their text can be read as it would be shown.
		View small = notification.contentView.apply(context, null);
		assertEquals("Passage en note", ((TextView) small.findViewById(R.id.notification_text)).getText().toString());
		View big = notification.bigContentView.apply(context, null);
		int day = Calendar.getInstance().get(Calendar.DATE);
		assertEquals("Comment en " + day, ((TextView) big.findViewById(R.id.notification_big_expanded)).getText().toString());

		// Clicking the big view's web button must start an ACTION_VIEW intent, which the shadow of
		// the application records, for the day's URL.
		big.findViewById(R.id.notification_web_expanded).performClick();
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://example.org/en/" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "/" + day, web.getDataString());
	}
}
