// Stand-in for the Audience Network ads library's native ad, which no registry serves: it carries the
// title, call-to-action and icon URL that a test hands it (no icon without a URL).
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeAd {
	private final String title;
	private final String callToAction;
	private final Image icon;

	public NativeAd(String title, String callToAction, String iconUrl) {
		this.title = title;
		this.callToAction = callToAction;
		this.icon = iconUrl == null ? null : new Image(iconUrl);
	}

	public String getAdTitle() {
		return title;
	}

	public String getAdCallToAction() {
		return callToAction;
	}

	public Image getAdIcon() {
		return icon;
	}

	public void registerViewForInteraction(View view, List<View> clickableViews) {
	}

	public static class Image {
		private final String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
