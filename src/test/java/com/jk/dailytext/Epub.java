package com.jk.dailytext;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.shadows.ShadowLooper;

import standin.FileServer;

/**
 * Test help: makes small EPUBs in the form the import reads, serves a folder through the stand-in
 * server as the app's HTTP proxy, and waits for the app's background tasks.
 */
class Epub {

	/**
	 * Chapters 1 to 4 are front matter; chapter 5 on is one day each from 1 January 2015, with a
	 * passage that links a note, and a comment.
	 */
	static File make(File file, int days, String... extraEntries) throws Exception {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		StringBuilder opf = new StringBuilder("<manifest>\n");
		for (int chapter = 1; chapter <= days + 4; chapter++) {
			opf.append("<item id=\"chapter" + chapter + "\" href=\"c" + chapter + ".xhtml\"/>\n");
			int day = chapter - 4;
			String body = day < 1 ? "<header><h1>Front</h1></header><p class=\"x\">Front " + chapter + "</p><p class=\"x\">front</p>"
					: "<header><h1>Month " + day + "</h1>\n<h2>Day " + day + "</h2></header>\n"
							+ "<p class=\"t\">Passage " + day + " <a href=\"#n" + day + "\" epub:type=\"noteref\">ref</a></p>\n"
							+ "<p class=\"b\">Comment " + day + "</p>\n<div id=\"n" + day + "\">Note " + day + "</div>";
			put(zip, "OEBPS/c" + chapter + ".xhtml", "<html><body>" + body + "</body></html>");
		}
		put(zip, "OEBPS/content.opf", opf.append("</manifest>\n").toString());
		for (String name : extraEntries) {
			put(zip, name, "x");
		}
		zip.close();
		return file;
	}

	private static void put(ZipOutputStream zip, String name, String text) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes("UTF-8"));
		zip.closeEntry();
	}

	/** Serves the folder to the app through the stand-in, whatever host it asks for. */
	static HttpServer serve(File folder) throws Exception {
		HttpServer server = FileServer.start(folder, 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	/** Runs the main looper until the condition holds, while background tasks go on. */
	static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}
}
