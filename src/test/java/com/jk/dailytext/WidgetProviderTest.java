/*
 * Tests the home-screen widgets through Robolectric's ShadowAppWidgetManager. The list widget's
 * buttons step the shown day and switch language, and the rows are read from a WidgetService
 * factory bound to the same widget id. The simple providers show today's text, open the app on a
 * tap and reschedule a refresh one day ahead. Each tap idles the main looper, so the broadcast it
 * sends has been handled before the next read.
 */
package com.jk.dailytext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.jk.dailytext.widget.WidgetAlarmReceiver;
import com.jk.dailytext.widget.WidgetProvider;
import com.jk.dailytext.widget.WidgetProviderWithoutCollections;
import com.jk.dailytext.widget.WidgetProviderWithoutCollectionsMedium;
import com.jk.dailytext.widget.WidgetProviderWithoutCollectionsSmall;
import com.jk.dailytext.widget.WidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	/**
	 * Shadows of the real managers, used to create widgets, inflate their views and inspect or
	 * fire scheduled alarms.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void tap(View widget, int id) {
		widget.findViewById(id).performClick();
		// Idling lets the click's broadcast reach the provider before the widget or its factory is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View row(RemoteViewsFactory factory) {
		// onDataSetChanged makes the factory reload the current day and language; apply inflates a
		// new View on each call.
		factory.onDataSetChanged();
		return factory.getViewAt(0).apply(context, null);
	}

	@Test
	public void listWidgetShowsTheDayAndItsButtonsStepDayAndLanguage() throws Exception {
		Pack.make(context, "en", "English", 0, 1);
		Pack.make(context, "de", "Deutsch", 0, 1);
		// The monospaced font setting is why the rows are read from the *_monospaced views.
		prefs.edit().putString("settings_main_language", "en").putString("settings_widget_font", "monospaced").commit();
		int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_list);
		View widget = widgets.getViewFor(id);
		assertNotNull(((ImageView) widget.findViewById(R.id.widget_day_forward)).getDrawable());
		// The factory is tied to this widget's id, so it follows the state that the taps change.
		RemoteViewsFactory factory = Robolectric.buildService(WidgetService.class).create().get()
				.onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));

		tap(widget, R.id.widget_web);
		assertEquals(View.VISIBLE, row(factory).findViewById(R.id.date_monospaced).getVisibility());
		assertEquals(Pack.header("en", 0), text(row(factory), R.id.date_monospaced));
		assertEquals("Passage en note", text(row(factory), R.id.passage_monospaced));
		// The web button is started from the application context, so it shows up there as an
		// ACTION_VIEW intent.
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());

		tap(widget, R.id.widget_day_forward);
		// One step forward and then the language switch must show German for day 1.
		tap(widget, R.id.widget_language_change);
		assertEquals(Pack.header("de", 1), text(row(factory), R.id.date_monospaced));
		tap(widget, R.id.widget_day_forward);
		// From day 2, two steps back must reach day 0.
		tap(widget, R.id.widget_day_back);
		tap(widget, R.id.widget_day_back);
		assertEquals(Pack.header("de", 0), text(row(factory), R.id.date_monospaced));
		tap(widget, R.id.widget_day_forward);
		// Today resets day 1 to day 0 and keeps German.
		tap(widget, R.id.widget_today);
		assertEquals(Pack.header("de", 0), text(row(factory), R.id.date_monospaced));

		tap(widget, R.id.widget_day_forward);
		tap(widget, R.id.widget_open_main);
		Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Opening the main screen passes the shown offset, here 1, as daysFromToday.
		assertEquals(1, main.getIntExtra("daysFromToday", 0));

		// The daily update must reset the widget to the stored language and today, so the header
		// is English again for day 0.
		context.sendBroadcast(new Intent(context, WidgetAlarmReceiver.class).setAction(WidgetAlarmReceiver.ACTION_UPDATE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Pack.header("en", 0), text(row(factory), R.id.date_monospaced));
		ScheduledAlarm next = alarms.getScheduledAlarms().get(0);
		// The next update must be due one day from now, within two seconds.
		assertEquals(AlarmManager.INTERVAL_DAY, next.getTriggerAtMs() - System.currentTimeMillis(), 2000);
		assertEquals(WidgetAlarmReceiver.ACTION_UPDATE, shadowOf(next.operation).getSavedIntent().getAction());
	}

	@Test
	public void simpleWidgetsShowTodayOpenTheAppAndRefreshDaily() throws Exception {
		Pack.make(context, "en", "English", 0);
		// A set text colour and opening on a tap, which every simple provider must honour.
		prefs.edit().putInt("settings_widget_text_color", 0xff223344).putBoolean("settings_widget_open_on_click", true).commit();

		// All three providers use the widget_old layout and must behave the same way.
		for (Class<? extends WidgetProviderWithoutCollections> provider : java.util.Arrays.asList(WidgetProviderWithoutCollections.class,
				WidgetProviderWithoutCollectionsMedium.class, WidgetProviderWithoutCollectionsSmall.class)) {
			int id = widgets.createWidget(provider, R.layout.widget_old);
			View widget = widgets.getViewFor(id);
			// With the date shown, the header line is the date header and the passage, separated
			// by a newline.
			assertEquals(Pack.header("en", 0) + "\nPassage en note", text(widget, R.id.widget_head));
			// The content text ends with today's day of the month.
			assertEquals("Comment en " + java.util.Calendar.getInstance().get(java.util.Calendar.DATE), text(widget, R.id.widget_content));
			assertEquals(0xff223344, ((TextView) widget.findViewById(R.id.widget_head)).getCurrentTextColor());
			tap(widget, R.id.widget_content);
			assertEquals(MainActivity.class.getName(),
					shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

			ScheduledAlarm refresh = null;
			// Alarms from earlier rounds stay scheduled, so the one whose intent targets this
			// provider's class is picked; the last match wins.
			for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
				if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(provider.getName())) {
					refresh = alarm;
				}
			}
			assertEquals(AlarmManager.INTERVAL_DAY, refresh.getTriggerAtMs() - System.currentTimeMillis(), 2000);
			// Turning the date off before firing the refresh must leave only the passage in the
			// header.
			prefs.edit().putBoolean("settings_widget_date_enabled", false).commit();
			alarms.fireAlarm(refresh);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Passage en note", text(widgets.getViewFor(id), R.id.widget_head));
			// Removing the key restores the default, so the next provider shows the date again.
			prefs.edit().remove("settings_widget_date_enabled").commit();
		}
	}
}
