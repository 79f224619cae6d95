/*
 * Shows a game's strategy web pages in a floating panel, with a title bar holding back, close,
 * favorites-list and favorite-toggle buttons. Builder does the work: its constructor reads the
 * display metrics, setGameInfo must come before create(), and create() builds the RaidersDialog,
 * inflates the layout, wires the listeners, syncs login cookies and loads the game's strategyUrl
 * with login parameters added. Page start, page finish and progress events all call
 * updateBtnStatus, which picks one of three button layouts from the current URL. Favorite state
 * lives in a FavoritesProvider that the dialog owns and closes in finish().
 */
package com.tencent.qqgamemi.raidersplugin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jg.EType;
import com.jg.JgClassChecked;
import com.qq.taf.jce.HexUtil;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.plugin.support.v6.app.FloatPanel;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.List;
import java.util.Locale;

public class RaidersDialog extends FloatPanel {

	public static final String DB_NAME_FAVORITES = "favorites.db";
	public static final int DB_FAVORITES_VERSION = 1;
	
	private static final String TAG = "RaidersDialog";

	/**
	 * Set by finish() so callers can tell the panel has closed; nothing in this class clears it
	 * again.
	 */
	private boolean isDismiss = false;

	private Builder builder;

	/**
	 * Opened in the constructor and closed in finish(); Builder reaches it through dialog.provider
	 * for every favorite read and write.
	 */
	private FavoritesProvider provider;

	public RaidersDialog(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		provider = new FavoritesProvider(context, DB_NAME_FAVORITES, null, DB_FAVORITES_VERSION);
	}

	/**
	 * Marks the panel dismissed and closes the favorites provider after the superclass has
	 * finished.
	 */
	@Override
	public void finish(){
		super.finish();
		isDismiss = true;
		provider.close();
	}

	public boolean isDismiss() {
		return isDismiss;
	}

	public void setBuilder(Builder builder) {
		this.builder = builder;
	}

	/**
	 * A Back key-down steps back through web history while there is any, so the panel only gets
	 * the key through the superclass on the first page. Every key event reads builder.webview, so
	 * setBuilder has to be called before the panel gets key input.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& builder.webview.canGoBack()) {
			builder.webview.goBack();
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	@JgClassChecked(author = 1, fComment = "确认已进行安全校验", lastDate = "20140721", reviewer = 3, vComment = EType.ALL)
	public static class Builder {

		private static final String JAVASCRIPT_FUNCTION = "qqgame";

		/**
		 * Assigned in create() before init runs, so the JavaScript interface and click listeners
		 * built during init see the new dialog.
		 */
		RaidersDialog dialog;

		private Context context;
		private UrlHelper urlHelper;
		private GameItem gameInfo;

		/**
		 * Filled in the constructor; create() copies its widthPixels into the panel's width.
		 */
		private DisplayMetrics dm = new DisplayMetrics();

		private TextView titleView = null;

		ProgressBar progressView = null;
		WebView webview;

		View btn_back_parent = null;
		private View btn_back = null;

		View btn_close = null;
		View btn_fav_list = null;
		CheckBox btn_fav = null;
		
		private View layout_bottom = null;

		/** 隐藏进度条 */
		private static final int HANDLER_HIDE_PROGRESS = 1;
		/**
		 * Bound to the main looper so the delayed hide of the progress bar runs on the UI thread.
		 */
		Handler handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_HIDE_PROGRESS:
					progressView.setVisibility(View.GONE);
					break;
				}
			}
		};

		/** 标题按钮的点击事件响应 */
		private View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == btn_back_parent) {
					if (webview.canGoBack()) {
						webview.goBack();
					}
				} else if (v == btn_close) {
					dialog.finish();
				} else if (v == btn_fav_list) {
					// The panel closes before the favorites list opens, and the list gets this
					// dialog as its parent.
					dialog.finish();
					showFavoritesList();
				}
			}

		};
		/** 收藏按钮点击事件 */
		private CompoundButton.OnCheckedChangeListener check_listener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (buttonView == btn_fav) {
					handleFavChecked(isChecked);
				}
			}

		};

		/**
		 * Builds a FavoriteInfo from the web view's current title and URL, then adds it when
		 * checked or removes it when unchecked. Only user toggles reach this, because
		 * updateBtnStatus detaches the listener while it syncs the box.
		 */
		final void handleFavChecked(boolean isChecked) {
			Log.d(TAG, "handleFavClicked:" + isChecked);
			FavoriteInfo info = getFavoriteInfo();
			if (isChecked) {
				addFav(info);
			} else {
				removeFav(info);
			}
		}

		/**
		 * Domain used both for login cookies and for deciding which links stay in the panel;
		 * isLoginDomain accepts it and any subdomain.
		 */
		private static String domainUrl = "qq.com";
		
		public Builder(Context context) {
			this.context = context;
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			urlHelper = new UrlHelper(context);
		}

		/**
		 * Ignores the view passed in; the content always comes from the layout that create()
		 * inflates.
		 */
		public Builder setContentView(View v) {
			return this;
		}

		public Builder setGameInfo(GameItem info) {
			this.gameInfo = info;
			return this;
		}

		/**
		 * Needs setGameInfo first, since init reads gameInfo.name and gameInfo.strategyUrl.
		 */
		public RaidersDialog create() {
			dialog = new RaidersDialog(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.gongnue_dialog, null);
			init(layout);
			dialog.setContentView(layout);
			dialog.setBackgroundResource(R.drawable.qmi_dialog_bg);
			WindowManager.LayoutParams lp = dialog.getAttributes();
			lp.width = dm.widthPixels;
			return dialog;

		}

		private void init(View layout) {
			titleView = (TextView) layout.findViewById(R.id.titlebar_title);
			String title = gameInfo.name + context.getString(R.string.app_name);
			titleView.setText(title);

			btn_back_parent = layout.findViewById(R.id.titlebar_back_parent);
			btn_back_parent.setOnClickListener(listener);
			btn_back = layout.findViewById(R.id.titlebar_btn_back);

			btn_fav_list = layout.findViewById(R.id.titlebar_fav_list);
			btn_fav_list.setOnClickListener(listener);
			btn_fav = (CheckBox) layout.findViewById(R.id.btn_gongnue_fav);
			btn_fav.setOnCheckedChangeListener(check_listener);
			// The toast comes from the click listener, not the checked-change listener, so only
			// taps show it; by the time onClick runs, the box already holds its new state.
			btn_fav.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (btn_fav.isChecked()) {
						showToast(R.string.gongnue_fav_success);
					} else {
						showToast(R.string.gongnue_fav_cancel);
					}
				}
			});

			btn_close = layout.findViewById(R.id.titlebar_btn_close);
			btn_close.setOnClickListener(listener);
			
			layout_bottom = layout.findViewById(R.id.raiders_layout_bottom);

			setWebView(layout);
		}

		@SuppressLint("JavascriptInterface")
		private void setWebView(View layout) {
			progressView = (ProgressBar) layout
					.findViewById(R.id.gongnue_progress);
			progressView.setVisibility(View.GONE);
			webview = (WebView) layout.findViewById(R.id.gongnue_context);
			if (webview != null) {
				// Returning true consumes long presses, so the web view gets no default long-press
				// handling.
				webview.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});
				webview.getSettings().setAllowFileAccess(false);
				// With pf_Version 100 or higher, cookies are also synced through QMiApi; the local
				// syncLoginCookies runs either way and has its own version check.
				if (MainPlugin.pf_Version >= 100) {
					QMiApi.syncLoginCookies(context, domainUrl);
				}
				syncLoginCookies(context, domainUrl);
				webview.getSettings().setJavaScriptEnabled(true);
				// Exposes the interface to page scripts under the name qqgame, holding this dialog
				// and web view.
				webview.addJavascriptInterface(new JavaScriptInterface(context,
						dialog, webview), JAVASCRIPT_FUNCTION);
				
				// Applies to API levels 11 to 16 inclusive; removeJavascriptInterface exists only
				// from level 11, which is why fixWebView carries TargetApi.
				if (Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < 17) {
					fixWebView();
				}
				
				webview.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						Log.d(TAG, "onProgressChanged:" + newProgress);
						super.onProgressChanged(view, newProgress);
						// Below 100 the bar shows the value. At 100 it is filled, then hidden 300
						// ms later through the handler, so a finished load briefly shows a full
						// bar.
						if (newProgress < 100) {
							progressView.setProgress(newProgress);
							progressView.setVisibility(View.VISIBLE);
						} else {
							progressView.setProgress(100);
							handler.sendEmptyMessageDelayed(
									HANDLER_HIDE_PROGRESS, 300);
						}
						updateBtnStatus(webview.getUrl());
					}
				});

				webview.setWebViewClient(new QMiGongnueWebViewClient());
				Log.d(TAG, "load url:" + gameInfo.strategyUrl);
				webview.loadUrl(urlHelper.updateUrlForLoginSign(gameInfo.strategyUrl));
			}
		}
		
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void fixWebView() {
			webview.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		

		private class QMiGongnueWebViewClient extends WebViewClient {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, "override load url");
				if (!isLoginDomain(url)) {
					// 外站页面交给浏览器打开，不让它拿到页面的 JavaScript 接口
					UrlHelper.openInBrowser(context, url);
					return true;
				}
				String newUrl = urlHelper.updateUrlForLoginSign(url);
				view.loadUrl(newUrl);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.d(TAG, "onReceivedError");
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Replaces the failed page with the local error page; updateBtnStatus recognises
				// that URL and shows the back button so the user can leave it.
				view.loadUrl(urlHelper.getErrorHtml());
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d(TAG, "onPageStarted");
				super.onPageStarted(view, url, favicon);
				updateBtnStatus(url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d(TAG, "onPageFinished");
				super.onPageFinished(view, url);
				updateBtnStatus(url);
			}

		}

		/**
		 * Compares hosts without regard to case. For example, 'news.' + domainUrl and domainUrl
		 * itself pass, but a host such as 'my' + domainUrl fails because the suffix check needs a
		 * leading dot. An empty URL, or one with no host such as a relative path, returns false.
		 */
		static boolean isLoginDomain(String url) {
			if (TextUtils.isEmpty(url)) {
				return false;
			}
			String host = Uri.parse(url).getHost();
			if (host == null) {
				return false;
			}
			host = host.toLowerCase(Locale.US);
			String domain = domainUrl.toLowerCase(Locale.US);
			return host.equals(domain) || host.endsWith("." + domain);
		}

		/**
		 * Chooses among three states. The error page shows back and the bottom bar and hides both
		 * favorite buttons. A page with history and no back marker shows back, the bottom bar and
		 * the favorite box, checked to match the stored favorite. Any other page hides back, makes
		 * it unclickable and shows the favorites-list button. An empty URL leaves the buttons as
		 * they are.
		 */
		final void updateBtnStatus(String url) {
			if(TextUtils.isEmpty(url)){
				return;
			}
			if (url.equals(urlHelper.getErrorHtml())) {
				btn_back.setVisibility(View.VISIBLE);
				btn_back_parent.setClickable(true);
				if(layout_bottom != null){
					layout_bottom.setVisibility(View.VISIBLE);
				}
				btn_fav_list.setVisibility(View.INVISIBLE);
				btn_fav.setVisibility(View.INVISIBLE);
			} else if (webview.canGoBack() && !urlHelper.containBackSign(url)) {
				btn_back.setVisibility(View.VISIBLE);
				btn_back_parent.setClickable(true);
				if(layout_bottom != null){
					layout_bottom.setVisibility(View.VISIBLE);
				}
				btn_fav_list.setVisibility(View.INVISIBLE);
				boolean bFav = isFavorite(gameInfo.packageName,
						url);
				btn_fav.setVisibility(View.VISIBLE);
				// 只跟随页面更新勾选状态，收藏只由用户点击改变
				btn_fav.setOnCheckedChangeListener(null);
				btn_fav.setChecked(bFav);
				btn_fav.setOnCheckedChangeListener(check_listener);
			} else {
				btn_back_parent.setClickable(false);
				btn_back.setVisibility(View.GONE);
				if(layout_bottom != null){
					layout_bottom.setVisibility(View.GONE);
				}
				btn_fav_list.setVisibility(View.VISIBLE);
				btn_fav.setVisibility(View.INVISIBLE);
			}

		}

		final void showToast(int msgID) {
			String msg = context.getResources().getString(msgID);
			QMiToast toast = QMiToast.makeText(context, msg, QMiToast.LENGTH_SHORT);
			toast.show();
		}

		private FavoriteInfo getFavoriteInfo() {
			return new FavoriteInfo(gameInfo.packageName, webview.getTitle(),
					webview.getUrl());
		}

		private void addFav(FavoriteInfo info) {
			dialog.provider.addFavorite(info);
		}

		private void removeFav(FavoriteInfo info) {
			dialog.provider.removeFavorite(info);
		}

		private boolean isFavorite(String packageName, String url) {
			Log.d(TAG, "isFavorite packageName:" + packageName);
			int end = url.indexOf("?");
			String newUrl = url;
			if (end != -1) {
				newUrl = url.substring(0, end);
			}
			boolean res = false;
			Log.d(TAG, "getfavorite packageName:" + packageName + ","
					+ newUrl);
			FavoriteInfo info = dialog.provider.getFavorite(packageName,
					newUrl);
			if (info != null) {
				res = true;
			}
			return res;
		}

		/**
		 * Loads this game's favorites and opens them in a FavoritesListDialog whose parent is this
		 * dialog.
		 */
		final void showFavoritesList() {
			List<FavoriteInfo> list = dialog.provider
					.getFavorites(gameInfo.packageName);
			FavoritesListDialog.Builder builder = new FavoritesListDialog.Builder(
					context);
			FavoritesListDialog listDialog = builder.setFavorites(list)
					.setGameInfo(gameInfo).create();
			listDialog.setParentDialog(dialog);
			listDialog.show();
		}

		/**
		 * 同步登录状态
		 */
		public void syncLoginCookies(Context c, String domain) {
			if (TextUtils.isEmpty(domain) || c == null) {
				return;
			}

			if (MainPlugin.pf_Version >= 16) {
				QMiApi qmiApi = QMiApi.getInstance(c);
				if (qmiApi == null) {
					return;
				}
				//同步Cookies
				CookieSyncManager.createInstance(c);
				CookieSyncManager.getInstance().sync();
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);

				String iLoginType = "2";
				String sid = "";
				String syb_token = "";
				String syb_id = "";
				String wechat_token = "";
				String wechat_openid = "";

				if (qmiApi.getSid() != null) {
					sid = qmiApi.getSid();
				}
				if (qmiApi.getSybStData() != null) {
					syb_token = HexUtil.bytes2HexStr(qmiApi.getSybStData());
				}
				syb_id = Long.toString(qmiApi.getUin());
				if (qmiApi.getOpenToken() != null) {
					wechat_token = qmiApi.getOpenToken();
				}
				if (qmiApi.getOpenId() != null) {
					wechat_openid = qmiApi.getOpenId();
				}

				String toURL = String.format("https://www.%s/", domain);

				String cookie = String.format("iLoginType=%1$s;domain=%2$s; path=/; Secure",iLoginType, domain);
				cookieManager.setCookie(toURL, cookie);

				cookie = String.format("sid=%1$s;domain=%2$s; path=/; Secure", sid,domain);
				cookieManager.setCookie(toURL, cookie);

				cookie = String.format("syb_token=%1$s;domain=%2$s; path=/; Secure",
						syb_token, domain);
				cookieManager.setCookie(toURL, cookie);

				cookie = String.format("syb_id=%1$s;domain=%2$s; path=/; Secure",
						syb_id, domain);
				cookieManager.setCookie(toURL, cookie);

				cookie = String.format("wechat_token=%1$s;domain=%2$s; path=/; Secure",
						wechat_token, domain);
				cookieManager.setCookie(toURL, cookie);

				cookie = String.format(
						"wechat_openid=%1$s;domain=%2$s; path=/; Secure", wechat_openid,
						domain);
				cookieManager.setCookie(toURL, cookie);
			}

		}

	}
}
