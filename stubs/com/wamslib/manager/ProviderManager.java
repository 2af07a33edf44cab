// Stand-in for the WAMS ad-mediation library's provider manager, which no registry serves: the app only keeps and hands it back.
package com.wamslib.manager;

public class ProviderManager {
}
