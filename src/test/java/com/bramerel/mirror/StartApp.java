/*
 * Starts MainActivity with window focus and waits for the loading overlay to leave. It then prints
 * the tree of visible views with their ids, sizes and texts, and draws the window's decor view
 * into target/home-screen.png for manual inspection.
 */
package com.bramerel.mirror;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as Android would: `mvn test -Dtest=StartApp`. Its name keeps it out of `mvn test`. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
		View overlay = activity.findViewById(R.id.loadingContainerR);
		// At most 110 × 100 ms = 11 s, past the ten-second loading timer, and the loop stops early
		// once the overlay is no longer visible.
		for (int i = 0; i < 110 && overlay.getVisibility() == View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		View decor = activity.getWindow().getDecorView();
		System.out.println("Home screen shows:");
		print(activity.findViewById(android.R.id.content), "  ");
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing gives real pixels only because the class runs in native graphics mode.
		decor.draw(new Canvas(screen));
		// The path is relative to the working directory, so target must already exist there.
		try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/home-screen.png");
	}

	private static void print(View view, String indent) {
		// A hidden or gone view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views without an id print an empty id, because getResourceEntryName cannot resolve
		// NO_ID.
		String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
		System.out.println(indent + view.getClass().getSimpleName() + " " + id + " " + view.getWidth() + "x"
				+ view.getHeight() + (view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : ""));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
