package com.tencent.qqgamemi.plugin.api;

import android.content.Context;

import com.tencent.qqgamemi.login.LoginCallBack;

/**
 * Stand-in for the host app's platform API. The host fills in the public fields for the game in
 * front; sign-in and downloads are the host's own, so they are only kept here for it to answer.
 */
public class QMiApi {
	private static QMiApi instance;

	private final Context context;
	public String raidersUrl;
	public String currentPackageName;
	public String currentGameName;
	public boolean embedSDK;
	public int embedType;
	public String sid;
	public long uin;
	public byte[] sybStData;
	public String openToken;
	public String openId;
	/** The sign-in waiting for the host's answer. */
	public LoginCallBack loginCallBack;
	/** The keyword of the last hall download asked for. */
	public String hallDownloadKeyword;
	/** Who asked last for the GameJoy download. */
	public static String gameJoyDownloadFrom;

	private QMiApi(Context context) {
		this.context = context;
	}

	/** One instance for each application. */
	public static synchronized QMiApi getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new QMiApi(app);
		}
		return instance;
	}

	public String getRaidersUrl() {
		return raidersUrl;
	}

	public String getCurrentPackageName() {
		return currentPackageName;
	}

	public String getCurrentGameName() {
		return currentGameName;
	}

	public boolean isEmbedSDK() {
		return embedSDK;
	}

	public int getEmbedType() {
		return embedType;
	}

	public String getSid() {
		return sid;
	}

	public long getUin() {
		return uin;
	}

	public byte[] getSybStData() {
		return sybStData;
	}

	public String getOpenToken() {
		return openToken;
	}

	public String getOpenId() {
		return openId;
	}

	public void login(LoginCallBack callBack) {
		loginCallBack = callBack;
	}

	public void downloadHall(String keyword) {
		hallDownloadKeyword = keyword;
	}

	public static void startDownLoadGameJoy(String from) {
		gameJoyDownloadFrom = from;
	}

	/** The host's own cookie sync for its newer platforms; the host is not here. */
	public static void syncLoginCookies(Context context, String domain) {
	}
}
