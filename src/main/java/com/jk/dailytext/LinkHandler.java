/*
 * Opens a file named by the path of the incoming intent's data URI and shows its text, closing
 * when the text is tapped. getResource resolves that path under the app's private files directory.
 * Background color, text color, size and typeface come from the same preference keys and Toolkit
 * helper used by the main screen.
 */
package com.jk.dailytext;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class LinkHandler extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_link_handler);

		TextView textView = (TextView) this.findViewById(R.id.test);

		// The intent must carry a data URI; if getResource returns null, setText shows an empty
		// view.
		String data = this.getResource(getIntent().getData().getPath());

		textView.setText(data);

		// Tapping anywhere on the text closes the screen.
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		(this.findViewById(R.id.container)).setBackgroundColor(sharedPreferences.getInt("settings_main_background_color",
				0xffe8e8e8));

		textView.setTextColor(sharedPreferences.getInt("settings_main_text_color", 0xFF000000));
		textView.setTextSize(sharedPreferences.getInt("settings_main_text_size", 12));

		Typeface typeface = Toolkit.getTypeface(this);
		textView.setTypeface(typeface);
	}

	// reads a file from the app's files directory, returns null on failure
	private String getResource(String url) {
		String result = null;

		try {
			StringBuffer fileData = new StringBuffer();
			// Both paths are made canonical, so ".." segments and symbolic links are resolved
			// before the comparison; a path such as "/../shared_prefs/x.xml" resolves outside the
			// directory and gives null, and the directory itself also fails because a separator is
			// appended to the prefix.
			File base = this.getFilesDir().getCanonicalFile();
			File file = new File(this.getFilesDir() + url).getCanonicalFile();
			if (!file.getPath().startsWith(base.getPath() + File.separator)) {
				return result;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line terminators, so each line gets "\n" back, and the result
				// always ends with one even when the file does not.
				fileData.append(line).append("\n");
			}
			reader.close();
			result = fileData.toString();
		} catch (Exception e) {

		}

		// result stays null when any step above threw, for example when the file does not exist.
		return result;
	}

}
