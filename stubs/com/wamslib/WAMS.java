// Stand-in for the WAMS ad-mediation library, which no registry serves. Like the real library with no
// network it serves no ads, unless a test's own call to serve() hands it some. It calls the app back
// on the main thread; action ids are the values of the app's own strings of those names.
package com.wamslib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.NativeAd;
import com.wamslib.manager.ProviderManager;

public class WAMS {
	private static final WAMS INSTANCE = new WAMS();
	private static boolean servesInterstitials;
	private static NativeAd servedNativeAd;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static WAMS getInstance() {
		return INSTANCE;
	}

	/** For tests only: the ads served from now on (none by default). */
	public static void serve(boolean interstitials, NativeAd nativeAd) {
		servesInterstitials = interstitials;
		servedNativeAd = nativeAd;
	}

	public void init(Activity activity, Context context, WAMSActivity listener) {
		mainHandler.post(() -> {
			listener.onWAMSReady(true);
			listener.onAppStartReady(true);
			if (servedNativeAd != null) {
				listener.onWAMSNativeReady(actionId(activity, "Native"));
			}
		});
	}

	public void setShowLog(boolean showLog) {
	}

	public void loadInterstitialAtStart(Activity activity, WAMSActivity listener) {
		mainHandler.post(() -> {
			if (servesInterstitials) {
				listener.onAppStartLoaded(1, new ProviderManager());
			} else {
				listener.onAppStartAllFailed();
			}
		});
	}

	public void showInterstitialAtStart(Activity activity, WAMSActivity listener, ProviderManager pm) {
		showInterstitial(activity, actionId(activity, "Start"), listener);
	}

	/** Returns whether an ad is shown; its close is reported afterwards. */
	public boolean showInterstitial(Activity activity, String actionId, WAMSActivity listener) {
		if (!servesInterstitials) {
			return false;
		}
		listener.onInterstitialShow(actionId);
		mainHandler.post(() -> listener.onInterstitialClose(actionId));
		return true;
	}

	public NativeAd getNativeAd(Activity activity, String actionId) {
		return servedNativeAd;
	}

	public void finish() {
	}

	private static String actionId(Context context, String name) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}
}
