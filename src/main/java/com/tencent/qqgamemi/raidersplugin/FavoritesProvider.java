package com.tencent.qqgamemi.raidersplugin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved guide pages. A favourite is one game's page, known by its URL up to the '?', so the
 * sign-in query a page was loaded with does not count. Each call opens the database itself, so
 * the provider still works after close().
 */
public class FavoritesProvider extends SQLiteOpenHelper {
	private static final String TABLE = "favorites";
	private static final String SELECTION = "package_name = ? AND url = ?";

	public FavoritesProvider(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " package_name TEXT, title TEXT, url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Adds the page unless the game has it already. */
	public void addFavorite(FavoriteInfo info) {
		// The lookup also cuts at the '?', so "a.html?sid=1" and then "a.html?sid=2" count as one
		// page, and the first title stays.
		if (getFavorite(info.packageName, info.url) != null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("package_name", info.packageName);
		values.put("title", info.title);
		// Stored without its query, so the sign-in sid never reaches the database.
		values.put("url", pageUrl(info.url));
		getWritableDatabase().insert(TABLE, null, values);
	}

	public void removeFavorite(FavoriteInfo info) {
		// Only this game's row goes; the same page saved for another game stays.
		getWritableDatabase().delete(TABLE, SELECTION, new String[] { info.packageName, pageUrl(info.url) });
	}

	/** The game's favourite for the page at url, or null. */
	public FavoriteInfo getFavorite(String packageName, String url) {
		List<FavoriteInfo> list = query(SELECTION, new String[] { packageName, pageUrl(url) });
		// addFavorite keeps at most one row per game and page, so get(0) is the only match.
		return list.isEmpty() ? null : list.get(0);
	}

	/** The game's favourites in the order they were saved. */
	public List<FavoriteInfo> getFavorites(String packageName) {
		return query("package_name = ?", new String[] { packageName });
	}

	private List<FavoriteInfo> query(String selection, String[] args) {
		List<FavoriteInfo> list = new ArrayList<FavoriteInfo>();
		// getReadableDatabase opens the database again after close(). Ordering by _id gives the
		// order the pages were saved in.
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "package_name", "title", "url" },
				selection, args, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				list.add(new FavoriteInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private static String pageUrl(String url) {
		int end = url.indexOf('?');
		return end == -1 ? url : url.substring(0, end);
	}
}
