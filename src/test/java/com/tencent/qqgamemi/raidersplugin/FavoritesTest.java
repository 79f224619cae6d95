/*
 * Checks how guide pages are saved, listed, reopened and removed through FavoritesProvider, both
 * from the panel's favourite checkbox and from the list dialog that the panel's list button opens.
 * The provider is built with the panel's own database name and version, so what a test writes
 * directly is what the dialogs read, and the other way round. toastText reads the latest dialog,
 * so it has to run right after the click that raised the toast.
 */
package com.tencent.qqgamemi.raidersplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

public class FavoritesTest extends PluginTestBase {
	private static final String PAGE = "http://guide.qq.com/game/a.html";

	/**
	 * Each call builds a new helper over the panel's database file, so reads here see the panel's
	 * writes.
	 */
	private FavoritesProvider provider() {
		return new FavoritesProvider(app, RaidersDialog.DB_NAME_FAVORITES, null, RaidersDialog.DB_FAVORITES_VERSION);
	}

	private static String toastText() {
		Dialog toast = ShadowDialog.getLatestDialog();
		// Fails unless the latest dialog is a QMiToast that is still showing, so a click that
		// raised no toast cannot pass.
		assertTrue(toast instanceof QMiToast && toast.isShowing());
		return ((TextView) toast.findViewById(R.id.toast_text)).getText().toString();
	}

	@Test
	public void checkboxSavesAndRemovesTheCurrentPage() {
		RaidersDialog panel = start(GUIDE);
		pageFinished(panel, R.id.gongnue_context, GUIDE);
		// Two finished pages, so the current one is past the first page and its checkbox is shown.
		pageFinished(panel, R.id.gongnue_context, PAGE + "?sid=s1");
		CheckBox fav = panel.findViewById(R.id.btn_gongnue_fav);
		assertFalse(fav.isChecked());

		click(panel, R.id.btn_gongnue_fav);
		FavoriteInfo saved = provider().getFavorite(GAME, PAGE);
		// The title saved is the full loaded URL with its query, while the stored url is cut at
		// the '?', so the lookup with the bare PAGE finds it.
		assertEquals(PAGE + "?sid=s1", saved.title);
		assertEquals(PAGE, saved.url);
		assertEquals("收藏成功", toastText());

		pageFinished(panel, R.id.gongnue_context, "http://guide.qq.com/game/b.html");
		// The checkbox is set again on each finished page: another page clears it.
		assertFalse(fav.isChecked());
		pageFinished(panel, R.id.gongnue_context, PAGE + "?sid=s2");
		// PAGE with a different sid checks it again because URLs are compared up to the '?', and
		// the row count stays 1.
		assertTrue(fav.isChecked());
		assertEquals(1, provider().getFavorites(GAME).size());

		// A click on a checked box removes the favourite and raises the removal toast.
		click(panel, R.id.btn_gongnue_fav);
		assertNull(provider().getFavorite(GAME, PAGE));
		assertEquals("已取消收藏", toastText());
	}

	/**
	 * Kept by openList so tests can check the panel after the list closes.
	 */
	private RaidersDialog panel;

	private FavoritesListDialog openList() {
		panel = start(GUIDE);
		// The list button hides the panel, and the list dialog becomes the latest dialog.
		click(panel, R.id.titlebar_fav_list);
		assertFalse(panel.isShowing());
		return (FavoritesListDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void listShowsThisGamesFavouritesByTitle() {
		FavoritesProvider provider = provider();
		provider.addFavorite(new FavoriteInfo(GAME, "First", PAGE));
		// The other game's row shares PAGE, so a count of 2 shows the list filters by package, not
		// by URL.
		provider.addFavorite(new FavoriteInfo("com.other.game", "Other", PAGE));
		provider.addFavorite(new FavoriteInfo(GAME, "Second", "http://guide.qq.com/game/b.html"));

		FavoritesListDialog list = openList();
		assertTrue(list.isShowing());
		assertEquals("收藏列表", ((TextView) list.findViewById(R.id.favlist_title)).getText().toString());
		ListView listView = list.findViewById(R.id.favorites_list);
		assertEquals(2, listView.getAdapter().getCount());
		// Rows come in save order, one TextView per favourite showing its title.
		assertEquals("First", ((TextView) listView.getAdapter().getView(0, null, listView)).getText().toString());
		assertEquals("Second", ((TextView) listView.getAdapter().getView(1, null, listView)).getText().toString());
		// While the list shows, the page web view is gone and its checkbox invisible.
		assertEquals(View.GONE, visibility(list, R.id.favlist_webview));
		assertEquals(View.INVISIBLE, visibility(list, R.id.btn_favlist_fav));
	}

	@Test
	public void emptyListShowsTheEmptyText() {
		FavoritesListDialog list = openList();
		assertEquals(0, ((ListView) list.findViewById(R.id.favorites_list)).getAdapter().getCount());
		// With no rows the empty view is visible.
		assertEquals(View.VISIBLE, visibility(list, R.id.empty));
	}

	@Test
	public void reopenedFavouriteCanBeRemovedAndBackReturnsToListThenPanel() {
		provider().addFavorite(new FavoriteInfo(GAME, "First", PAGE));
		FavoritesListDialog list = openList();
		ListView listView = list.findViewById(R.id.favorites_list);

		listView.performItemClick(null, 0, 0);
		// A guide-site favourite opens inside the list dialog, and the web view replaces the list.
		assertEquals(PAGE, web(list, R.id.favlist_webview).getLastLoadedUrl());
		assertEquals(View.GONE, listView.getVisibility());
		assertEquals(View.VISIBLE, visibility(list, R.id.favlist_webview));
		pageFinished(list, R.id.favlist_webview, PAGE);
		CheckBox fav = list.findViewById(R.id.btn_favlist_fav);
		// After the page finishes, the checkbox shows and is checked because the page is saved.
		assertEquals(View.VISIBLE, fav.getVisibility());
		assertTrue(fav.isChecked());

		// Unchecking removes the row from the database and raises the removal toast.
		click(list, R.id.btn_favlist_fav);
		assertFalse(fav.isChecked());
		assertNull(provider().getFavorite(GAME, PAGE));
		assertEquals("已取消收藏", toastText());

		// The first back returns from the page to the list, reloaded and now empty; the second
		// closes the list and shows the panel again.
		click(list, R.id.btn_favlist_back);
		assertEquals(View.VISIBLE, listView.getVisibility());
		assertEquals(0, listView.getAdapter().getCount());
		click(list, R.id.btn_favlist_back);
		assertFalse(list.isShowing());
		assertTrue(panel.isShowing());
	}

	@Test
	public void otherSitesOpenOutsideTheList() {
		provider().addFavorite(new FavoriteInfo(GAME, "Elsewhere", "http://example.com/x"));
		FavoritesListDialog list = openList();
		ListView listView = list.findViewById(R.id.favorites_list);
		ShadowWebView web = web(list, R.id.favlist_webview);
		WebView view = list.findViewById(R.id.favlist_webview);

		// A row from another site starts an outside activity with its URL, loads nothing and
		// leaves the list in place.
		listView.performItemClick(null, 0, 0);
		assertEquals("http://example.com/x", shadowOf(app).getNextStartedActivity().getDataString());
		assertNull(web.getLastLoadedUrl());
		assertEquals(View.VISIBLE, listView.getVisibility());

		// The list's web view client also sends other-site links out and returns true, but loads
		// guide-site URLs itself.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "http://example.com/y"));
		assertEquals("http://example.com/y", shadowOf(app).getNextStartedActivity().getDataString());
		assertNull(web.getLastLoadedUrl());
		web.getWebViewClient().shouldOverrideUrlLoading(view, PAGE);
		assertEquals(PAGE, web.getLastLoadedUrl());
		assertFalse(view.getSettings().getAllowFileAccess());
	}

	@Test
	public void closeButtonClosesTheListOnly() {
		FavoritesListDialog list = openList();
		// The close button shuts the list without bringing the panel back, unlike the second back
		// press.
		click(list, R.id.btn_favlist_close);
		assertFalse(list.isShowing());
		assertFalse(panel.isShowing());
	}

	@Test
	public void aFavouriteIsOneGamesPageAddedOnceAndReadableAfterClose() {
		FavoritesProvider provider = provider();
		// Two URLs that differ only in the query count as one favourite, so the second add is
		// ignored and the first title stays.
		provider.addFavorite(new FavoriteInfo(GAME, "A", PAGE + "?sid=1"));
		provider.addFavorite(new FavoriteInfo(GAME, "A again", PAGE + "?sid=2"));
		// Closed before the reads to show that each call opens the database again.
		provider.close();

		List<FavoriteInfo> favorites = provider.getFavorites(GAME);
		assertEquals(1, favorites.size());
		assertEquals("A", favorites.get(0).title);
		// Any query is ignored by the lookup, not only a sid.
		assertNotNull(provider.getFavorite(GAME, PAGE + "?x=3"));
		assertNull(provider.getFavorite("com.other.game", PAGE));
		assertTrue(provider.getFavorites("com.other.game").isEmpty());

		// Removal matches package and page, so another game's remove leaves this row, while one
		// with a different query removes it.
		provider.removeFavorite(new FavoriteInfo("com.other.game", "A", PAGE));
		assertEquals(1, provider.getFavorites(GAME).size());
		provider.removeFavorite(new FavoriteInfo(GAME, "A", PAGE + "?sid=9"));
		assertTrue(provider.getFavorites(GAME).isEmpty());
	}
}
