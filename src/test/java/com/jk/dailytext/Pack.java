package com.jk.dailytext;

import android.content.Context;

import java.util.Calendar;

/** Test help: language packs written with Downloader.saveFile in the import's form. */
class Pack {

	/** Writes month files for the given month offsets from this month, a note and the long name. */
	static void make(Context context, String key, String name, int... monthOffsets) throws Exception {
		for (int offset : monthOffsets) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.add(Calendar.MONTH, offset);
			int year = cal.get(Calendar.YEAR), month = cal.get(Calendar.MONTH) + 1;
			String[][] rows = new String[cal.getActualMaximum(Calendar.DAY_OF_MONTH) + 1][];
			rows[0] = new String[] { "Title", year + "", month + "", null, null };
			for (int day = 1; day < rows.length; day++) {
				rows[day] = new String[] { key + " " + year + "-" + month + "-" + day,
						"Passage " + key + " <a href=\"com.jk.dailytext:///" + key + "/res/0\">note</a>",
						"<b>Comment</b> " + key + " " + day, "http://example.org/" + key + "/" + month + "/" + day, "false" };
			}
			Downloader.saveFile("/" + key, year + "_" + month + ".txt", rows, context);
		}
		Downloader.saveFile("/" + key + "/res", "0", "Note of " + key, context);
		Downloader.saveFile("/" + key, "longname.txt", name, context);
	}

	/** The header that a pack made here has for the day so many days from today. */
	static String header(String key, int daysFromToday) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, daysFromToday);
		return key + " " + cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE);
	}

	/** The offset from today of the last day of this month. */
	static int toEndOfMonth() {
		Calendar cal = Calendar.getInstance();
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH) - cal.get(Calendar.DAY_OF_MONTH);
	}

	/** The index of a key in the languages that the app found. */
	static int index(String key) {
		for (int i = 0; i < Toolkit.languages.length; i++) {
			if (key.equals(Toolkit.languages[i][0])) {
				return i;
			}
		}
		return -1;
	}
}
