/*
 * Tests DownloadActivity and Downloader against files served from a temporary folder. Epub.serve
 * starts a local HTTP server and points the http.proxyHost and http.proxyPort properties at it, so
 * the app's requests for the list and the EPUBs reach that folder. Each test writes
 * new_joined_urls.txt with records joined by four tildes, opens the activity, and then checks the
 * rows it built, a clicked install or delete, or a direct Downloader.downloadEpub call. Installed
 * packs are read back as Java-serialized String[][] month files.
 */
package com.jk.dailytext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

	@Rule
	public TemporaryFolder served = new TemporaryFolder();

	private HttpServer server;

	/**
	 * Runs after every test, including failed ones; without clearing the proxy properties, later
	 * tests in the same JVM would still send HTTP to a stopped port.
	 */
	@After
	public void stopServing() {
		if (server != null) {
			server.stop(0);
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Builds one list record of four fields joined by two tildes: the upper-cased key as its name,
	 * a base URL for day pages, the key, and the EPUB's URL. For example, record("en") begins with
	 * EN~~.
	 */
	private static String record(String key) {
		return key.toUpperCase() + "~~http://dailytext-urls.example/" + key + "/dt~~" + key
				+ "~~http://dailytext-urls.example/epub/" + key + ".epub";
	}

	private DownloadActivity openWithList(String... records) throws Exception {
		Files.write(new File(served.getRoot(), "new_joined_urls.txt").toPath(), String.join("~~~~", records).getBytes("UTF-8"));
		// One server per test serves the folder; a second call only rewrites the list file, which
		// the next activity fetches.
		if (server == null) {
			server = Epub.serve(served.getRoot());
		}
		// setup takes the activity through create, start and resume, which starts the list fetch.
		return Robolectric.buildActivity(DownloadActivity.class).setup().get();
	}

	private static String rowName(DownloadActivity activity, int row) {
		LinearLayout list = (LinearLayout) activity.findViewById(R.id.language_list);
		// Each row takes two child positions in language_list, so row n is child 2n, and that
		// child's second child holds the shown name.
		return ((TextView) ((ViewGroup) list.getChildAt(2 * row)).getChildAt(1)).getText().toString();
	}

	private static Object read(File file) throws Exception {
		// Month files are Java-serialized, so ObjectInputStream reads each one back as a single
		// object.
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		Object object = in.readObject();
		in.close();
		return object;
	}

	@Test
	public void listsServerRowsAndMarksInstalledPack() throws Exception {
		// Built without setup only to get the files folder, where a de folder makes German look
		// installed before the activity under test opens.
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).get();
		new File(activity.getFilesDir(), "de").mkdirs();

		activity = openWithList(record("en"), record("de"), record("es"), record("it"));

		// Four records give eight children, two per row.
		assertEquals(8, ((LinearLayout) activity.findViewById(R.id.language_list)).getChildCount());
		assertEquals("IT", rowName(activity, 3));
		// de, the second record, has a folder, so the button at 1 + 2500 must read as update and
		// the view at 1 + 5000 must be visible; those at 2500 and 5000, for en, must read as
		// download and stay invisible.
		assertEquals(activity.getString(R.string.ic_update), ((Button) activity.findViewById(1 + 2500)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(1 + 5000).getVisibility());
		assertEquals(activity.getString(R.string.ic_download), ((Button) activity.findViewById(2500)).getText().toString());
		assertEquals(View.INVISIBLE, activity.findViewById(5000).getVisibility());
	}

	@Test
	public void showsBundledRowsWithoutServerOrWithShortList() throws Exception {
		// A port is bound and then closed, so the proxy points where nothing listens and the list
		// fetch fails; the activity must fall back to its bundled rows, with English first and
		// Français fourth.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		assertEquals("English", rowName(activity, 0));
		assertEquals("Français", rowName(activity, 3));

		// A three-record list still leaves the bundled rows in place: English comes first, and the
		// eight children make four rows, not three.
		activity = openWithList(record("en"), record("de"), record("es"));
		assertEquals("English", rowName(activity, 0));
		assertEquals(8, ((LinearLayout) activity.findViewById(R.id.language_list)).getChildCount());
	}

	@Test
	public void installsPackFromItsEpub() throws Exception {
		new File(served.getRoot(), "epub").mkdirs();
		// Two days give four front chapters and then chapters for 1 and 2 January 2015.
		Epub.make(new File(served.getRoot(), "epub/en.epub"), 2);
		DownloadActivity activity = openWithList(record("en"), record("de"), record("es"), record("it"));

		activity.findViewById(2500).performClick();
		// The install runs in the background; waitFor idles the main looper up to 200 times, 50 ms
		// apart, about ten seconds in all, until a toast appears.
		Epub.waitFor(() -> ShadowToast.shownToastCount() > 0);

		assertEquals(activity.getString(R.string.m_download_completed, 12), ShadowToast.getTextOfLatestToast());
		assertEquals(activity.getString(R.string.ic_check), ((Button) activity.findViewById(2500)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(5000).getVisibility());
		assertEquals(View.GONE, activity.findViewById(0).getVisibility());
		File pack = new File(activity.getFilesDir(), "en");
		String[][] january = (String[][]) read(new File(pack, "2015_1.txt"));
		// A month file holds a header row at index 0 and one row per day, so January gives 32 rows
		// and row 2 is 2 January.
		assertEquals(32, january.length);
		assertEquals("Day 2", january[2][0]);
		// The EPUB's in-page note anchor becomes a com.jk.dailytext link to res/1 in the pack, and
		// that file holds the note's text.
		assertEquals("Passage 2 <a href=\"com.jk.dailytext:///en/res/1\" >ref</a>", january[2][1]);
		assertEquals("Comment 2", january[2][2]);
		assertEquals("http://dailytext-urls.example/en/dt/2015/1/2", january[2][3]);
		// The fifth field starts as "false"; the favourite tests show it becoming "true" once a
		// day is marked.
		assertEquals("false", january[2][4]);
		assertEquals("Note 2", new String(Files.readAllBytes(new File(pack, "res/1").toPath())));
		// After the install, Toolkit.getLanguages lists the pack under its list name, EN.
		assertEquals("EN", Toolkit.getLanguages(activity)[0][1]);
	}

	@Test
	public void epubThatIsNotZipFailsAndLeavesNoPack() throws Exception {
		new File(served.getRoot(), "epub").mkdirs();
		// These bytes are not a zip, so the install must fail.
		Files.write(new File(served.getRoot(), "epub/en.epub").toPath(), "not a zip".getBytes());
		DownloadActivity activity = openWithList(record("en"), record("de"), record("es"), record("it"));

		activity.findViewById(2500).performClick();
		Epub.waitFor(() -> ShadowToast.shownToastCount() > 0);

		assertEquals(activity.getString(R.string.m_download_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(activity.getFilesDir(), "en/longname.txt").exists());
		// Neither the long name nor the extract folder may remain, so MainActivity still finds no
		// pack and sends the user to DownloadActivity.
		assertFalse(new File(activity.getFilesDir(), "temp_extracted").exists());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(DownloadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deletesPackOnlyWhenConfirmed() throws Exception {
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).get();
		File pack = new File(activity.getFilesDir(), "de");
		// A note file inside de checks that delete removes a folder that has contents.
		new File(pack, "res").mkdirs();
		Files.write(new File(pack, "res/0").toPath(), "note".getBytes());
		activity = openWithList(record("en"), record("de"), record("es"), record("it"));

		activity.findViewById(1 + 5000).performClick();
		// A negative answer must keep the folder; the positive one deletes it, hides the delete
		// view and turns the button back to download.
		FavoriteActivityTest.answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(pack.exists());

		activity.findViewById(1 + 5000).performClick();
		FavoriteActivityTest.answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(pack.exists());
		assertEquals(View.INVISIBLE, activity.findViewById(1 + 5000).getVisibility());
		assertEquals(activity.getString(R.string.ic_download), ((Button) activity.findViewById(1 + 2500)).getText().toString());
	}

	@Test
	public void importRollsIntoFebruaryAndSkipsFrontChapters() throws Exception {
		new File(served.getRoot(), "epub").mkdirs();
		// 33 days run past January's 31, so days 32 and 33 must land in February.
		Epub.make(new File(served.getRoot(), "epub/en.epub"), 33);
		// A one-record list is enough, since downloadEpub is called directly with the EPUB's URL
		// and no row is clicked.
		DownloadActivity activity = openWithList("short");

		Downloader.downloadEpub(activity, "http://dailytext-urls.example/epub/en.epub", "false", "en", 0);

		String[][] january = (String[][]) read(new File(activity.getFilesDir(), "en/2015_1.txt"));
		String[][] february = (String[][]) read(new File(activity.getFilesDir(), "en/2015_2.txt"));
		assertEquals("Day 1", january[1][0]);
		assertTrue(january[1][1].startsWith("Passage 1 "));
		assertEquals("Day 31", january[31][0]);
		// February 2015 has 28 days, so the file has 29 rows, and its header row holds "2" for the
		// month at index 2.
		assertEquals(29, february.length);
		assertEquals("2", february[0][2]);
		assertEquals("Day 32", february[1][0]);
		assertEquals("Comment 33", february[2][2]);
		// Day 33 falls on 2 February, and its URL field is null; 3 February lies past the EPUB's
		// last day, so its row stays null.
		assertEquals(null, february[2][3]);
		assertEquals(null, february[3][0]);
	}

	@Test
	public void refusesZipEntryOutsideExtractFolder() throws Exception {
		new File(served.getRoot(), "epub").mkdirs();
		// An extra entry named ../outside.txt would resolve outside the extract folder;
		// downloadEpub must throw IOException and write neither that file nor a month file.
		Epub.make(new File(served.getRoot(), "epub/en.epub"), 1, "../outside.txt");
		DownloadActivity activity = openWithList("short");

		try {
			Downloader.downloadEpub(activity, "http://dailytext-urls.example/epub/en.epub", "false", "en", 0);
			fail();
		} catch (IOException expected) {
			assertFalse(new File(activity.getFilesDir(), "outside.txt").exists());
			assertFalse(new File(activity.getFilesDir(), "en/2015_1.txt").exists());
		}
	}
}
