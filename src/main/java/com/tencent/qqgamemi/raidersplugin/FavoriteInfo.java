package com.tencent.qqgamemi.raidersplugin;

/**
 * One saved guide page of a game.
 */
public class FavoriteInfo {
	public String packageName;
	public String title;
	public String url;

	/**
	 * Fields are kept as given. The provider cuts url at the '?' only when it stores or matches
	 * it.
	 */
	public FavoriteInfo(String packageName, String title, String url) {
		this.packageName = packageName;
		this.title = title;
		this.url = url;
	}
}
