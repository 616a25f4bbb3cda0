/*
 * Lists the language packs offered by Downloader, marks the ones already installed, and lets the
 * user download, update or delete each. onCreate builds one row and one hidden progress bar per
 * offered pack. A download click starts a DownloaderTask and shows that row's bar; a confirmed
 * delete calls Toolkit.deleteLanguage and turns the row back to the download icon. When no list
 * comes back, a toast reports it and the retry button restarts the activity. The close button and
 * the back key both return to MainActivity.
 */
package com.jk.dailytext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * This class manages the language pack download
 */

public class DownloadActivity extends Activity {

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView (R.layout.activity_download);
		
		Button close = (Button) findViewById (R.id.go_back);
		close.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				finish ();
				startActivity (intent);
			}
		});
		
		// Offered rows use column 0 as the display name, 1 as the argument to execute, 2 as the
		// language key and 3 as a further task argument; installed rows hold their key in column
		// 0.
		String[][] languages = Downloader.getLanguages (this);
		String[][] installedLanguages = Toolkit.getLanguages(this);
		StringBuffer sb = new StringBuffer ("");
		if (installedLanguages != null)
			for (int i = 0; i < installedLanguages.length; i++) {
				sb.append (installedLanguages[i][0]).append (",");
			}
		// Installed keys are joined as "k1,k2," and each row tests ",k1,k2," for its whole key.
		final String installedLanguagesString = sb.toString ();
		
		if (languages != null) {

			DisplayMetrics dm = new DisplayMetrics ();
			getWindowManager ().getDefaultDisplay ().getMetrics (dm);
			final int width = dm.widthPixels;
			
			LinearLayout list = (LinearLayout) findViewById (R.id.language_list);
			list.removeAllViews ();
			for (int i = 0; i < languages.length; i++) {
				final int j = i;
				// Example: installed "en,es," becomes ",en,es,", so key "es" matches while "e"
				// does not.
				boolean downloaded = ("," + installedLanguagesString).contains ("," + languages[i][2] + ",");
				final Context activity = this; // This activity
				
				LinearLayout row = new LinearLayout (this);
				row.setOrientation (LinearLayout.HORIZONTAL);
				// Row backgrounds alternate by index: even rows light gray, odd rows white.
				row.setBackgroundResource (i % 2 == 0 ? R.color.lightgray : R.color.white);
				row.setMinimumHeight (100);
				row.setMinimumWidth (width);
				row.setPadding (2, 2, 2, 2);
				
				Button delete = new Button (this);
				// Ids are offset by kind: progress bar i, download i + 2500, delete i + 5000. This
				// lets findViewById(j) in the download listener reach row j's progress bar.
				delete.setId (i + 5000);
				delete.setHeight (98);
				delete.setWidth (98);
				delete.setTypeface (Typeface.createFromAsset(getAssets (), "fontawesome-webfont.ttf"));
				delete.setGravity (Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
				delete.setTextSize (25F);
				delete.setText(R.string.ic_delete);
				// INVISIBLE rather than GONE keeps the button's space, so rows without a delete
				// button keep the same layout.
				delete.setVisibility (downloaded ? View.VISIBLE : View.INVISIBLE);
				
				TextView langName = new TextView (this);
				langName.setHeight(98);
				// The name's width leaves 200 px for the two 98 px buttons plus 4 px of row
				// padding.
				langName.setWidth (width - 200);
				langName.setGravity (Gravity.CENTER_VERTICAL);
				langName.setTextSize (20);
				langName.setText (languages[i][0]);

				Button download = new Button (this);
				download.setId (i + 2500);
				download.setHeight (98);
				download.setWidth (98);
				download.setTypeface (Typeface.createFromAsset(getAssets (), "fontawesome-webfont.ttf"));
				download.setGravity (Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
				download.setTextSize (25F);
				download.setText (downloaded ? R.string.ic_update : R.string.ic_download);

				delete.setOnClickListener (new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder (activity)
					    	.setIcon(android.R.drawable.ic_dialog_alert)
					    	.setMessage(R.string.m_delete_question)
					    	.setPositiveButton (R.string.yes, new DialogInterface.OnClickListener() {
						        @Override
						        public void onClick (DialogInterface dialog, int which) {
						        	// Only the delete button is hidden and the icon reset; the row
						        	// stays, so the pack can be downloaded again.
						        	Toolkit.deleteLanguage (activity, languages[j][2]);
						        	delete.setVisibility (View.INVISIBLE);
						        	download.setText (R.string.ic_download);
						        }
					    	})
					    	.setNegativeButton(R.string.no, null)
					    	.show ();
						
					}
					
				});
				
				download.setOnClickListener (new View.OnClickListener() {
					@Override
					public void onClick (View v) {
						// j is a final copy of the loop index, so each listener uses its own row's
						// pack and progress bar; the index is also passed to the task.
						new DownloaderTask (activity, languages[j][2], languages[j][3], languages[j][0], j).execute (languages[j][1]);
						((Activity) activity).findViewById (j).setVisibility (View.VISIBLE);
					}
				});

				row.addView (delete);
				row.addView (langName);
				row.addView (download);
				
				ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
				progress.setId (i);
				progress.setMinimumWidth (width);
				progress.setMinimumHeight (15);
				progress.setVisibility (View.GONE);
				
				list.addView (row);
				list.addView (progress);
				
			}
			// Each pack adds two children, a row and then its progress bar, so the logged count is
			// twice the pack count.
			Log.d ("list entries", String.valueOf (list.getChildCount ()));
		} else {
			Toast.makeText (this, R.string.m_no_connection, Toast.LENGTH_LONG).show();	

			Button again = (Button) findViewById (R.id.again);
			again.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Restarts with the same intent to fetch the list again.
					Intent intent = getIntent ();
					finish ();
					startActivity (intent);
					
				}
			});
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so this menu adds no entries.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// Back opens MainActivity instead of returning to the previous screen, as the close button
		// does.
		Intent intent = new Intent (this, MainActivity.class);
		finish ();
		startActivity (intent);
	}
	
}
