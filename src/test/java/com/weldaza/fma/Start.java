package com.weldaza.fma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.weldaza.fma.stub.StandInServer;
import com.weldaza.fma.views.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;

/**
 * The start command (README): the host's launcher activity against the stand-in server. Runs with
 * {@code mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false}; not named *Test, so
 * {@code mvn test} leaves it out. Prints the screen shown and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		// The server is started before the splash is built, so any request the splash sends during
		// setup finds it running.
		StandInServer.start();
		Activity shown = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("Started " + shown.getClass().getSimpleName());
		// The splash may start further activities. What gets printed and captured is the one on
		// top once nothing more happens.
		shown = settle(shown);
		System.out.println("Screen shown: " + shown.getClass().getName());
		printTexts(shown.getWindow().getDecorView());
		File png = new File("target/screen.png");
		screenshot(shown.getWindow().getDecorView(), png);
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/** Runs the main looper (background requests run on real threads) and opens every activity the
	 * app starts, until nothing happens for two seconds. Returns the activity on top. */
	static Activity settle(Activity shown) throws Exception {
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 2000) {
			// Pending main-looper work is read before idle() runs it. Checked afterwards, the
			// looper would always look idle.
			boolean progress = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			// Robolectric hands out the latest start first: open them in the order started.
			LinkedList<Intent> started = new LinkedList<Intent>();
			// Drains every intent queued since the last pass. The queue yields the newest first,
			// so each is pushed to the front.
			for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				started.addFirst(next);
			}
			for (Intent next : started) {
				// Only explicit intents can be opened: getComponent() is null for an implicit one.
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				shown = Robolectric.buildActivity(type, next).setup().get();
				System.out.println("Started " + type.getSimpleName());
				progress = true;
			}
			if (progress) {
				quietSince = System.currentTimeMillis();
			}
			// The sleep lets background threads post their results. The loop ends only after 2000
			// ms with no pending work and no new activity.
			Thread.sleep(50);
		}
		return shown;
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		// EditText is tested before TextView because it is also one. An empty field prints its
		// hint in brackets.
		if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
			System.out.println("  [" + ((EditText) view).getHint() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void screenshot(View root, File file) throws Exception {
		// The decor view must be laid out: a width or height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates target/ when it does not exist yet.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
