/*
 * Home screen that opens EditorActivity from either the gallery or the camera button, and that
 * drives WAMS start, exit and native ads through the callback overrides below. The static flags
 * adDisplayed and timeUp, together with the instance fields paused, failedAds and pm, decide
 * whether onResume replays the start-ad sequence. onStop clears the static flags. onAppStartLoaded
 * keeps the ProviderManager so that a later resume can pass it back in. Exiting waits for the exit
 * interstitial to close, unless none is shown.
 */
package com.bramerel.mirror;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bramerel.mirror.helpers.LoadingHelper;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

import java.util.ArrayList;

public class MainActivity extends WAMSActivity {
	/**
	 * Static flags shared by every instance. onStop resets all three to false, and
	 * onInterstitialShow sets adDisplayed.
	 */
	public static boolean loadingHidden = false;
	public static boolean adDisplayed = false;
	public static boolean timeUp = false;
	NativeAd nativeAd = null;
	RelativeLayout nativeAdHolder;
	ImageView titleI, title2;
	ImageView galeryI, cameraI;
	LinearLayout bottomContainerL;
	String storageState;
	LoadingHelper mLoadingHelper;
	ImageLoader imageLoader;
	/**
	 * Views handed to registerViewForInteraction. The list is cleared on each native callback so
	 * that entries do not pile up.
	 */
	ArrayList<View> registration;
	/**
	 * Provider captured in onAppStartLoaded. While it is non-null, onResume can replay the start
	 * interstitial.
	 */
	ProviderManager pm;
	/**
	 * Set in onPause and cleared at the end of onResume, so the check in onResume sees whether a
	 * pause came before this resume.
	 */
	boolean paused = false;
	/**
	 * Set once every start provider has failed, which stops onResume from restarting the loading
	 * sequence.
	 */
	boolean failedAds = false;
	public static int actionCount = 0;
	boolean appStart = true;

	/**
	 * Pre-increments the shared counter and returns the new value, so the first call returns 1.
	 */
	public static int incrementActionCount() {
		actionCount++;
		return actionCount;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AdSettings.addTestDevice("ace3c6b4cedfa614ed30d0379f10210f");
		super.onCreate(savedInstanceState);
		registration = new ArrayList<View>();
		WAMS.getInstance().init(MainActivity.this, MainActivity.this, this);
		WAMS.getInstance().setShowLog(true);
		setContentView(R.layout.main_activity);
		// Read once at creation. The gallery button compares against this stored value rather than
		// re-reading the storage state.
		storageState = Environment.getExternalStorageState();

		mLoadingHelper = new LoadingHelper(
				findViewById(R.id.loadingContainerR),
				findViewById(R.id.progressBarLoading));

		titleI = findViewById(R.id.titleI);
		// The title, buttons and second title stay hidden until onWindowFocusChanged sizes the
		// layout.
		titleI.setVisibility(View.INVISIBLE);

		title2 = findViewById(R.id.title2);
		title2.setVisibility(View.INVISIBLE);

		galeryI = findViewById(R.id.galeryI);
		galeryI.setVisibility(View.INVISIBLE);
		cameraI = findViewById(R.id.cameraI);
		cameraI.setVisibility(View.INVISIBLE);
		bottomContainerL = findViewById(R.id.bottomContainerL);
		nativeAdHolder = findViewById(R.id.native_ad_holder);


		// ////////////////////// Galery Button
		galeryI.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					galeryI.setImageResource(R.drawable.gallery_btnsel);
					break;
				case MotionEvent.ACTION_UP:
					galeryI.setImageResource(R.drawable.gallery_btn);

					// The gallery path needs mounted external storage. Otherwise the dialog shows
					// the message with the raw state string appended.
					if (storageState.equals(Environment.MEDIA_MOUNTED)) {
						Intent intent = new Intent(MainActivity.this,
								EditorActivity.class);
						// The "camera" extra separates the two launch paths; the camera button
						// sends true.
						intent.putExtra("camera", false);
						startActivity(intent);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MainActivity.this);
						builder.setMessage(
								getString(R.string.external_storage_message) +
								storageState)
								.setCancelable(false)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
					break;
				}
				// Returning true consumes ACTION_DOWN, so this view goes on to receive ACTION_UP,
				// where the launch happens.
				return true;
			}
		});

		// ////////////////////// Camera Button
		cameraI.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					cameraI.setImageResource(R.drawable.camera_btnsel);
					break;
				case MotionEvent.ACTION_UP:
					cameraI.setImageResource(R.drawable.camera_btn);
					// Devices without FEATURE_CAMERA get a dialog instead of the editor.
					if (hasCamera(MainActivity.this)) {
						Intent intent = new Intent(MainActivity.this,
								EditorActivity.class);
						intent.putExtra("camera", true);
						startActivity(intent);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MainActivity.this);
						builder.setMessage(getString(R.string.noCamera))
								.setCancelable(false)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
					break;
				}
				return true;
			}
		});
		// Must run before onWAMSNativeReady uses imageLoader. If it has not, the null loader
		// throws inside that method's try block and the error is only logged.
		initImageLoader();

	}

	private void initImageLoader() {
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888. The weak memory cache lets
		// the garbage collector reclaim decoded images.
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(displayImageOptions)
				.memoryCache(new WeakMemoryCache());

		ImageLoaderConfiguration config = builder.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			float newScreenDim = dm.widthPixels;
			float screenH = dm.heightPixels;
			// layout was designed for a 720px wide screen
			float diviserFactor = newScreenDim / 720;
			titleI.setVisibility(View.VISIBLE);
			// title2 shares the title area with the native ad, so it is only shown while no ad has
			// arrived.
			if(nativeAd == null){
				title2.setVisibility(View.VISIBLE);
			}
			
			galeryI.setVisibility(View.VISIBLE);
			cameraI.setVisibility(View.VISIBLE);

			int newHTitle = (int) (920 * diviserFactor);

			RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(
					(int) newScreenDim, newHTitle);
			paramsTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			paramsTitle.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

			titleI.setLayoutParams(paramsTitle);
			title2.setLayoutParams(paramsTitle);
			// Centers the button row in the space below the title. For example, with a height of
			// 1920 and a title of 1380, (540 / 2) − 100 for a 200 px button gives 170 as the
			// bottom margin.
			int margin = (int) ((screenH - newHTitle) / 2)
					- (galeryI.getHeight() / 2);
			RelativeLayout.LayoutParams paramsGalery = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsGalery.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

			// If the title leaves no room, the margin is zero or negative and the row stays flush
			// with the bottom.
			if (margin > 0) {
				paramsGalery.setMargins(0, 0, 0, margin);
			}

			bottomContainerL.setLayoutParams(paramsGalery);

		}

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onBackPressed() {
		// When an exit interstitial is shown, finishing is deferred to onInterstitialClose. When
		// none is shown, the activity and WAMS finish at once.
		if(!WAMS.getInstance().showInterstitial(MainActivity.this,
				getString(R.string.Exit), MainActivity.this)){
			finish();
			WAMS.getInstance().finish();			
		}
	}

	public static boolean hasCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}
	
	@Override
	public void onStop() {
		// Resetting the static flags lets the next visible session treat the start ad as not yet
		// displayed.
		appStart = false;
		super.onStop();
		adDisplayed = false;
		loadingHidden = false;
		timeUp = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Replays the start sequence only when returning from a pause, no start ad has been shown,
		// and the providers have not all failed.
		if(!adDisplayed && paused && !failedAds){
			Log.v("Loading","Restart Loading");
			// When timeUp is true and no provider is stored, loading is just hidden after one
			// second. When a provider is stored, the start interstitial is retried with it.
			if(timeUp){
				mLoadingHelper = new LoadingHelper(
						findViewById(R.id.loadingContainerR),
						findViewById(R.id.progressBarLoading));
				if(pm == null){
					new CountDownTimer(1000, 50){
						@Override
						public void onTick(long arg0) {}
						@Override
						public void onFinish() {
							mLoadingHelper.hideLoading();
						}
					}.start();
				} else {
					new CountDownTimer(1000, 50){
						@Override
						public void onTick(long arg0) {}
						@Override
						public void onFinish() {
							mLoadingHelper.hideForAd();
							onAppStartLoaded(2, pm);
						}
					}.start();
				}
			} else {
				mLoadingHelper = new LoadingHelper(
						findViewById(R.id.loadingContainerR),
						findViewById(R.id.progressBarLoading));
				// When timeUp is false and no provider is stored yet, the new helper is left
				// running and nothing is scheduled.
				if(pm != null){
					new CountDownTimer(1000, 50){
						@Override
						public void onTick(long arg0) {}
						@Override
						public void onFinish() {
							mLoadingHelper.hideForAd();
							onAppStartLoaded(2, pm);
						}
					}.start();
				}
			}
		}
		// Cleared after the timers are scheduled. Because their callbacks fire a second later, the
		// paused check in onAppStartLoaded sees the resumed state.
		paused = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		paused  = true;
	}

	@Override
	public void onWAMSReady(boolean result) {

	}

	@Override
	public void onAppStartReady(boolean result) {
		if (result) {
			WAMS.getInstance().loadInterstitialAtStart(MainActivity.this,
					MainActivity.this);
		}
	}


	@Override
	public void onWAMSBannerReady(String actionID) {

	}

	@Override
	public void onWAMSNativeReady(String actionID) {
		// Fetches the native ad for the action named by R.string.Native. A null result leaves the
		// home layout unchanged.
		nativeAd = WAMS.getInstance().getNativeAd(MainActivity.this,
				getString(R.string.Native));
		if (nativeAd != null)
			Log.v("NATIVE_TEST", "object received");
		else
			Log.v("NATIVE_TEST", "object NOT received");

		if (nativeAd != null) {
			RelativeLayout nativeContainer = (RelativeLayout) ((LayoutInflater) this.getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.native_ad_view_home, null);

			ImageView nativeIcon = nativeContainer
					.findViewById(R.id.native_ad_icon);
			try {
				imageLoader.displayImage(nativeAd.getAdIcon().getUrl(),
						nativeIcon);
			} catch (Exception e) {
				Log.e("NATIVE_TEST",
						"Can not load ad icon for error: " + e.toString());
			}

			TextView nativeText = nativeContainer
					.findViewById(R.id.native_ad_text);
			nativeText.setText(nativeAd.getAdTitle());

			Button nativeButton = nativeContainer
					.findViewById(R.id.native_ad_button);
			nativeButton.setText(nativeAd.getAdCallToAction());

			RelativeLayout nativeAdClick = nativeContainer
					.findViewById(R.id.native_ad_click_button);
			registration.clear();
			registration.add(nativeContainer
					.findViewById(R.id.native_ad_button));
			registration
					.add(nativeContainer.findViewById(R.id.native_ad_icon));
			// Clicks are registered on the icon and the call-to-action button inside the click
			// container.
			nativeAd.registerViewForInteraction(nativeAdClick, registration);

			AdChoicesView nativeChoiseView = new AdChoicesView(this, nativeAd,
					true);
			RelativeLayout chView = nativeContainer
					.findViewById(R.id.native_ad_choise_view);
			if (nativeChoiseView != null) {
				chView.removeAllViews();
				chView.addView(nativeChoiseView);
			}

			nativeAdHolder.removeAllViews();
			// Hiding title2 here, together with the nativeAd check in onWindowFocusChanged, keeps
			// it hidden once an ad is placed.
			title2.setVisibility(View.INVISIBLE);
			nativeAdHolder.setVisibility(View.VISIBLE);
			nativeAdHolder.addView(nativeContainer);
		}
	}

	@Override
	public void onInterstitialShow(String actionId) {
		super.onInterstitialShow(actionId);
		if (actionId.equalsIgnoreCase(getString(R.string.Start))) {
			// Marks the start ad as shown so that onResume does not replay it after the ad closes.
			adDisplayed = true;
		}
	}

	@Override
	public void onInterstitialClose(String actionId) {
		// The exit ad closing completes the exit deferred in onBackPressed. The start ad closing
		// removes the loading overlay.
		if (actionId.equalsIgnoreCase(getString(R.string.Exit))) {
			WAMS.getInstance().finish();
			finish();
		}
		if (actionId.equalsIgnoreCase(getString(R.string.Start))) {
			mLoadingHelper.hideLoading();
		}
	}

	@Override
	public void onAppStartLoaded(int result, ProviderManager pm) {
		// Keeps the provider so onResume can call this method again with result 2.
		this.pm = pm;
		mLoadingHelper.hideForAd();
		mLoadingHelper.loadingTimer.cancel();
		// After 500 ms, the interstitial is shown only if timeUp is false and the activity is not
		// paused. timeUp is reset to false either way.
		new CountDownTimer(500, 100){
			@Override
			public void onTick(long arg0) {}
			@Override
			public void onFinish() {
				if(!timeUp && !paused){
					WAMS.getInstance().showInterstitialAtStart(MainActivity.this,
							MainActivity.this, pm);
				}
				timeUp = false;
			}
		}.start();
		
	}

	@Override
	public void onAppStartAllFailed() {
		Log.v("WAMSLib", "All start failed");
		mLoadingHelper.hideLoading();
		// From here on, onResume no longer restarts loading.
		failedAds = true;
	}
}
