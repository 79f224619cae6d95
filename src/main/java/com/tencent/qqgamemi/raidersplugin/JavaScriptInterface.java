/*
 * Exposes native actions to JavaScript in a WebView. Methods marked @JavascriptInterface let the
 * page open or download the hall, open or download the app named by SHOUYOUBAO_PACKAGE_NAME, ask
 * whether either is present, and start a QMiApi login. The login callbacks drive the WebView and
 * panel passed in at construction: they load a success or cancel URL, or finish the panel. On
 * success the target URL gets the current sid added only when its host matches the raiders URL's
 * host.
 */
package com.tencent.qqgamemi.raidersplugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.login.LoginCallBack;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.plugin.support.v6.app.FloatPanel;
import com.tencent.smtt.sdk.WebView;

import java.util.regex.Pattern;

public class JavaScriptInterface {	
	private Context context;
	private FloatPanel dialog;
    private WebView webview;
    /**
     * Matches a sid parameter directly preceded by ? or &, up to the next &, so a name like xsid=
     * is not taken for sid.
     */
    private static final String URL_PARAM_SID_REGULAR = "(?<=[?&])sid=[^&]*";//匹配有sid的
    private static final String URL_PARAM_SID = "sid=";
    private static final String TAG = "JavaScriptInterface";
    public static final String SHOUYOUBAO_PACKAGE_NAME = "com.tencent.gamejoy";
    
    JavaScriptInterface(Context context, FloatPanel dialog ,WebView webview) {
        this.context = context;
        this.dialog = dialog;
        this.webview = webview;
    }
    
    @JavascriptInterface
    public void JumpToHall(String webMessage)
    {
         Log.d(TAG, "JumpToHall:"+webMessage);
         QMiApi qmiApi = QMiApi.getInstance(context);
         
         // With embed type 2 the search intent is fired directly. Any other type hands the message
         // to downloadHall instead.
         if (qmiApi.getEmbedType() == 2) { //获得当前大厅内嵌的类型
             //平台内嵌直接启动大厅的搜索信息
             try{  
                 Intent i = new Intent("com.tencent.qqgame.SEARCH");
                 i.addCategory("android.intent.category.DEFAULT");
             i.putExtra("INTENT_SEARCH_TYPE", 2);
             i.putExtra("INTENT_SEARCH_KEYWORD", webMessage);
                 // The context is not necessarily an Activity, so NEW_TASK is needed to start an
                 // activity from it.
                 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                 context.startActivity(i);
                 
             }catch(Exception e){
                 Log.e(TAG, "JumpToHall", e);
             }           
         } else {
             //没内嵌，走下载大厅的流程
             qmiApi.downloadHall(webMessage);
         }
         
     }       
    
    @JavascriptInterface
    public void jumpToGameJoy(String webMsg){
    	LogUtil.d(TAG, "jumpToGameJoy");

		// Fires the push intent with the page's URL only when a new enough version is installed.
		// Otherwise it starts the download, tagged with this plugin's name.
		if (isExistGameJoy()) {
    		try {
    			Intent i = new Intent("com.tencent.gamejoy.push");
    			i.addCategory("android.intent.category.DEFAULT");
    			i.putExtra("url", webMsg);
    			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
    			context.startActivity(i);
    		}catch(Exception e){
    			Log.e(TAG, "jumpToGameJoy", e);
    			
    		}  
    	}else {
    		QMiApi.startDownLoadGameJoy("RaidersPlugin");
    	}
    }
    
    
    @JavascriptInterface
    public boolean isExistGameJoy() {
    	return isInstallGameJoy(context);
    }
    
    /**
     * Returns true only when the package is installed with versionCode 10501 or higher. A missing
     * package throws from getPackageInfo and lands in the catch, giving false.
     */
    private static boolean isInstallGameJoy(Context context) {
    	PackageManager pManager = context.getPackageManager();
		try {
			PackageInfo pInfo = pManager.getPackageInfo(SHOUYOUBAO_PACKAGE_NAME, 0);
			if (pInfo != null) {
				int versionCode = pInfo.versionCode;
				if(versionCode >= 10501){
					return true;
				}
			} //if pInfo
		} catch (Exception e) {
		}
    	
    	return false;
    }
    
    @JavascriptInterface
    public boolean isExistHall() {  
        QMiApi qmiApi = QMiApi.getInstance(context);
        boolean isHall = false;
        if (qmiApi.getEmbedType() == 2) {
            isHall = true; //大厅存在
        }
        LogUtil.d(TAG, "isExistHall:"+isHall);
        return isHall;
    }
    
    
    @JavascriptInterface
    public void login(final String url,final String cancelUrl)
    {
       Log.w(TAG, "url:"+url+" cancelUrl:"+cancelUrl);
       final QMiApi qmiApi = QMiApi.getInstance(context);
       // Success reloads url, with the sid added for raiders-host URLs. Cancel loads cancelUrl,
       // and close finishes the panel if one was given.
       qmiApi.login(new LoginCallBack() {
           public void onLoginSuccess() {
               webview.loadUrl(appendSid(url, qmiApi));
           }
           public void onLoginCancel() {               
               webview.loadUrl(cancelUrl);
           }
          public void onLoginClose() {
              if (dialog != null) {
                  dialog.finish();
              }
          }
      }); 
     
    }
    
    /**
     * 
     * @param url
     * @param cancelUrl
     * @param isClose 是否取消登陆后关闭窗口
     */
    @JavascriptInterface
    public void login(final String url,final String cancelUrl,final boolean isClose)
    {
       Log.w(TAG, "url:"+url+" ,cancelUrl:"+cancelUrl+" ,isClose"+isClose);
       final QMiApi qmiApi = QMiApi.getInstance(context);
       qmiApi.login(new LoginCallBack() {
           public void onLoginSuccess() {
               Log.w(TAG, "onLoginSuccess load:"+url);
               webview.loadUrl(appendSid(url, qmiApi));
           }
           public void onLoginCancel() {
               Log.w(TAG, "onLoginCancel load:"+cancelUrl);
               // With isClose true, a cancelled login closes the panel instead of loading
               // cancelUrl.
               if (isClose) {
                   if (dialog != null) {
                       dialog.finish();
                   }
               } else {
                   webview.loadUrl(cancelUrl);
               }
                   
           }
          public void onLoginClose() {
              if (dialog != null) {
                  dialog.finish();
              }
          }
      });
    } 
    
    
    /**
     * URLs off the raiders host are returned unchanged; otherwise the first sid value is replaced
     * or a new one is appended. With sid S, path?a=1&sid=old&b=2 becomes path?a=1&sid=S&b=2,
     * path?a=1 becomes path?a=1&sid=S, and a URL with no ? gets ?sid=S.
     */
    private String appendSid(String url,QMiApi qmiApi){
        if (!isRaidersHost(url, qmiApi)) {
            return url;
        }
        // 拼(或者替换)sid=参数
        if(Pattern.compile(URL_PARAM_SID_REGULAR).matcher(url).find()){
            url = url.replaceFirst(URL_PARAM_SID_REGULAR, URL_PARAM_SID+qmiApi.getSid());
        }
        else{
            url += (url.contains("?") ? "&" : "?");
            url += (URL_PARAM_SID+qmiApi.getSid());
        }
        return url;
    }

    /**
     * Compares hosts ignoring case. A null url, a null raiders URL, or a url with no parseable
     * host gives false.
     */
    private static boolean isRaidersHost(String url, QMiApi qmiApi) {
        String raidersUrl = qmiApi.getRaidersUrl();
        if (url == null || raidersUrl == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String raidersHost = Uri.parse(raidersUrl).getHost();
        return host != null && host.equalsIgnoreCase(raidersHost);
    }
}
