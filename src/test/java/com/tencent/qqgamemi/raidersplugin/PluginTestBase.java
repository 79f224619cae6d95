/*
 * Shared set-up for the plug-in tests: before each test it fills the application's QMiApi with a
 * game, a name and a sid, attaches a new MainPlugin and sets platform version 16. The helpers then
 * open the panel and feed page events, clicks and looper runs to its dialogs, while tests change
 * api fields between start calls to steer what onStart reads.
 */
package com.tencent.qqgamemi.raidersplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.tencent.qqgamemi.plugin.api.QMiApi;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Starts the plug-in as the host does: values into the host stand-ins, then MainPlugin.onStart(). */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
	static final String GUIDE = "http://guide.qq.com/game/index.html";
	static final String GAME = "com.example.game";

	Application app;
	QMiApi api;
	MainPlugin plugin;

	@Before
	public void setUpHost() {
		app = RuntimeEnvironment.getApplication();
		api = QMiApi.getInstance(app);
		api.currentPackageName = GAME;
		api.currentGameName = "Game";
		api.sid = "s1";
		plugin = new MainPlugin();
		plugin.attach(app);
		plugin.getPluginHelper().setCurrentVersion(16);
	}

	/** The panel that onStart() shows for the guide URL. */
	RaidersDialog start(String guideUrl) {
		api.raidersUrl = guideUrl;
		plugin.onStart();
		return (RaidersDialog) ShadowDialog.getLatestDialog();
	}

	static ShadowWebView web(Dialog dialog, int id) {
		return shadowOf((android.webkit.WebView) dialog.findViewById(id));
	}

	/** The page events that the web view hands to its client. */
	static void pageFinished(Dialog dialog, int id, String url) {
		ShadowWebView web = web(dialog, id);
		// Pushing the entry first keeps the history in step, so getUrl and going back agree with
		// the page the client is told about.
		web.pushEntryToHistory(url);
		web.getWebViewClient().onPageFinished((android.webkit.WebView) dialog.findViewById(id), url);
	}

	static int visibility(Dialog dialog, int id) {
		return dialog.findViewById(id).getVisibility();
	}

	static void click(Dialog dialog, int id) {
		View view = dialog.findViewById(id);
		view.performClick();
		// Runs pending main-looper tasks so effects the click posted have happened before the test
		// checks.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
