/*
 * Fetches daily texts for one language and stores each month under the app's files dir as a
 * serialized String[][] named year_month.txt. download scrapes the online library month by month,
 * starting at the current month, until a month page has no results or no daily text, then calls
 * downloadEpub unless epubURL is "false". downloadEpub downloads a zip, extracts it to a temporary
 * folder, and parses its chapter pages into the same month layout plus numbered note files. Both
 * find a ProgressBar by id through the passed Context, which must be an Activity. getLanguages
 * reads the language list from a remote text file, with a bundled serialized list as fallback.
 */
package com.jk.dailytext;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Downloader
{
	/**
	 * Returns the number of months saved, or 0 when the today menu entry has the disabled class.
	 * Every Jsoup request blocks the calling thread.
	 */
	public static int download(String url, Context context, String language, String epubURL, int progressBar) throws Exception
	{
		String wol_link = "http://wol.jw.org";
		String wol_now = url;
		int numberOfMonths = 0;
		boolean loadNextMonth = true;

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		// maxMonth counts the months left in this year, so progress ends near 100 by December:
		// starting in October gives 13 - 10 = 3 and steps of 100 / 3 = 33, that is 33, 66 and 99.
		int maxMonth = 13 - month;
		int lastMonth = 0;

		// set progress to 0
		((ProgressBar) ((Activity) context).findViewById(progressBar)).setProgress(0);

		Document document;
		Element menuToday = Jsoup.connect(wol_now).get().getElementById("menuToday");
		if (menuToday.hasClass("disabled")) return 0;
		// The today link's href becomes the base path for every month and day address built below.
		wol_now = menuToday.getElementsByAttribute("href").get(0).attr("href");
		// The path under wol_link has the form <today path>/<year>/<month>/1.
		String date = wol_now + "/" + year + "/" + month + "/1";
		while (loadNextMonth)
		{
			Elements links = Jsoup.connect(wol_link + date).get().getElementsByClass("results");
			// The first result on a month page links to that month's day 1.
			if (links.size() < 1) break;

			String day1_link = links.get(0).child(0).getElementsByAttribute("href").get(0).attr("href");
			document = Jsoup.connect(wol_link + day1_link).get();
			// A day-one page without the DailyText class ends the loop, since that month is not
			// available.
			if (document.getElementsByClass("docClass-DailyText").size() < 1) break;

			// The children are a title followed by three elements per day, so rows = (children -
			// 1) / 3 + 1. For example, 94 children give 32 rows: the title row plus days 1 to 31.
			String[][] texts = new String[(document.getElementById("main").child(0).child(0).children().size() - 1) / 3 + 1][5];
			Elements elements = document.getElementById("main").child(0).child(0).children();

			// get title...
			texts[0][0] = elements.get(0).text();
			// Row 0 holds the title, year and month. Columns 3 and 4 are used only in day rows.
			texts[0][1] = year + "";
			texts[0][2] = month + "";
			texts[0][3] = null;
			texts[0][4] = null;

			// get texts
			for (int i = 1, daysOfMonth = 1; i < elements.size() - 2; i += 3, daysOfMonth++)
			{
				// i takes the values 1, 4, 7 and so on. With 94 children the last start is 91,
				// whose three elements end at 93. Each day row stores three texts, a link back to
				// that day's page and the string "false".
				texts[daysOfMonth][0] = elements.get(i).text();
				texts[daysOfMonth][1] = elements.get(i + 1).text();
				texts[daysOfMonth][2] = elements.get(i + 2).text();
				texts[daysOfMonth][3] = wol_link + wol_now + "/" + year + "/" + month + "/" + daysOfMonth;
				texts[daysOfMonth][4] = "false";
			}

			// save month
			saveFile("/" + language, year + "_" + month + ".txt", texts, context);

			numberOfMonths++;
			((ProgressBar) ((Activity) context).findViewById(progressBar)).setProgress(100 / maxMonth * (++lastMonth));
			// After December, maxMonth becomes 12, so each later month adds 100 / 12 = 8 through
			// integer division.
			if (month < 12) month++;
			else
			{
				month = 1;
				lastMonth = 0;
				maxMonth = 12;
				year++;
			}

			date = wol_now + "/" + year + "/" + month + "/1";
		}

		// The EPUB step adds 12 when it succeeds.
		return epubURL.equals("false") ? numberOfMonths : (numberOfMonths += downloadEpub(context, epubURL, url, language, progressBar));
	}

	/**
	 * Unpacks a 2015 EPUB into one file per month, 2015_1.txt to 2015_12.txt, and saves each
	 * linked note as a numbered resource. Returns 12; a parsing failure is thrown to the caller.
	 */
	public static int downloadEpub(Context context, String url, String wol_now, String language, int progressBarID) throws Exception
	{
		// Both temporary paths live in the files dir. The archive is deleted after extraction, and
		// the folder is removed in the finally block.
		String filePath = context.getFilesDir().getAbsolutePath() + "/temp.epub";
		String extractPath = context.getFilesDir().getAbsolutePath() + "/temp_extracted";

		URL website = new URL(url);
		ProgressBar progressBar = ((ProgressBar) ((Activity) context).findViewById(progressBarID));
		progressBar.setProgress(0);
		// Max 13 allows 1 step for the download, then month + 1 each time one of the first eleven
		// months is saved.
		progressBar.setMax(13);

		FileOutputStream fos = new FileOutputStream(filePath);
		InputStream is = website.openConnection().getInputStream();

		byte[] buffer = new byte[4096];
		int theBytes;

		// Copies the body in 4 KB chunks until read returns -1.
		while ((theBytes = is.read(buffer)) > 0)
		{
			fos.write(buffer, 0, theBytes);
		}
		progressBar.setProgress(1);

		fos.close();
		is.close();

		new File(extractPath).mkdir();

		try
		{
			ZipFile zipFile = new ZipFile(filePath);
			for (Object header : zipFile.getFileHeaders())
			{
				FileHeader fileHeader = (FileHeader) header;
				// Each entry name is checked against the extract folder before extraction, so a
				// name such as ../x raises an IOException instead of writing outside it.
				resolveInside(extractPath, fileHeader.getFileName());
				zipFile.extractFile(fileHeader, extractPath);
			}
		}
		catch (Exception e)
		{
			// A file that is not a zip, or a refused entry, leaves no extract folder behind,
			// since any folder in the files dir counts as a language pack.
			Toolkit.deleteDirectory(new File(extractPath));
			throw e;
		}

		new File(filePath).delete();

		try
		{
			File file = new File(extractPath + "/OEBPS/content.opf");

			String line;
			ArrayList<String> chapterNames = new ArrayList<String>();
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			while ((line = br.readLine()) != null)
			{
				// Manifest lines with a chapter id are kept in file order, one per day. Lines
				// containing "extracted" are skipped, as are exactly chapter1 to chapter4; the
				// closing quote keeps chapter10 and higher. The href value is pulled out and
				// resolved inside the extract folder.
				if (line.contains("id=\"chapter") && !line.contains("extracted") && !line.contains("id=\"chapter1\"") && !line.contains("id=\"chapter2\"") && !line.contains("id=\"chapter3\"") && !line.contains("id=\"chapter4\""))
					chapterNames.add(resolveInside(extractPath, "OEBPS/" + line.replaceAll(".*href=\"(.*?)\".*", "$1")).getPath());
			}
			br.close();

			String fileName, string;
			StringBuffer stringBuffer;
			Matcher matcher, linkMatcher, noteMatcher;
			Pattern pattern, linkPattern, notePattern;
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, 2015);
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			// Lenient mode lets the later DAY_OF_YEAR additions roll over into the next month.
			calendar.setLenient(true);
			int month = calendar.get(Calendar.MONTH) + 1;
			int dayOfMonth = 1;
			String[][] content = null;
			int resourceCounter = 0;

			// The path has no files-dir prefix. saveFile adds that prefix, so notes land in
			// <filesDir>/<language>/res/<n>, while the link text carries the path without it.
			File resourcePath = new File("/" + language + "/res");
			resourcePath.mkdirs();

			// Each chapter is one candidate day. The calendar advances only when a chapter is
			// accepted.
			for (int i = 0; i < chapterNames.size(); i++)
			{
				// load next month
				if (calendar.get(Calendar.DAY_OF_MONTH) == 1)
				{
					// On the first of a month, the previous month's array, if any, is saved. A new
					// array is then sized to the month's days plus a header row, so February gives
					// 28 + 1 = 29 rows.
					if (content != null)
					{
						progressBar.setProgress(month + 1);
						saveFile("/" + language, "2015_" + month + ".txt", content, context);
						month++;
					}

					content = new String[calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + 1][5];
					content[0][1] = "2015";
					content[0][2] = month + "";
					dayOfMonth = 1;
				}

				// read daily text file
				stringBuffer = new StringBuffer();
				br = new BufferedReader(new InputStreamReader(new FileInputStream(chapterNames.get(i))));
				while ((line = br.readLine()) != null) stringBuffer.append(line).append("\n");
				br.close();

				// title
				pattern = Pattern.compile("(?sm)<header>(.*?)</header>");
				matcher = pattern.matcher(stringBuffer);
				if (matcher.find())
				{
					// The header's text without tags. When it spans lines, the first line is the
					// month title for row 0 and the rest is the day title.
					string = matcher.group(1).replaceAll("<.*?>", "").trim();
					if (string.contains("\n"))
					{
						content[0][0] = string.substring(0, string.indexOf("\n"));
						string = string.substring(string.indexOf("\n") + 1);
					}
					content[dayOfMonth][0] = string;
				}

				// texts
				pattern = Pattern.compile("(?sm)<p\\s.*?</p>");
				// Paragraphs with attributes fill column 1 and then column 2. Once column 2 is
				// set, further paragraphs are ignored.
				matcher = pattern.matcher(stringBuffer);
				linkPattern = Pattern.compile("href=\"(.*?)\"");
				for (; matcher.find(); )
				{
					if (content[dayOfMonth][2] == null)
					{
						fileName = matcher.group();
						// Anchor tags are shielded with ~- and -~ markers while every other tag is
						// stripped, then restored, so only links survive. The noteref attribute is
						// removed.
						string = fileName.replaceAll("<(/?a.*?)>", "~-$1-~").replaceAll("<.*?>", "").replaceAll("~-", "<").replaceAll("-~", ">").replaceAll("epub:type=\"noteref\"", "");
						linkMatcher = linkPattern.matcher(string);

						// store each linked note as a resource file and point the link to it
						while (linkMatcher.find())
						{
							fileName = linkMatcher.group(1);
							String noteText = "";
							// A #id link takes the last div with that id in the same chapter. Any
							// other link reads the named file, without its fragment, inside the
							// extract folder and drops aside and title blocks.
							if (fileName.startsWith("#"))
							{
								notePattern = Pattern.compile("id=\"" + fileName.substring(1) + "\".*?>(.*?)</div>");
								noteMatcher = notePattern.matcher(stringBuffer);
								for (; noteMatcher.find(); ) noteText = noteMatcher.group(1);
							}
							else
							{
								StringBuffer noteBuffer = new StringBuffer();
								BufferedReader noteReader = new BufferedReader(new InputStreamReader(new FileInputStream(resolveInside(extractPath, "OEBPS/" + fileName.split("#")[0]))));
								while ((line = noteReader.readLine()) != null) noteBuffer.append(line).append("\n");
								noteReader.close();
								noteText = noteBuffer.toString().replaceAll("<aside.*?</aside>", "").replaceAll("<title.*?</title>", "");
							}
							string = string.replaceAll(fileName, "com.jk.dailytext://" + resourcePath.getAbsolutePath() + "/" + resourceCounter);
							saveFile(resourcePath.getAbsolutePath(), resourceCounter + "", noteText.replaceAll("<br />", "\n").replaceAll("&nbsp;", " ").replaceAll("<.*?>", "").replaceAll("\\^", "").trim(),
									context);
							resourceCounter++;
						}

						content[dayOfMonth][content[dayOfMonth][1] == null ? 1 : 2] = string;
					}
				}

				// A first-of-month chapter with a title but no second text is dropped. content
				// becomes null and the calendar stays put, so the next chapter allocates a fresh
				// array for the same month.
				if (dayOfMonth == 1 && content[dayOfMonth][0] != null && content[dayOfMonth][2] == null)
				{
					content = null;
				}
				else
				{
					// title (fallback, when app fails on title)
					if (content[dayOfMonth][0] == null)
					{
						// This fallback runs only when the header gave no title. It uses
						// paragraphs with an id. On day 1 the first match is skipped, and the next
						// three matches give the title, the first text and the second text.
						pattern = Pattern.compile("<p id=.*?>(.*?)</p>");
						matcher = pattern.matcher(stringBuffer);
						if (dayOfMonth == 1) matcher.find();
						if (matcher.find()) content[dayOfMonth][0] = matcher.group(1).replaceAll("<.*?>", "").trim();

						// texts
						if (matcher.find())
						{
							// Link handling matches the paragraph loop above.
							fileName = matcher.group(1);

							string = fileName.replaceAll("<(/?a.*?)>", "~-$1-~").replaceAll("<.*?>", "").replaceAll("~-", "<").replaceAll("-~", ">").replaceAll("epub:type=\"noteref\"", "");
							linkMatcher = linkPattern.matcher(string);

							while (linkMatcher.find())
							{
								fileName = linkMatcher.group(1);
								String noteText = "";
								if (fileName.startsWith("#"))
								{
									notePattern = Pattern.compile("id=\"" + fileName.substring(1) + "\".*?>(.*?)</div>");
									noteMatcher = notePattern.matcher(stringBuffer);
									for (; noteMatcher.find(); ) noteText = noteMatcher.group(1);
								}
								else
								{
									StringBuffer noteBuffer = new StringBuffer();
									BufferedReader noteReader = new BufferedReader(new InputStreamReader(new FileInputStream(resolveInside(extractPath, "OEBPS/" + fileName.split("#")[0]))));
									while ((line = noteReader.readLine()) != null) noteBuffer.append(line).append("\n");
									noteReader.close();
									noteText = noteBuffer.toString().replaceAll("<aside.*?</aside>", "").replaceAll("<title.*?</title>", "");
								}
								string = string.replaceAll(fileName, "com.jk.dailytext://" + resourcePath.getAbsolutePath() + "/" + resourceCounter);
								saveFile(resourcePath.getAbsolutePath(), resourceCounter + "", noteText.replaceAll("<br />", "\n").replaceAll("&nbsp;", " ").replaceAll("<.*?>", "").replaceAll("\\^", "").trim(),
										context);
								resourceCounter++;
							}

							content[dayOfMonth][1] = string;
						}

						if (matcher.find())
						{
							fileName = matcher.group(1);

							string = fileName.replaceAll("<(/?a.*?)>", "~-$1-~").replaceAll("<.*?>", "").replaceAll("~-", "<").replaceAll("-~", ">").replaceAll("epub:type=\"noteref\"", "");
							linkMatcher = linkPattern.matcher(string);

							while (linkMatcher.find())
							{
								fileName = linkMatcher.group(1);
								String noteText = "";
								if (fileName.startsWith("#"))
								{
									notePattern = Pattern.compile("id=\"" + fileName.substring(1) + "\".*?>(.*?)</div>");
									noteMatcher = notePattern.matcher(stringBuffer);
									for (; noteMatcher.find(); ) noteText = noteMatcher.group(1);
								}
								else
								{
									StringBuffer noteBuffer = new StringBuffer();
									BufferedReader noteReader = new BufferedReader(new InputStreamReader(new FileInputStream(resolveInside(extractPath, "OEBPS/" + fileName.split("#")[0]))));
									while ((line = noteReader.readLine()) != null) noteBuffer.append(line).append("\n");
									noteReader.close();
									noteText = noteBuffer.toString().replaceAll("<aside.*?</aside>", "").replaceAll("<title.*?</title>", "");
								}
								string = string.replaceAll(fileName, "com.jk.dailytext://" + resourcePath.getAbsolutePath() + "/" + resourceCounter);
								saveFile(resourcePath.getAbsolutePath(), resourceCounter + "", noteText.replaceAll("<br />", "\n").replaceAll("&nbsp;", " ").replaceAll("<.*?>", "").replaceAll("\\^", "").trim(),
										context);
								resourceCounter++;
							}

							content[dayOfMonth][2] = string;
						}
					}

					// add links to wol
					if (!wol_now.contentEquals("false"))
					{
						// Column 3 gets the online link only when wol_now is not "false". Column 4
						// starts as "false" for every accepted day.
						content[dayOfMonth][3] = wol_now + "/2015/" + month + "/" + dayOfMonth;
					}

					content[dayOfMonth][4] = "false";

					// Moving to the next day of the year crosses month ends, which triggers the
					// save at the top of the loop.
					calendar.add(Calendar.DAY_OF_YEAR, 1);
					dayOfMonth++;
				}
			}
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			// The final month has no following first day to trigger the save inside the loop, so
			// it is saved here.
			saveFile("/" + language, "2015_" + month + ".txt", content, context);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			// Runs on both success and failure, so the extract folder never outlives the call.
			Toolkit.deleteDirectory(new File(extractPath));
		}

		// The result is a fixed 12, regardless of how many months were parsed.
		return 12;
	}

	public static String[][] getLanguages(final Context context)
	{
		try
		{
			// The fetch runs on a background thread, but get() blocks the caller until it
			// finishes. Any failure yields null.
			return new AsyncTask<Void, Void, String[][]>()
			{
				@Override
				protected String[][] doInBackground(Void... params)
				{
					return getLanguagesWithoutAsyncTask(context);
				}
			}.execute().get();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private static String[][] getLanguagesWithoutAsyncTask(Context context)
	{
		try
		{
			// Entries are split on "~~~~" and fields on "~~". A null fetch makes split throw, and
			// fewer than 4 entries also count as failure; both cases fall back to the bundled
			// list.
			String[] strings = getWebsiteContent("http://dailytext-urls.example/new_joined_urls.txt").split("~~~~");
			String[][] languages = new String[strings.length][];
			for (int i = 0; i < strings.length; i++) languages[i] = strings[i].split("~~");
			if (languages == null || languages.length < 4) throw new Exception();
			return languages;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			// fall back to the bundled list
			try
			{
				// The bundled list is a serialized String[][]. If reading it also fails, the
				// result is null.
				ObjectInputStream ois = new ObjectInputStream(context.getResources().openRawResource(R.raw.urls));
				String[][] bundledLanguages = (String[][]) ois.readObject();
				ois.close();
				return bundledLanguages;
			}
			catch (Exception e1)
			{
				Debugger.error(e);
				return null;
			}
		}
	}

	private static String getWebsiteContent(final String urlString)
	{
		StringBuffer stringBuffer = new StringBuffer();
		InputStream is = null;
		BufferedReader br = null;
		String line;

		try
		{
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();
			// The connect timeout is 10 s and the read timeout is 15 s. A timeout is caught like
			// any other error.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			is = conn.getInputStream();
			br = new BufferedReader(new InputStreamReader(is));
			// Each line is re-terminated with "\n", so the text keeps its line breaks.
			while ((line = br.readLine()) != null)
				stringBuffer.append(line).append("\n");
		}
		catch (Exception e)
		{
			Debugger.error(e);
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (is != null) is.close();
				if (br != null) br.close();
			}
			catch (Exception e)
			{
				Debugger.error(e);
				e.printStackTrace();
			}
		}
		// Returns null when nothing was read, which includes every caught error.
		return stringBuffer.length() < 1 ? null : stringBuffer.toString();
	}

	private static File resolveInside(String basePath, String relativePath) throws IOException
	{
		// Both paths are made canonical so that ".." parts are resolved before comparing. With
		// base /f/x, the path a/../../y becomes /f/y and is rejected.
		File base = new File(basePath).getCanonicalFile();
		File file = new File(base, relativePath).getCanonicalFile();
		// Appending the separator stops a sibling such as /f/x2 from passing the prefix test.
		if (!file.equals(base) && !file.getPath().startsWith(base.getPath() + File.separator))
			throw new IOException("Path outside of " + base + ": " + relativePath);
		return file;
	}

	/**
	 * Overwrites the file with the text's bytes in the default charset. Because String is also
	 * Serializable, String arguments pick this more specific overload and are stored raw, not
	 * serialized.
	 */
	public static void saveFile(String path, String fileName, String content, Context context) throws Exception
	{
		File directory = new File(context.getFilesDir().getAbsolutePath() + path);
		directory.mkdirs();
		File file = new File(directory, fileName);
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(content.getBytes());
		fos.close();
	}

	/**
	 * Writes with Java serialization, so readers need ObjectInputStream and the same array type.
	 */
	public static void saveFile(String path, String fileName, Serializable array, Context context) throws Exception
	{
		File directory = new File(context.getFilesDir().getAbsolutePath() + path);
		directory.mkdirs();
		File file = new File(directory, fileName);
		ObjectOutputStream objectOutput;
		objectOutput = new ObjectOutputStream(new FileOutputStream(file));
		objectOutput.writeObject(array);
		objectOutput.flush();
		objectOutput.close();
	}
}
