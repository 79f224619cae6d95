package com.tencent.qqgamemi.raidersplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.api.QMiApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of a start, under Robolectric: hands the values given on the command line
 * (guide.url, game.package, game.name, platform.version, sid) to the host stand-ins, calls
 * MainPlugin.onStart() and prints what the panel shows. The README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		QMiApi api = QMiApi.getInstance(app);
		// An unset guide.url becomes "", which opens no panel, so the null check below reports it.
		api.raidersUrl = System.getProperty("guide.url", "");
		api.currentPackageName = System.getProperty("game.package");
		api.currentGameName = System.getProperty("game.name");
		api.sid = System.getProperty("sid");
		MainPlugin plugin = new MainPlugin();
		plugin.attach(app);
		// Integer.getInteger gives 0 when platform.version is unset or not a number. Login cookies
		// are only set from 16, so below that the cookie line prints null.
		plugin.getPluginHelper().setCurrentVersion(Integer.getInteger("platform.version", 0));
		plugin.onStart();

		// Null when onStart opened no dialog in this run.
		Dialog panel = ShadowDialog.getLatestDialog();
		if (panel == null) {
			System.out.println("No panel opened: the guide URL is empty.");
			return;
		}
		TextView title = panel.findViewById(R.id.titlebar_title);
		WebView webview = panel.findViewById(R.id.gongnue_context);
		System.out.println("Panel title: " + title.getText());
		System.out.println("Loaded URL: " + shadowOf(webview).getLastLoadedUrl());
		System.out.println("Cookies for https://www.qq.com/: "
				+ CookieManager.getInstance().getCookie("https://www.qq.com/"));
	}
}
