package com.tencent.smtt.sdk;

import android.content.Context;

/** Stand-in for the browser engine's cookie sync: hands on to android.webkit.CookieManager. */
public class CookieSyncManager {
	private static final CookieSyncManager instance = new CookieSyncManager();

	public static CookieSyncManager createInstance(Context context) {
		return instance;
	}

	public static CookieSyncManager getInstance() {
		return instance;
	}

	public void sync() {
		android.webkit.CookieManager.getInstance().flush();
	}
}
