/*
 * Runs as one Robolectric test. A local back-end is started with port 0 and its reported port is
 * handed to the app through a system property. The main looper is then pumped until the launcher
 * activity asks to start another one. That intent is built into its own activity and given about
 * two more seconds of looper time, then its visible view tree is walked for texts and drawn. The
 * back-end is stopped in a finally block whether or not a step throws.
 */
package com.obvevio.tapnsell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import tapnsell.backend.Backend;

/**
 * The start command (see README): starts the back-end replacement with the seed file, then the app
 * as Android would (its launcher, SplashActivity, under Robolectric), follows it to the screen it
 * opens, prints the texts that screen shows and writes a PNG of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The seed path can be overridden with -Dseed; the default is relative to the working
		// directory.
		String seed = System.getProperty("seed", "stubs/backend/seed.json");
		Backend backend = new Backend(0, seed);
		// Set before the splash activity is built, so any code run during its setup already sees
		// the back-end's address.
		System.setProperty("tapnsell.server", "http://127.0.0.1:" + backend.port() + "/");
		try {
			Activity splash = Robolectric.buildActivity(SplashActivity.class,
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
			long end = System.currentTimeMillis() + 30000;
			Intent next;
			// The started-activity check comes first, so an intent issued during setup is caught
			// without idling; idle runs what is queued on the main looper, and the sleep gives
			// background threads time to progress.
			while ((next = shadowOf(splash).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			if (next == null) {
				throw new AssertionError("the app did not leave " + splash.getClass().getSimpleName());
			}
			// The activity class is loaded by the name in the intent's component; asSubclass
			// throws ClassCastException if that class is not an Activity.
			Activity screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// Unlike the splash loop, there is no condition here, only a fixed wait of 20 rounds
			// of 100 ms.
			for (int i = 0; i < 20; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			System.out.println("Screen: " + screen.getClass().getName());
			print(screen.getWindow().getDecorView());
			View root = screen.getWindow().getDecorView();
			// The size comes from the layout done during setup; a zero width or height makes
			// createBitmap throw IllegalArgumentException.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// Relative to the working directory; FileOutputStream throws FileNotFoundException if
			// target does not exist.
			File png = new File("target/screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: " + png.getAbsolutePath());
		} finally {
			backend.stop();
		}
	}

	/**
	 * Pre-order walk: a subtree that is not shown is skipped whole, and empty texts are not
	 * printed.
	 */
	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
