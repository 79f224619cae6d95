package com.tencent.qqgamemi.plugin.support.v6.app;

import android.content.Context;

/**
 * Stand-in for the host app's plug-in base class: the host hands in its context and platform
 * version, then calls onStart() and the lifecycle calls.
 */
public class SupportPlugin {
	private Context context;
	private final PluginHelper pluginHelper = new PluginHelper();

	public static class PluginHelper {
		private int currentVersion;

		public int currentVersion() {
			return currentVersion;
		}

		public void setCurrentVersion(int version) {
			currentVersion = version;
		}
	}

	public void attach(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public PluginHelper getPluginHelper() {
		return pluginHelper;
	}

	public void onStart() {
	}

	protected void onGameResume(String gamePackageName) {
	}

	public void onEnterBackground() {
	}

	public void onStop() {
	}
}
