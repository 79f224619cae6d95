package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

/** Stand-in for the browser engine's page client: the page events of a WebView. */
public class WebViewClient {
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	public void onPageFinished(WebView view, String url) {
	}
}
