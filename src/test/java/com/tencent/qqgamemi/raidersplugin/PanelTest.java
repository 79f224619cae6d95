/*
 * Checks the guide panel that MainPlugin.onStart opens: its title, the sign-in parameters and
 * cookies added for its URLs, link and error handling, the progress bar, the title-bar buttons as
 * history changes, closing and restarting, and QMiToast timing. Page loads are simulated by
 * pushing history entries and calling the web view's client, and timed effects are run by
 * advancing Robolectric's main looper, so checks just before and after a delay pin the times.
 */
package com.tencent.qqgamemi.raidersplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

public class PanelTest extends PluginTestBase {
	/**
	 * The parameters expected on a guide URL when embedSDK is false, with sid s1 from setUpHost.
	 */
	private static final String SIGN = "gqq_from=app.xiaomi&ADTAG=app.xiaomi.16&cssflag=2&sid=s1";
	/**
	 * The local page the panel loads after a load error.
	 */
	private static final String ERROR_PAGE = "file:///android_asset/error.html";

	@Test
	public void onStartOpensPanelWithTitleAndSignedGuideUrl() {
		RaidersDialog panel = start(GUIDE);

		assertTrue(panel.isShowing());
		// The title is the game name from setUpHost followed by a fixed suffix.
		assertEquals("Game攻略", ((TextView) panel.findViewById(R.id.titlebar_title)).getText().toString());
		assertEquals(GUIDE + "?" + SIGN, web(panel, R.id.gongnue_context).getLastLoadedUrl());
		// A second onStart while the panel shows reuses it rather than building another dialog.
		plugin.onStart();
		assertSame(panel, ShadowDialog.getLatestDialog());
	}

	@Test
	public void emptyGuideUrlOpensNoPanel() {
		// An empty raidersUrl opens no dialog, so the latest dialog is still null.
		assertNull(start(""));
	}

	@Test
	public void guideUrlGetsOnlyTheParametersItLacks() {
		api.embedSDK = true;
		RaidersDialog panel = start(GUIDE + "?a=1");
		// With embedSDK set the source values change, and an existing query gets the parameters
		// after '&'.
		assertEquals(GUIDE + "?a=1&gqq_from=sdk.xiaomi&ADTAG=sdk.xiaomi.16&cssflag=2&sid=s1",
				web(panel, R.id.gongnue_context).getLastLoadedUrl());

		UrlHelper helper = new UrlHelper(app);
		String signed = GUIDE + "?" + SIGN;
		// updateUrlForLoginSign leaves a URL that already has every parameter unchanged and does
		// not touch the local error page.
		assertEquals(signed, helper.updateUrlForLoginSign(signed));
		assertEquals(ERROR_PAGE, helper.updateUrlForLoginSign(ERROR_PAGE));
	}

	@Test
	public void loginCookiesAreSetFromPlatformVersion16() {
		plugin.getPluginHelper().setCurrentVersion(15);
		// Below version 16 no cookie is written; finish() dismisses this panel so the next start
		// opens a fresh one.
		start(GUIDE).finish();
		assertNull(CookieManager.getInstance().getCookie("https://www.qq.com/"));

		api.uin = 12345;
		api.sybStData = new byte[] { 0x0a, (byte) 0xff };
		api.openToken = "tok";
		api.openId = "oid";
		plugin.getPluginHelper().setCurrentVersion(16);
		start(GUIDE);
		// The cookie string holds the sid, the hex form of sybStData, the uin and the two open
		// values, set on the https address only.
		assertEquals("iLoginType=2; sid=s1; syb_token=0aff; syb_id=12345; wechat_token=tok; wechat_openid=oid",
				CookieManager.getInstance().getCookie("https://www.qq.com/"));
		assertNull(CookieManager.getInstance().getCookie("http://www.qq.com/"));
	}

	@Test
	public void linksOnQqComKeepTheSignInAndOtherSitesOpenOutside() {
		RaidersDialog panel = start(GUIDE);
		ShadowWebView web = web(panel, R.id.gongnue_context);
		WebView view = panel.findViewById(R.id.gongnue_context);

		// Links on the site's own domain are reloaded in the view with the parameters added, and
		// true is returned so the bare URL is not loaded.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "http://news.qq.com/a"));
		assertEquals("http://news.qq.com/a?" + SIGN, web.getLastLoadedUrl());
		// The domain is matched without regard to case, and an existing query gets '&'.
		web.getWebViewClient().shouldOverrideUrlLoading(view, "http://QQ.com/b?x=1");
		assertEquals("http://QQ.com/b?x=1&" + SIGN, web.getLastLoadedUrl());
		// A host that only ends in the same letters is not the domain: nothing new loads and an
		// ACTION_VIEW intent opens it outside.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "http://notqq.com/c"));
		assertEquals("http://QQ.com/b?x=1&" + SIGN, web.getLastLoadedUrl());
		Intent outside = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://notqq.com/c", outside.getDataString());
		assertFalse(view.getSettings().getAllowFileAccess());
	}

	@Test
	public void progressBarShowsWhileLoadingAndHidesAfter() {
		RaidersDialog panel = start(GUIDE);
		WebView view = panel.findViewById(R.id.gongnue_context);
		ProgressBar progress = panel.findViewById(R.id.gongnue_progress);

		shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(40, progress.getProgress());
		// At 100 the bar stays visible until the looper has run 300 ms, so hiding is delayed, not
		// immediate.
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		assertEquals(View.VISIBLE, progress.getVisibility());
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	public void titleBarFollowsTheHistory() {
		RaidersDialog panel = start(GUIDE);
		pageFinished(panel, R.id.gongnue_context, GUIDE);
		assertFirstPage(panel);

		pageFinished(panel, R.id.gongnue_context, "http://guide.qq.com/game/a.html");
		assertEquals(View.VISIBLE, visibility(panel, R.id.titlebar_btn_back));
		assertEquals(View.VISIBLE, visibility(panel, R.id.btn_gongnue_fav));
		assertEquals(View.INVISIBLE, visibility(panel, R.id.titlebar_fav_list));

		// pageneedback=0 makes a page count as a first page even deep in history.
		pageFinished(panel, R.id.gongnue_context, "http://guide.qq.com/game/b.html?pageneedback=0");
		assertFirstPage(panel);

		// A load error replaces the page with the local error page, where back stays but neither
		// favourite control shows.
		web(panel, R.id.gongnue_context).getWebViewClient().onReceivedError(
				panel.findViewById(R.id.gongnue_context), -2, "offline", GUIDE);
		assertEquals(ERROR_PAGE, web(panel, R.id.gongnue_context).getLastLoadedUrl());
		pageFinished(panel, R.id.gongnue_context, ERROR_PAGE);
		assertEquals(View.VISIBLE, visibility(panel, R.id.titlebar_btn_back));
		assertEquals(View.INVISIBLE, visibility(panel, R.id.btn_gongnue_fav));
		assertEquals(View.INVISIBLE, visibility(panel, R.id.titlebar_fav_list));
	}

	/**
	 * The title-bar state of a first page; the back parent must be unclickable because it, not the
	 * arrow, takes the back click.
	 */
	private static void assertFirstPage(RaidersDialog panel) {
		assertEquals(View.GONE, visibility(panel, R.id.titlebar_btn_back));
		assertFalse(panel.findViewById(R.id.titlebar_back_parent).isClickable());
		assertEquals(View.VISIBLE, visibility(panel, R.id.titlebar_fav_list));
		assertEquals(View.INVISIBLE, visibility(panel, R.id.btn_gongnue_fav));
	}

	@Test
	public void backButtonAndBackKeyGoBackWhileThePageCan() {
		RaidersDialog panel = start(GUIDE);
		ShadowWebView web = web(panel, R.id.gongnue_context);
		WebView view = panel.findViewById(R.id.gongnue_context);
		pageFinished(panel, R.id.gongnue_context, GUIDE);
		pageFinished(panel, R.id.gongnue_context, "http://guide.qq.com/game/a.html");
		// Three history entries, so two go-backs are possible.
		pageFinished(panel, R.id.gongnue_context, "http://guide.qq.com/game/b.html");

		click(panel, R.id.titlebar_back_parent);
		assertEquals("http://guide.qq.com/game/a.html", view.getUrl());
		// True means the panel consumed the back key rather than closing.
		assertTrue(panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(GUIDE, view.getUrl());
		assertEquals(2, web.getGoBackInvocations());
		// On the first page a further click no longer calls goBack, so the count stays 2.
		click(panel, R.id.titlebar_back_parent);
		assertEquals(2, web.getGoBackInvocations());
	}

	@Test
	public void closeButtonEndsThePanelAndTheNextStartBuildsANewOne() {
		RaidersDialog panel = start(GUIDE);
		click(panel, R.id.titlebar_btn_close);

		assertFalse(panel.isShowing());
		// Closing marks the panel ended, so the next onStart builds a new panel instead of reusing
		// it.
		assertTrue(panel.isDismiss());
		RaidersDialog next = start(GUIDE);
		assertNotSame(panel, next);
		assertTrue(next.isShowing());
	}

	@Test
	public void toastShowsItsTextAndDismissesAfterItsTime() {
		QMiToast toast = QMiToast.makeText(app, "saved", 2000);
		toast.show();

		assertTrue(toast.isShowing());
		assertEquals("saved", ((TextView) toast.findViewById(R.id.toast_text)).getText().toString());
		// Still showing at 1999 ms and gone 1 ms later, so the duration given to makeText is in
		// milliseconds.
		ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
		assertTrue(toast.isShowing());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertFalse(toast.isShowing());
	}
}
