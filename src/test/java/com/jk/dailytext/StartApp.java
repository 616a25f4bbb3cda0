/*
 * Walks the app from its launcher activity to at most eight screens, one loop turn per screen.
 * Each turn builds the activity named by the current intent, lets its tasks run for about five
 * seconds, prints its visible texts, renders it to a PNG and reports the latest showing dialog and
 * toast. It then takes the next intent the screen started, skipping those aimed outside the
 * package. The walk ends when a screen starts nothing inside the app, or after the eighth screen.
 */
package com.jk.dailytext;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, run by README's start command and not by the normal test run: it sends the
 * launcher intent the way Android does, follows every screen of this app that is started from there,
 * prints each screen's texts, toasts and dialogs, and writes a PNG of each screen to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// If the manifest declares no launcher activity, found is empty and get(0) throws.
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		// setClassName changes launcher itself, so intent and launcher are the same object from
		// here on.
		Intent intent = launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		// The folder is relative to the working directory; PNGs from an earlier run with the same
		// names are overwritten.
		File screens = new File("target/screens");
		screens.mkdirs();
		// The limit of eight ends the walk when screens keep starting each other.
		for (int screen = 1; intent != null && screen <= 8; screen++) {
			// asSubclass throws ClassCastException if the component is not an Activity.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			waitForTasks();
			System.out.println("== screen " + screen + ": " + type.getSimpleName());
			View root = activity.getWindow().getDecorView();
			printTexts(root);
			draw(root, new File(screens, screen + "-" + type.getSimpleName() + ".png"));
			// The latest dialog is tracked across the whole run, so isShowing drops dialogs that
			// are already dismissed.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("-- dialog");
				printTexts(dialog.getWindow().getDecorView());
				draw(dialog.getWindow().getDecorView(), new File(screens, screen + "-dialog.png"));
			}
			if (ShadowToast.shownToastCount() > 0) {
				System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
			}
			// Resetting means the next screen's toast count covers only its own toasts.
			ShadowToast.reset();
			intent = shadowOf(activity).getNextStartedActivity();
			// getNextStartedActivity hands out intents in order, so the loop drains implicit
			// intents and those for other packages until it reaches one of this app's screens or
			// runs out.
			while (intent != null && (intent.getComponent() == null
					|| !intent.getComponent().getPackageName().equals(activity.getPackageName()))) {
				System.out.println("-- starts outside the app: " + intent);
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
	}

	/** Lets the background tasks that a screen started finish and deliver their results. */
	private static void waitForTasks() throws InterruptedException {
		// 50 rounds of 100 ms is about five seconds of real time: sleeping lets background threads
		// work, and idling delivers what they posted to the main thread.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
	}

	private static void printTexts(View view) {
		// Returns for both INVISIBLE and GONE, so no text of a hidden subtree is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their non-empty texts are printed as well.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void draw(View view, File file) throws Exception {
		int width = view.getResources().getDisplayMetrics().widthPixels;
		int height = view.getResources().getDisplayMetrics().heightPixels;
		// The width is exactly the screen width, and the height is at most the screen height, so
		// taller content is cut off in the picture.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// createBitmap rejects a zero size, so a view that measures 0 pixels high still gets a
		// 1-pixel bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  (picture: " + file + ")");
	}
}
