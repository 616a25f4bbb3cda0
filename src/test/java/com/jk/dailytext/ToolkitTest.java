/*
 * Tests Toolkit's day lookups against month files in the app's files folder. One test checks
 * whether days around a new year find the December and January files. The other checks that
 * deleting a favourite by its date key clears the right day when a summer-time change lies between
 * today and that day.
 */
package com.jk.dailytext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneRules;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolkitTest {

	@Test
	public void neighbourDaysLookIntoOtherMonthAndYearFiles() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Counts the days from today to the next 1 January; the toNewYear == 0 check forces at
		// least one step, so on 1 January the count is a full year instead of 0. On 30 December,
		// for example, toNewYear is 2.
		Calendar day = Calendar.getInstance();
		int toNewYear = 0;
		while (day.get(Calendar.DAY_OF_YEAR) != 1 || toNewYear == 0) {
			day.add(Calendar.DATE, 1);
			toNewYear++;
		}
		File pack = new File(context.getFilesDir(), "xx");
		pack.mkdirs();
		// Only the file for December of the year before that new year exists at first, named
		// year_month.txt.
		new File(pack, (day.get(Calendar.YEAR) - 1) + "_12.txt").createNewFile();

		// Offset toNewYear - 2 is 30 December, whose next day is still in December, so it is
		// found. Offset toNewYear - 1 is 31 December, whose next day needs the missing January
		// file.
		assertTrue(Toolkit.nextDayExists(context, "xx", toNewYear - 2));
		assertFalse(Toolkit.nextDayExists(context, "xx", toNewYear - 1));
		// Per these asserts, 1 and 2 January find an earlier day, but 1 February does not until
		// the January file exists.
		assertTrue(Toolkit.lastDayExists(context, "xx", toNewYear));
		assertTrue(Toolkit.lastDayExists(context, "xx", toNewYear + 1));
		assertFalse(Toolkit.lastDayExists(context, "xx", toNewYear + 31));

		// Creating the January file must turn both failing lookups into successes.
		new File(pack, day.get(Calendar.YEAR) + "_1.txt").createNewFile();
		assertTrue(Toolkit.nextDayExists(context, "xx", toNewYear - 1));
		assertTrue(Toolkit.lastDayExists(context, "xx", toNewYear + 31));
	}

	@Test
	public void deletedFavouriteClearsItsOwnDayAcrossASummerTimeChange() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TimeZone zone = TimeZone.getDefault();
		// Day boundaries are computed in Berlin time; the previous default zone is restored in
		// finally so later tests are unaffected.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			ZoneRules rules = ZoneId.of("Europe/Berlin").getRules();
			ZoneOffsetTransition spring = rules.nextTransition(Instant.now());
			// Skips transitions until a gap, where clocks jump forward in spring.
			while (!spring.isGap()) {
				spring = rules.nextTransition(spring.getInstant());
			}
			LocalDate today = LocalDate.now(ZoneId.of("Europe/Berlin"));
			LocalDate day = spring.getDateTimeAfter().toLocalDate().plusDays(1);
			// The offset in days from today to the day after the clock change.
			int days = (int) ChronoUnit.DAYS.between(today, day);
			// The month count runs from the first of today's month to the first of that day's
			// month; for a change in the next month, it is 1.
			Pack.make(context, "en", "English", (int) ChronoUnit.MONTHS.between(today.withDayOfMonth(1), day.withDayOfMonth(1)));
			Toolkit.languages = Toolkit.getLanguages(context);

			Toolkit.saveFavorite(context, days);
			Toolkit.deleteFavorite(context, day.format(DateTimeFormatter.BASIC_ISO_DATE));
			// The favourite is deleted by its key of year, month and day as eight digits; element
			// 4 of the day's data must then read "false".
			assertEquals("false", Toolkit.getDailyText(context, "en", days)[4]);
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
