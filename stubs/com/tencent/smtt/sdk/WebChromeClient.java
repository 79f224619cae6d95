package com.tencent.smtt.sdk;

/** Stand-in for the browser engine's chrome client: a WebView's load progress. */
public class WebChromeClient {
	public void onProgressChanged(WebView view, int newProgress) {
	}
}
