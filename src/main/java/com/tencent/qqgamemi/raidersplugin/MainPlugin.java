/*
 * Plugin entry point that shows a raiders dialog for the current game on each start. When no live
 * dialog exists, it builds one from the QMiApi raiders URL and the current package and game name.
 */
package com.tencent.qqgamemi.raidersplugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.plugin.support.v6.app.SupportPlugin;

public class MainPlugin extends SupportPlugin{
	private static final String TAG = "RaidersPlugin";
	private RaidersDialog dialog = null;
	/**
	 * Static, so the platform version read in onStart can be read through the class without a
	 * plugin reference.
	 */
	public static int pf_Version = 0;
	
	public void onStart() {
		Log.d(TAG,"onStart");
		//设置平台版本号
		pf_Version = getPluginHelper().currentVersion();
		// A dialog that is still open is reused and shown again rather than rebuilt. An empty
		// raiders URL skips building, leaving any earlier dialog as it was.
		if(dialog == null || dialog.isDismiss()){
			Context context  = getContext();
			Log.d(TAG,"PackageName:"+context.getPackageName());
			QMiApi qmiApi = QMiApi.getInstance(context);		
			String raidersUrl = qmiApi.getRaidersUrl();
			Log.d(TAG,"raiders url:"+raidersUrl);
			if (TextUtils.isEmpty(raidersUrl)) {
				//公略的url为空，不进行后面的显示了
			} else {
				
				RaidersDialog.Builder builder = new RaidersDialog.Builder(context);

				String gamePackageName = qmiApi.getCurrentPackageName();
				String gameName = qmiApi.getCurrentGameName();
				//论坛地址为空
				GameItem item = new GameItem(
						gamePackageName,
						gameName,
						raidersUrl,
						"");
				builder.setGameInfo(item);
				dialog = builder.create();
				dialog.setBuilder(builder);
			}
		}
		if (dialog != null) {
			dialog.show();
		}
	}

	@Override
	protected void onGameResume(String gamePackageName) {
		super.onGameResume(gamePackageName);
		Log.d(TAG,"onGameResume");
	}

	@Override
	public void onEnterBackground() {
		super.onEnterBackground();
		Log.d(TAG,"onEnterBackground");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG,"onStop");
	}


}
