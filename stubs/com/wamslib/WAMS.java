// Stand-in for the WAMS ad-mediation library, which no registry serves. Like the real library with no
// network it serves no ads. It calls the app back on the main thread.
package com.wamslib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.NativeAd;
import com.wamslib.manager.ProviderManager;

public class WAMS {
	private static final WAMS INSTANCE = new WAMS();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static WAMS getInstance() {
		return INSTANCE;
	}

	public void init(Activity activity, Context context, WAMSActivity listener) {
		mainHandler.post(() -> {
			listener.onWAMSReady(true);
			listener.onAppStartReady(true);
		});
	}

	public void setShowLog(boolean showLog) {
	}

	public void loadInterstitialAtStart(Activity activity, WAMSActivity listener) {
		mainHandler.post(listener::onAppStartAllFailed);
	}

	public void showInterstitialAtStart(Activity activity, WAMSActivity listener, ProviderManager pm) {
	}

	/** Returns whether an ad is shown. */
	public boolean showInterstitial(Activity activity, String actionId, WAMSActivity listener) {
		return false;
	}

	public NativeAd getNativeAd(Activity activity, String actionId) {
		return null;
	}

	public void finish() {
	}
}
