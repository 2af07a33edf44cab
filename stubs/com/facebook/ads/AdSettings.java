// Stand-in for the Audience Network ads library's settings, which no registry serves.
package com.facebook.ads;

public class AdSettings {

	public static void addTestDevice(String deviceIdHash) {
	}
}
