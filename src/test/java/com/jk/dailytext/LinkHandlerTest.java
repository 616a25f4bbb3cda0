/*
 * Tests LinkHandler, the activity that shows a note file named by a com.jk.dailytext link. One
 * test clicks the note link in a passage, checks that the resulting intent resolves to
 * LinkHandler, and checks that a tap closes it. The other checks that a path climbing out of the
 * files folder shows empty text.
 */
package com.jk.dailytext;

import static com.jk.dailytext.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinkHandlerTest {

	@Test
	public void noteLinkOpensNoteAndTapCloses() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Pack.make(context, "en", "English", 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The passage's first URLSpan is the note link Pack writes to en/res/0; clicking it starts
		// an ACTION_VIEW intent for that URI.
		TextView passage = (TextView) main.findViewById(R.id.passage);

		((Spanned) passage.getText()).getSpans(0, passage.length(), URLSpan.class)[0].onClick(passage);
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(LinkHandler.class.getName(), context.getPackageManager().resolveActivity(link, 0).activityInfo.name);

		LinkHandler note = Robolectric.buildActivity(LinkHandler.class, link).setup().get();
		// The note's text is shown with a trailing newline.
		assertEquals("Note of en\n", text(note, R.id.test));
		note.findViewById(R.id.test).performClick();
		assertTrue(note.isFinishing());
	}

	@Test
	public void pathOutsideFilesShowsNothing() {
		// The ../ step would leave the files folder for shared_prefs, so the handler must show
		// nothing.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.jk.dailytext:///../shared_prefs/x.xml"));

		LinkHandler note = Robolectric.buildActivity(LinkHandler.class, link).setup().get();

		assertEquals("", text(note, R.id.test));
	}
}
