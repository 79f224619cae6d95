/*
 * Shows a floating panel listing a game's saved favorite pages, backed by a FavoritesProvider
 * database that each dialog opens in its constructor and closes on dismiss. The Builder inflates
 * the layout, wires the buttons and switches between a list mode and a web mode. Picking a list
 * entry either loads that page in the embedded web view or passes it to an external browser. When
 * a page finishes loading, the provider is queried to set the favorite checkbox, and clicking the
 * checkbox adds or removes the page. setGameInfo must be called before create, and the list needs
 * a non-null favorites list before it is drawn.
 */
package com.tencent.qqgamemi.raidersplugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqgamemi.plugin.support.v6.app.FloatPanel;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.List;

public class FavoritesListDialog extends FloatPanel {
	private static final String TAG = "FavoritesListDialog";
	
	/**
	 * dismiss shows parentDialog again only when it is non-null and bBack is true; the Builder's
	 * back button sets bBack, the close button does not.
	 */
	private Dialog parentDialog = null;
	private boolean bBack = false;
	private FavoritesProvider provider;
	
    public static final String DB_NAME_FAVORITES = "favorites.db";
    public static final int DB_FAVORITES_VERSION = 1;
	
	public FavoritesListDialog(Context context) {
		super(context);
		init(context);
	}
	
	public FavoritesListDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}
	 
	public FavoritesListDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}
	
	/**
	 * Called by every constructor, so each instance opens its own provider for DB_NAME_FAVORITES
	 * at DB_FAVORITES_VERSION, which the Builder reaches through dialog.provider.
	 */
	private void init(Context context) {
		provider = new FavoritesProvider(context, DB_NAME_FAVORITES, null, DB_FAVORITES_VERSION);
	}
	
	@Override
	public void dismiss() {
		// The panel is hidden before the parent is shown, and the provider is closed last.
		super.dismiss();
		
		if (parentDialog != null && bBack) {
			parentDialog.show();
		}
		
		provider.close();
	}
	
	public void setDismissBack(boolean bBack) {
		this.bBack = bBack;
	}
	
	public void setParentDialog(final Dialog parent) {
		parentDialog = parent;
	}
		
	public static class Builder{
		
		private Context context;
		private DisplayMetrics dm = new DisplayMetrics();
		private GameItem gameInfo;
		private String url;
		
		/* 视图 */
		View btn_back = null;
		View btn_close = null;
		CheckBox btn_fav = null;
		private TextView titleView = null;
		private ListView listview;
		WebView webview;
		
		/* 属性 */
		List<FavoriteInfo> fav_list;
		/**
		 * True while the favorites list is the visible view; the back button uses it to choose
		 * between leaving the dialog and returning to the list.
		 */
		boolean showList = false;
		
		/**
		 * Assigned in create(); every provider call below goes through it, so those paths need
		 * create() to have run.
		 */
		FavoritesListDialog dialog;
		
		/**
		 * Loaded on any page error; onPageFinished compares against it to hide the favorite
		 * button.
		 */
		private static final String errorHtml = "file:///android_asset/error.html";
		public static final String JAVASCRIPT_FUNCTION = "AndroidFunction";
		
		public Builder(Context context) {
			this.context = context;
			
			// Screen metrics are captured once here and later used for the dialog width.
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
		}
		
		/**
		 * 更新布局
		 * @param bShowListView
		 */
		final void updateLayout(boolean bShowListView) {
			// List mode re-reads the favorites for this game's package, so pages added or removed
			// in web mode appear, and hides the favorite button since no single page is shown. In
			// web mode, onPageFinished sets the button's visibility instead.
			if(bShowListView){
				showList = true;
				webview.setVisibility(View.GONE);
				
				/* 重新得到收藏数据 */
				fav_list = dialog.provider.getFavorites(gameInfo.packageName);
				listview.setAdapter(new FavoritesAdapter(context));
				listview.setVisibility(View.VISIBLE);
				
				btn_fav.setVisibility(View.INVISIBLE);
			}
			else{
				showList = false;
				webview.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			}
		}
		
		public Builder setContentView(View v){
			return this;
		}
		
		public Builder setFavorites(List<FavoriteInfo> list){
			this.fav_list = list;
			
			return this;
		}
		
		public Builder setGameInfo(GameItem gameInfo){
			this.gameInfo = gameInfo;	
			return this;
		}
		
		public FavoritesListDialog create() {
			// The dialog is built before init(layout) because the listeners and the JavaScript
			// interface hold references to it.
			dialog = new FavoritesListDialog(context, R.style.QmiDialog);
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.favoriteslist_dialog, null);

			init(layout);
			
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			dialog.setContentView(layout);
			//设置触摸对话框意外的地方取消对话框  
			dialog.setCanceledOnTouchOutside(true);
			
			Window w = dialog.getWindow();
			// A system alert window type lets the panel sit above other applications' windows.
			w.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			
			/* 隐藏软键盘,输入时调整窗口大小 */
			w.setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			
			adjustDialogSize(w);
			return dialog;
		
		}
		
		/**
		 * Sets the attribute width to the screen width captured in the constructor; for example, a
		 * 1080-pixel-wide display gives lp.width = 1080.
		 */
		private void adjustDialogSize(Window dialogWindow) {
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			
			lp.width = dm.widthPixels;
		}
		
		private void init(View layout){
			titleView = (TextView)layout.findViewById(R.id.favlist_title);
			titleView.setText(R.string.gongnue_fav_list);
			
			btn_back = layout.findViewById(R.id.btn_favlist_back);
			btn_back.setOnClickListener(listener);

			btn_close = layout.findViewById(R.id.btn_favlist_close);
			btn_close.setOnClickListener(listener);
			
			btn_fav = (CheckBox)layout.findViewById(R.id.btn_favlist_fav);
			btn_fav.setOnCheckedChangeListener(check_listener);
			btn_fav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On click the checkbox has already toggled, so an unchecked box that is
					// tapped reports true, adds the page and shows the success toast.
					boolean bChecked = ((CheckBox)v).isChecked();
					handleFavChecked(bChecked);
					
					/* 均需要做Toast*/
					if(bChecked){
						showToast(R.string.gongnue_fav_success);
					}
					else{
						showToast(R.string.gongnue_fav_cancel);
					}
				}
			});
			
			showList = true;
			
			setListView(layout);
			setWebView(layout);
		}
		
		final void handleFavChecked(boolean isChecked){
			Log.d(TAG, "handleFavClicked:"+isChecked);
			
			FavoriteInfo fav = getFavoriteInfo();
			
			if(isChecked){
				addFav(fav);
			}
			else{
				removeFav(fav);
			}
		}
		
		private FavoriteInfo getFavoriteInfo(){
			// Favorites are keyed by the game's package name, and the title and URL come from
			// whatever page the web view currently shows.
			return new FavoriteInfo(gameInfo.packageName, webview.getTitle(), webview.getUrl());
		}
		
		private void addFav(FavoriteInfo fav){
			dialog.provider.addFavorite(fav);
		}
		
		private void removeFav(FavoriteInfo fav){
			dialog.provider.removeFavorite(fav);
		}		
		
		private boolean isFavorite(String packageName, String url){
			// A non-null lookup result means the package and URL pair is already stored.
			FavoriteInfo fav = dialog.provider.getFavorite(packageName, url);
			return fav != null;
		}
			

		/**
		 * 封装了Toast的显示
		 * @param msgID
		 */
		final void showToast(int msgID){
			
			 String msg = context.getResources().getString( msgID );
			 QMiToast toast = QMiToast.makeText(context, msg, QMiToast.LENGTH_SHORT);

			toast.show();
		}		

		// 返回按钮：显示收藏列表或关闭；关闭按钮：关闭对话框
		private View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v == btn_back){
					if(showList){
					    dialog.setDismissBack(true);
					    dialog.dismiss();
					}
					else{
						updateLayout(true);						
					}
				}
				else if(v == btn_close){
					dialog.dismiss();
				}
			}
		};
		
		private CompoundButton.OnCheckedChangeListener check_listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
	        public void onCheckedChanged(CompoundButton buttonView,
	                boolean isChecked) {
				
			}
		};
		
		
		private void setListView(View layout){
			/* 初始化listview */			
			listview = (ListView) layout.findViewById(R.id.favorites_list);
			listview.setAdapter(new FavoritesAdapter(context));
			
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					/* 加载页面并显示网页 */
					String url = fav_list.get(position).url;
					if (!RaidersDialog.Builder.isLoginDomain(url)) {
						UrlHelper.openInBrowser(context, url);
						return;
					}
					webview.loadUrl(url);
					updateLayout(false);					
				}
			});

			TextView empty = (TextView)layout.findViewById(R.id.empty);
			// Shown in place of the list whenever the adapter reports zero items.
			listview.setEmptyView(empty);
		}
		
		private void setWebView(View layout){
			webview = (WebView)layout.findViewById(R.id.favlist_webview);
			if(webview != null){
				// 屏蔽长按弹窗
				webview.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Returning true consumes the long press, so the web view shows no default
						// popup.
						return true;
					}
				});
				// File access is turned off while JavaScript and the AndroidFunction interface are
				// enabled.
				webview.getSettings().setAllowFileAccess(false);
				webview.getSettings().setJavaScriptEnabled(true);
				webview.addJavascriptInterface(new JavaScriptInterface(context,
						dialog, webview), JAVASCRIPT_FUNCTION);
				
				/* 支持JavaScript */
				webview.setWebChromeClient(new WebChromeClient());
				
				/* 在当前Webview中处理请求 */
				webview.setWebViewClient(new FavoritesWebViewClient());
				
				webview.loadUrl(url);
			}
		}
		
		/* 显示收藏列表的内容 */
		private class FavoritesAdapter extends BaseAdapter {
			private Context context;
			
			public FavoritesAdapter(Context context) {
				this.context = context;
			}			
			@Override
			public int getCount() {
				// Reads fav_list without a null check, so setFavorites or updateLayout(true) must
				// have supplied a list before the list view lays out.
				return fav_list.size();
			}			
			@Override
			public Object getItem(int position) {
				// Returns the position rather than a FavoriteInfo; the click handler looks entries
				// up in fav_list itself.
				return position;
			}			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textview;
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(context);
					// The favorite_item layout's root must be a TextView because convertView is
					// cast to one on reuse.
					textview = (TextView)inflater.inflate(R.layout.favorite_item, parent, false);
				} else {
					textview = (TextView) convertView;
				}
				String value = fav_list.get(position).title;

				
				textview.setText(value);
				
				return textview;
			}

		}
		
		private class FavoritesWebViewClient extends WebViewClient {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returns true on both branches, so the web view never does its own default
				// navigation; only login-domain pages load in this view, where the JavaScript
				// interface is available.
				if (!RaidersDialog.Builder.isLoginDomain(url)) {
					// 外站页面交给浏览器打开，不让它拿到页面的 JavaScript 接口
					UrlHelper.openInBrowser(context, url);
					return true;
				}
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Replaces the failed page with the local error page, whose onPageFinished then
				// hides the favorite button so that page cannot be saved.
				view.loadUrl(Builder.errorHtml);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (url.equals(Builder.errorHtml)) {
					btn_fav.setVisibility(View.INVISIBLE);
				}
				else{
					// Uses the URL the web view reports, so the checkbox reflects the page
					// actually loaded after any redirects.
					boolean bFav = isFavorite(gameInfo.packageName, view.getUrl());
					updateBtnFav(bFav);
				}
			}
			
			/**
			 * 更新收藏按钮
			 * @param isFav
			 */
			private void updateBtnFav(boolean isFav){
				btn_fav.setVisibility(View.VISIBLE);
				// setChecked fires only the change listener, not the click handler, so restoring
				// the state here neither writes to the provider nor shows a toast.
				btn_fav.setChecked(isFav);
			}
		}
	}
}
