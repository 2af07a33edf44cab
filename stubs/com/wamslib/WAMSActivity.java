// Stand-in for the WAMS ad-mediation library's base activity, which no registry serves: the callbacks that WAMS makes.
package com.wamslib;

import android.app.Activity;

import com.wamslib.manager.ProviderManager;

public abstract class WAMSActivity extends Activity {

	public void onWAMSReady(boolean result) {
	}

	public void onAppStartReady(boolean result) {
	}

	public void onWAMSBannerReady(String actionID) {
	}

	public void onWAMSNativeReady(String actionID) {
	}

	public void onInterstitialShow(String actionId) {
	}

	public void onInterstitialClose(String actionId) {
	}

	public void onAppStartLoaded(int result, ProviderManager pm) {
	}

	public void onAppStartAllFailed() {
	}
}
