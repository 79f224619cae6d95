/*
 * Builds and checks the URLs that the strategy panel loads. It adds the tracking and login query
 * parameters, recognises the local error page and the back marker, and hands outside links to
 * another app. isSDK and versionCode are read once in the constructor, so the gqq_from and ADTAG
 * values are fixed for each instance, while the sid is read from QMiApi every time a URL is built.
 */
package com.tencent.qqgamemi.raidersplugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.tencent.qqgamemi.plugin.api.QMiApi;

import java.util.regex.Pattern;

public class UrlHelper {
	private static final String errorHtml = "file:///android_asset/error.html";
	private static final String BACK_SIGN = "pageneedback=0";
	private static final String SDK_XIAOMI = "sdk.xiaomi";
	private static final String APP_XIAOMI = "app.xiaomi";
	private static final String URL_PARAM_GQQ_FROM = "gqq_from=";
	private static final String URL_PARAM_ADTAG = "ADTAG=";
	private static final String URL_PARAM_CSS = "cssflag=2";
	private static final String URL_PARAM_SID = "sid=";
	private static final String URL_PARAM_SID_REGULAR = "(?<=[?&])sid=[^&]*";
	
	private Context context = null;
	private boolean isSDK = false;
	private int versionCode = 0;
	
	public UrlHelper(Context context){
		this.context = context;
		QMiApi qmiApi = QMiApi.getInstance(context);
		isSDK = qmiApi.isEmbedSDK();
		versionCode = MainPlugin.pf_Version;
	}
	
	public String getErrorHtml(){
		return errorHtml;
	}
	
	/**
	 * Opens a page outside the panel's web views, in whatever app handles the URL.
	 */
	public static void openInBrowser(Context context, String url) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Exception e) {
			Log.e("UrlHelper", "openInBrowser", e);
		}
	}

	public String getBackSign(){
		return BACK_SIGN;
	}
	
	public boolean containBackSign(String url){
		return url.contains(BACK_SIGN);
	}

	public String updateUrlForLoginSign(String url) {
		if(url.equals(errorHtml) || url.contains(URL_PARAM_GQQ_FROM) && url.contains(URL_PARAM_ADTAG) && url.contains(URL_PARAM_CSS) && url.contains(URL_PARAM_SID)){
			return url;
		}
		return url + getUrlParam(url);
	}

	private String getUrlParam(String url) {
		String urlParam = (url.contains("?")? "&":"?")
		+ URL_PARAM_GQQ_FROM + (isSDK? SDK_XIAOMI : APP_XIAOMI)
		+"&"
		+ URL_PARAM_ADTAG + (isSDK? SDK_XIAOMI : APP_XIAOMI) + "." + String.valueOf(versionCode)
		+"&"
		+ URL_PARAM_CSS
		+"&"
		+ URL_PARAM_SID + getSID();

		return urlParam;
	}
	
	private String getSID(){
		QMiApi qmiApi = QMiApi.getInstance(context);
		return qmiApi.getSid()==null?"":qmiApi.getSid();
	}

	/**
	 * Replaces the value of a sid parameter that follows ? or &, so '?x=1&sid=old' becomes
	 * '?x=1&sid=' followed by the current sid; the lookbehind keeps names such as 'mysid=' from
	 * matching. When there is no sid parameter, one is appended after ? or &, whichever the URL
	 * needs.
	 */
	private String appendSid(String url, QMiApi qmiApi) {
		if (Pattern.compile(URL_PARAM_SID_REGULAR).matcher(url).find()) {
			url = url.replaceFirst(URL_PARAM_SID_REGULAR, URL_PARAM_SID + getSID());
		} else {
			url+=(url.contains("?")? "&":"?") + URL_PARAM_SID + getSID();
		}
		return url;
	}

}
