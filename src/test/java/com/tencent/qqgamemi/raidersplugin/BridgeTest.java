/*
 * Drives the panel's JavaScript bridge the way a page would, then plays the host's side by calling
 * the callback that QMiApi.login stored, and checks what the web view loads, whether the panel
 * closes, and which activities start or downloads are asked for. Each test opens the panel through
 * start(GUIDE) from the base class, so the bridge is read from the gongnue_context web view under
 * the name qqgame. Installed packages and QMiApi fields are changed between calls to switch the
 * branch the bridge takes.
 */
package com.tencent.qqgamemi.raidersplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.JavascriptInterface;

import com.tencent.qqgamemi.plugin.api.QMiApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

public class BridgeTest extends PluginTestBase {

	/** Calls the bridge as a page does: only the methods the web view exposes to JavaScript. */
	private Object callFromPage(RaidersDialog panel, String name, Object... args) throws Exception {
		Object bridge = web(panel, R.id.gongnue_context).getJavascriptInterface("qqgame");
		for (Method method : bridge.getClass().getMethods()) {
			// Matching on name and argument count picks one overload, so login with two arguments
			// and login with a third boolean are distinct calls, and a method without the
			// JavascriptInterface annotation is skipped as a page could not reach it.
			if (method.getName().equals(name) && method.getParameterCount() == args.length
					&& method.isAnnotationPresent(JavascriptInterface.class)) {
				return method.invoke(bridge, args);
			}
		}
		// Reached when no exposed method matches, so a renamed or unannotated bridge method fails
		// here instead of passing on a null result.
		throw new AssertionError("a page cannot call " + name);
	}

	@Test
	public void loginSuccessLoadsTheUrlWithTheSidOnTheGuideHost() throws Exception {
		RaidersDialog panel = start(GUIDE);
		ShadowWebView web = web(panel, R.id.gongnue_context);
		// Set after start, so only the reload after sign-in can carry s2; the first load used s1
		// from setUpHost.
		api.sid = "s2";

		// The old sid is replaced where it stands, before x=1, and the upper-case host still
		// counts as the guide host.
		callFromPage(panel, "login", "http://GUIDE.qq.com/p?sid=old&x=1", "http://guide.qq.com/c");
		api.loginCallBack.onLoginSuccess();
		assertEquals("http://GUIDE.qq.com/p?sid=s2&x=1", web.getLastLoadedUrl());
		// With no sid in the query the sid is appended after the existing parameters with '&'.
		callFromPage(panel, "login", "http://guide.qq.com/p?x=1", "http://guide.qq.com/c", false);
		api.loginCallBack.onLoginSuccess();
		assertEquals("http://guide.qq.com/p?x=1&sid=s2", web.getLastLoadedUrl());
		// A URL on another site is loaded as given, with no sid added.
		callFromPage(panel, "login", "http://other.com/p", "http://guide.qq.com/c");
		api.loginCallBack.onLoginSuccess();
		assertEquals("http://other.com/p", web.getLastLoadedUrl());
	}

	@Test
	public void loginCancelLoadsTheCancelUrlOrClosesThePanel() throws Exception {
		RaidersDialog panel = start(GUIDE);
		ShadowWebView web = web(panel, R.id.gongnue_context);

		callFromPage(panel, "login", "http://guide.qq.com/p", "http://guide.qq.com/c1");
		api.loginCallBack.onLoginCancel();
		// The two-argument form behaves like passing false: a cancel loads the cancel URL.
		assertEquals("http://guide.qq.com/c1", web.getLastLoadedUrl());
		callFromPage(panel, "login", "http://guide.qq.com/p", "http://guide.qq.com/c2", false);
		api.loginCallBack.onLoginCancel();
		assertEquals("http://guide.qq.com/c2", web.getLastLoadedUrl());
		// With true as the third argument a cancel dismisses the panel instead of loading c3.
		callFromPage(panel, "login", "http://guide.qq.com/p", "http://guide.qq.com/c3", true);
		api.loginCallBack.onLoginCancel();
		assertTrue(panel.isDismiss());
		assertFalse(panel.isShowing());
	}

	@Test
	public void closingTheSignInClosesThePanel() throws Exception {
		RaidersDialog panel = start(GUIDE);
		callFromPage(panel, "login", "http://guide.qq.com/p", "http://guide.qq.com/c");
		// Closing the sign-in dismisses the panel even with the two-argument form.
		api.loginCallBack.onLoginClose();
		assertTrue(panel.isDismiss());
	}

	@Test
	public void gameJoyOpensWhenARecentOneIsInstalledElseItIsDownloaded() throws Exception {
		RaidersDialog panel = start(GUIDE);
		// gameJoyDownloadFrom is static, so it is cleared to keep a value from an earlier test
		// from passing the check below.
		QMiApi.gameJoyDownloadFrom = null;
		assertEquals(false, callFromPage(panel, "isExistGameJoy"));
		installGameJoy(10500);
		// Version code 10500 still counts as absent, while 10501 below is accepted, so the
		// accepted minimum lies between them.
		assertEquals(false, callFromPage(panel, "isExistGameJoy"));
		callFromPage(panel, "jumpToGameJoy", "http://guide.qq.com/j");
		// With no accepted install jumpToGameJoy asks the host to download, naming RaidersPlugin
		// as the source, and starts no activity.
		assertEquals("RaidersPlugin", QMiApi.gameJoyDownloadFrom);
		assertNull(shadowOf(app).getNextStartedActivity());

		installGameJoy(10501);
		assertEquals(true, callFromPage(panel, "isExistGameJoy"));
		callFromPage(panel, "jumpToGameJoy", "http://guide.qq.com/j");
		// With an accepted install an intent with the push action starts, carrying the page URL in
		// the url extra.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.tencent.gamejoy.push", intent.getAction());
		assertEquals("http://guide.qq.com/j", intent.getStringExtra("url"));
	}

	/**
	 * Registers the package under the bridge's own package-name constant with Robolectric's
	 * package manager, so a later call for the same package sets the version checked next.
	 */
	private void installGameJoy(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = JavaScriptInterface.SHOUYOUBAO_PACKAGE_NAME;
		info.versionCode = versionCode;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void hallSearchOpensWhenEmbeddedElseTheHallIsDownloaded() throws Exception {
		RaidersDialog panel = start(GUIDE);
		assertEquals(false, callFromPage(panel, "isExistHall"));
		// Without embedding, JumpToHall hands the keyword to the host's hall download and starts
		// nothing.
		callFromPage(panel, "JumpToHall", "heroes");
		assertEquals("heroes", api.hallDownloadKeyword);
		assertNull(shadowOf(app).getNextStartedActivity());

		// An embedType of 2 makes isExistHall true; the keyword is reset so the last assertion
		// proves the search did not also ask for a download.
		api.embedType = 2;
		api.hallDownloadKeyword = null;
		assertEquals(true, callFromPage(panel, "isExistHall"));
		callFromPage(panel, "JumpToHall", "heroes");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.tencent.qqgame.SEARCH", intent.getAction());
		assertEquals("heroes", intent.getStringExtra("INTENT_SEARCH_KEYWORD"));
		assertNull(api.hallDownloadKeyword);
	}
}
