/*
 * Runs downloadEpub off the UI thread once per given url, passing that url as the online link base
 * and the same EPUB address each time. The result is reported on the UI thread. row doubles as the
 * progress bar id, while row + 2500 and row + 5000 address a button to mark done and a view to
 * reveal.
 */
package com.jk.dailytext;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class DownloaderTask extends AsyncTask<String, Integer, Integer>
{
	private Context context;
	private String language, languageLong, epubURL;
	private int row;
	private boolean success = true;

	public DownloaderTask(Context context, String language, String epubURL, String languageLong, int row)
	{
		this.context = context;
		this.language = language;
		this.languageLong = languageLong;
		this.row = row;
		this.epubURL = epubURL;
	}

	@Override
	protected Integer doInBackground(String... urls)
	{
		int count = 0;
		try
		{
			for (int i = 0; i < urls.length; i++)
			{
				// Each successful call adds 12. An exception ends the loop, keeps the sum so far
				// and marks failure.
				count += Downloader.downloadEpub(context, epubURL, urls[i], language, row);
				if (isCancelled()) break;
			}
		}
		catch (Exception e)
		{
			Debugger.error(e);
			success = false;
			e.printStackTrace();
		}
		return count;
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		// Success requires no exception and a positive count. It then also saves the long language
		// name; the view with id row is hidden in every case.
		if (success && result > 0)
		{
			Toast.makeText(context, context.getResources().getString(R.string.m_download_completed, result), Toast.LENGTH_LONG).show();
			((Button) ((Activity) context).findViewById(row + 2500)).setText(R.string.ic_check);
			((Button) ((Activity) context).findViewById(row + 5000)).setVisibility(View.VISIBLE);
			try
			{
				Downloader.saveFile("/" + language, "longname.txt", languageLong, context);
			}
			catch (Exception e)
			{
				Debugger.error(e);
				e.printStackTrace();
			}
		}
		else Toast.makeText(context, R.string.m_download_failed, Toast.LENGTH_LONG).show();
		((Activity) context).findViewById(row).setVisibility(View.GONE);
	}
}
