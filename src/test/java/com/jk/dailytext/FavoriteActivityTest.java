/*
 * Tests FavoriteActivity on favourites made through MainActivity, and the screen shown when there
 * are none. The helper answer clicks a button on the latest AlertDialog and idles the main looper,
 * and DownloadActivityTest uses it for its delete confirmation. The first test marks today and
 * yesterday, opens the list with a long press on favourite, and then expands, collapses and
 * deletes the first row.
 */
package com.jk.dailytext;

import static com.jk.dailytext.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Idling lets the work the click posts to the main looper run before the caller checks the
	 * results.
	 */
	static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsExpandsAndDeletesFavorites() throws Exception {
		// The pack covers last month and this one, so yesterday has a text even on the first of
		// the month.
		Pack.make(context, "en", "English", -1, 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.favorite).performClick();
		// Marking today, stepping back and marking yesterday leaves two favourites.
		main.findViewById(R.id.day_back).performClick();
		main.findViewById(R.id.favorite).performClick();

		main.findViewById(R.id.favorite).performLongClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class, intent).setup().get();
		ListView list = (ListView) favorites.findViewById(R.id.favorite_container);
		assertEquals(2, list.getAdapter().getCount());

		View row = list.getAdapter().getView(0, null, list);
		// Row 0 holds yesterday's entry; its preview is the header, a newline, and the passage
		// with its link markup removed.
		assertEquals(Pack.header("en", -1) + "\nPassage en note", ((TextView) row.findViewById(R.id.favorite_preview)).getText().toString());
		View expanded = row.findViewById(R.id.favorite_expanded);
		assertEquals(View.GONE, expanded.getVisibility());
		row.findViewById(R.id.favorite_expand).performClick();
		assertEquals(View.VISIBLE, expanded.getVisibility());
		row.findViewById(R.id.favorite_expand).performClick();
		assertEquals(View.GONE, expanded.getVisibility());

		row.findViewById(R.id.favorite_delete).performClick();
		// Cancelling keeps both entries; confirming removes yesterday's from the favourites map
		// and sets its fifth field back to "false", while today's stays "true".
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, list.getAdapter().getCount());
		row.findViewById(R.id.favorite_delete).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, list.getAdapter().getCount());
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		// Favourites are keyed by date as yyyyMMdd.
		assertFalse(Toolkit.getFavorites(context, "en").containsKey(new SimpleDateFormat("yyyyMMdd").format(yesterday.getTime())));
		assertEquals("false", Toolkit.getDailyText(context, "en", -1)[4]);
		assertEquals("true", Toolkit.getDailyText(context, "en", 0)[4]);
	}

	@Test
	public void withoutFavoritesShowsMessage() {
		// With only the language extra and no favourites saved, the list holds one TextView row
		// carrying the no-favourites message.
		FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class,
				new Intent(context, FavoriteActivity.class).putExtra("language", "en")).setup().get();
		ListView list = (ListView) favorites.findViewById(R.id.favorite_container);

		assertEquals(1, list.getAdapter().getCount());
		assertTrue(list.getAdapter().getView(0, null, list) instanceof TextView);
		assertEquals(context.getString(R.string.m_no_favorites),
				((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
	}
}
