package com.tencent.smtt.sdk;

/** Stand-in for the browser engine's cookie store: hands on to android.webkit.CookieManager. */
public class CookieManager {
	private static final CookieManager instance = new CookieManager();

	public static CookieManager getInstance() {
		return instance;
	}

	public void setAcceptCookie(boolean accept) {
		android.webkit.CookieManager.getInstance().setAcceptCookie(accept);
	}

	public void setCookie(String url, String value) {
		android.webkit.CookieManager.getInstance().setCookie(url, value);
	}
}
