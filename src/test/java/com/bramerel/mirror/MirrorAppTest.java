/*
 * Drives MainActivity and EditorActivity under Robolectric with native graphics on a 720x1280 dp
 * screen, checking the loading overlay, home layout, button images, storage and camera alerts, ad
 * timing and the mirrored photo. Every test starts from reset(), and tests that want ads call
 * WAMS.serve before start() so that WAMS reads them when the activity asks. Time passes only
 * through idle(), so each timing assertion depends on the sum of the idle calls made before it.
 */
package com.bramerel.mirror;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramerel.mirror.helpers.LoadingHelper;
import com.facebook.ads.NativeAd;
import com.wamslib.WAMS;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The app's jobs (../shared/JOBS.md), each from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w720dp-h1280dp")
public class MirrorAppTest {

	@Before
	public void reset() {
		// These flags are static and outlive the activity that set them, so each test clears them
		// before any activity starts.
		MainActivity.adDisplayed = MainActivity.loadingHidden = MainActivity.timeUp = false;
		// With no interstitials, WAMS answers the start-ad load with onAppStartAllFailed, and with
		// no native ad, init never reports onWAMSNativeReady.
		WAMS.serve(false, null);
		// The storage state is static; the gallery test switches it to removed for its second
		// half.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Advances the main looper's clock, running every task due by then; idle(0) runs only what is
	 * already due, such as the callbacks WAMS posts to its main-thread handler.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * setup() runs create, start, postCreate, resume and visible, but gives no window focus; tests
	 * that need focus add it themselves.
	 */
	private static ActivityController<MainActivity> start() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private static View overlay(Activity activity) {
		return activity.findViewById(R.id.loadingContainerR);
	}

	/** Presses and releases the button; returns the images shown while pressed and after. */
	private static int[] press(ImageView button) {
		// The touch is at (0,0), and the drawable is read between DOWN and UP so that the pressed
		// image can be checked.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		int pressed = shadowOf(button.getDrawable()).getCreatedFromResId();
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		return new int[] {pressed, shadowOf(button.getDrawable()).getCreatedFromResId()};
	}

	private static void assertEditorOpened(Activity home, boolean camera) {
		Intent editor = shadowOf(home).getNextStartedActivity();
		// The extra is read with !camera as its default, so a missing extra fails the check for
		// both buttons.
		assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(camera, editor.getBooleanExtra("camera", !camera));
	}

	private static void assertAlertCloses(Activity home, String message) {
		// The alert must take the place of starting the editor, so the queue of started activities
		// is empty.
		assertNull(shadowOf(home).getNextStartedActivity());
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(message, shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the dismissal from the button click run before the dialog is checked.
		idle(0);
		assertFalse(alert.isShowing());
	}

	@Test
	public void startShowsOverlayUntilStartAdsFailThenLaysOutHome() {
		// Only create() runs at first, so the overlay can be checked before any WAMS callback has
		// been posted.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity activity = controller.get();
		assertEquals(VISIBLE, overlay(activity).getVisibility());
		controller.start().resume().visible().windowFocusChanged(true);
		// Runs the posted WAMS callbacks, and with reset()'s defaults the start ads all fail.
		idle(100);
		assertEquals(GONE, overlay(activity).getVisibility());
		for (View view : new View[] {activity.titleI, activity.title2, activity.galeryI, activity.cameraI}) {
			assertEquals(VISIBLE, view.getVisibility());
		}
		// The title spans the full 720-pixel width, so at this qualifier's default density one dp
		// is one pixel.
		assertEquals(720, activity.titleI.getLayoutParams().width);
		assertEquals(920, activity.title2.getLayoutParams().height);
		// (1280 - 920) / 2, less half the 56 px button
		assertEquals(152, ((ViewGroup.MarginLayoutParams) activity.bottomContainerL.getLayoutParams()).bottomMargin);

		// all start ads failed: a later resume brings nothing back
		controller.pause().stop().restart().start().resume();
		// Long enough for any delayed reshowing of the overlay to have run.
		idle(2000);
		assertEquals(GONE, overlay(activity).getVisibility());
	}

	@Test
	public void loadingTimerRaisesBarAndHidesOverlayAfterTenSeconds() {
		MainActivity activity = start().get();
		idle(100);
		// The earlier idle may have set the flag, so it is cleared again before a fresh
		// LoadingHelper starts its own timer.
		MainActivity.loadingHidden = false;
		ProgressBar bar = activity.findViewById(R.id.progressBarLoading);
		new LoadingHelper((RelativeLayout) overlay(activity), bar);
		assertEquals(VISIBLE, overlay(activity).getVisibility());
		idle(1000);
		assertEquals(1200, bar.getProgress());
		// The total reaches 10.1 s, just past the ten seconds after which the bar is full and
		// timeUp is set.
		idle(9100);
		assertEquals(10000, bar.getProgress());
		assertTrue(MainActivity.timeUp);
		assertEquals(GONE, overlay(activity).getVisibility());
	}

	@Test
	public void galleryOpensEditorWhenStorageMountedElseAlertsWithState() {
		MainActivity activity = start().get();
		assertArrayEquals(new int[] {R.drawable.gallery_btnsel, R.drawable.gallery_btn}, press(activity.galeryI));
		assertEditorOpened(activity, false);

		// A fresh activity is started so the new storage state is read when the button is pressed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		activity = start().get();
		press(activity.galeryI);
		assertAlertCloses(activity, activity.getString(R.string.external_storage_message) + Environment.MEDIA_REMOVED);
	}

	@Test
	public void cameraOpensEditorWithCameraElseAlerts() {
		MainActivity activity = start().get();
		// The feature is changed on the same activity because the check happens at each press and
		// not at start.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		assertArrayEquals(new int[] {R.drawable.camera_btnsel, R.drawable.camera_btn}, press(activity.cameraI));
		assertEditorOpened(activity, true);

		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		press(activity.cameraI);
		assertAlertCloses(activity, activity.getString(R.string.noCamera));
	}

	/** Opens the editor from the home screen's button and answers the editor's request for a photo. */
	private static EditorActivity edit(boolean camera, int resultCode, Intent result) {
		MainActivity home = start().get();
		shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		press(camera ? home.cameraI : home.galeryI);
		// The editor is built from the intent MainActivity started, so it receives the same camera
		// extra.
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// The request that EditorActivity.onCreate sent is picked up here.
		Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, request.getAction());
		// Sends the answer to onActivityResult, or a null intent for a cancel.
		shadowOf(editor).receiveResult(request, resultCode, result);
		return editor;
	}

	@Test
	public void editorShowsGalleryAndCameraPhotosMirrored() throws Exception {
		// red, green, blue, white: mirrored, red, green, green, red
		Bitmap photo = Bitmap.createBitmap(new int[] {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF}, 4, 1,
				Bitmap.Config.ARGB_8888);
		// A real PNG file lets the gallery path decode the image through the content resolver from
		// a file Uri, while the camera path hands over the bitmap as the "data" extra with no Uri.
		File file = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		for (EditorActivity editor : new EditorActivity[] {
				edit(false, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file))),
				edit(true, Activity.RESULT_OK, new Intent().putExtra("data", photo))}) {
			ImageView shown = editor.findViewById(R.id.photoI);
			int[] pixels = new int[4];
			((BitmapDrawable) shown.getDrawable()).getBitmap().getPixels(pixels, 0, 4, 0, 0, 4, 1);
			// With w = 4, mirror() rewrites x = 2 from x = 1 and x = 3 from x = 0.
			assertArrayEquals(new int[] {0xFFFF0000, 0xFF00FF00, 0xFF00FF00, 0xFFFF0000}, pixels);
		}
	}

	@Test
	public void editorFinishesOnCancelOrUnreadablePhoto() {
		// A cancel with null data leaves photo null, so the editor finishes.
		assertTrue(edit(true, Activity.RESULT_CANCELED, null).isFinishing());
		// The missing file makes openInputStream throw FileNotFoundException, which also leaves
		// photo null.
		assertTrue(edit(false, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("none.png")))).isFinishing());
	}

	@Test
	public void backFinishesAtOnceWithoutExitAdOrWhenExitAdCloses() {
		MainActivity activity = start().get();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		WAMS.serve(true, null);
		activity = start().get();
		activity.onBackPressed();
		// An exit ad is shown first, and WAMS posts its close instead of calling it at once.
		assertFalse(activity.isFinishing());
		idle(0);
		// The posted close has run and ended the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loadedStartAdShowsAfterHalfSecondAndItsCloseHidesOverlay() {
		WAMS.serve(true, null);
		MainActivity activity = start().get();
		ProgressBar bar = activity.findViewById(R.id.progressBarLoading);
		// Once a start ad has loaded, the overlay's first child and the progress bar are hidden at
		// once.
		assertEquals(GONE, ((ViewGroup) overlay(activity)).getChildAt(0).getVisibility());
		assertEquals(GONE, bar.getVisibility());
		idle(400);
		assertEquals(10000, bar.getProgress()); // complete, and the loading timer stopped
		// The ad appears between 400 and 500 ms after start.
		assertFalse(MainActivity.adDisplayed);
		idle(100);
		assertTrue(MainActivity.adDisplayed);
		assertEquals(VISIBLE, overlay(activity).getVisibility());
		idle(100);
		// WAMS posted the close when it showed the ad, so one more idle runs it and the overlay
		// goes away.
		assertEquals(GONE, overlay(activity).getVisibility());
	}

	@Test
	public void resumeAfterLoadWithoutShownAdShowsOverlayAndReplaysStartAd() {
		WAMS.serve(true, null);
		ActivityController<MainActivity> controller = start().pause();
		// The wait passes the half-second mark while the activity is still paused.
		idle(600);
		assertFalse(MainActivity.adDisplayed); // not shown while paused
		controller.resume();
		idle(1500);
		assertTrue(MainActivity.adDisplayed);
		idle(100);
		assertEquals(GONE, overlay(controller.get()).getVisibility());

		controller.pause().stop().restart().start().resume(); // the stop clears adDisplayed
		// The overlay is back as soon as the activity resumes, before any idle.
		assertEquals(VISIBLE, overlay(controller.get()).getVisibility());
		idle(1500);
		assertTrue(MainActivity.adDisplayed);
	}

	@Test
	public void nativeAdFillsHolderInPlaceOfSecondTitleEvenWithoutIcon() throws Exception {
		// The relative path is resolved against the working directory, so the icon file is found
		// only when the test runs from the project root.
		String iconUrl = "file://" + new File("src/main/res/drawable/title.png").getAbsolutePath();
		for (String url : new String[] {iconUrl, null}) {
			WAMS.serve(false, new NativeAd("Ad title", "Install", url));
			// With a native ad served, init posts onWAMSNativeReady.
			MainActivity activity = start().windowFocusChanged(true).get();
			assertEquals(INVISIBLE, activity.title2.getVisibility());
			assertEquals(VISIBLE, activity.nativeAdHolder.getVisibility());
			assertEquals("Ad title", ((TextView) activity.findViewById(R.id.native_ad_text)).getText().toString());
			assertEquals("Install", ((TextView) activity.findViewById(R.id.native_ad_button)).getText().toString());
			ImageView icon = activity.findViewById(R.id.native_ad_icon);
			// The wait is at most 250 × 20 ms = 5 s. Each round runs the main looper so the loaded
			// icon can be delivered, and the loop is skipped when there is no URL.
			for (int i = 0; i < 250 && url != null && icon.getDrawable() == null; i++) {
				Thread.sleep(20); // Universal Image Loader loads on its own threads
				idle(0);
			}
			assertEquals(url != null, icon.getDrawable() != null);
		}
	}
}
