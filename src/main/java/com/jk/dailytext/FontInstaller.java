/*
 * Displays its own layout and writes one informational log line when created.
 */
package com.jk.dailytext;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class FontInstaller extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_font_installer);
		Log.i("sers", "his");
	}
}
