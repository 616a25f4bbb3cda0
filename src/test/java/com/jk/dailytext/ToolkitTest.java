package com.jk.dailytext;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolkitTest {

	@Test
	public void neighbourDaysLookIntoOtherMonthAndYearFiles() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Calendar day = Calendar.getInstance();
		int toNewYear = 0;
		while (day.get(Calendar.DAY_OF_YEAR) != 1 || toNewYear == 0) {
			day.add(Calendar.DATE, 1);
			toNewYear++;
		}
		File pack = new File(context.getFilesDir(), "xx");
		pack.mkdirs();
		new File(pack, (day.get(Calendar.YEAR) - 1) + "_12.txt").createNewFile();

		assertTrue(Toolkit.nextDayExists(context, "xx", toNewYear - 2));
		assertFalse(Toolkit.nextDayExists(context, "xx", toNewYear - 1));
		assertTrue(Toolkit.lastDayExists(context, "xx", toNewYear));
		assertTrue(Toolkit.lastDayExists(context, "xx", toNewYear + 1));
		assertFalse(Toolkit.lastDayExists(context, "xx", toNewYear + 31));

		new File(pack, day.get(Calendar.YEAR) + "_1.txt").createNewFile();
		assertTrue(Toolkit.nextDayExists(context, "xx", toNewYear - 1));
		assertTrue(Toolkit.lastDayExists(context, "xx", toNewYear + 31));
	}
}
