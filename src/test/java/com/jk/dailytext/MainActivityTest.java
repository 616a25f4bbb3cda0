package com.jk.dailytext;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void withoutPackStartOpensDownloader() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(main.getString(R.string.m_no_language), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fontInstallerShowsItsLayout() {
		FontInstaller installer = Robolectric.buildActivity(FontInstaller.class).setup().get();

		ViewGroup content = (ViewGroup) installer.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
	}
}
