/*
 * Reads and writes the favList table through one writable handle that the constructor opens and
 * close releases. Queries map each cursor row to a FavoriteItem by column name, and the paging
 * method turns a 1-based start into a LIMIT string. addFavorite checks for a row with the same
 * content id inside a locked transaction before inserting, while removal checks and deletes
 * without the lock.
 */
package com.drabetro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.model.FavoriteItem;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDao {
	/**
	 * Static, so all FavoriteDao instances in the process share it, and addFavorite's
	 * check-then-insert cannot interleave between them. Other DAO classes use their own LOCK and
	 * are not excluded by it.
	 */
	public static final byte[] LOCK = new byte[0];

	private SQLiteDatabase database;
	private AppDatabase.DatabaseOpenHelper dbHelper;

	public FavoriteDao(Context context) {
		dbHelper = new AppDatabase.DatabaseOpenHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * start - 1 is used directly as the row offset and count as the row count. For
	 * example, (3, 10) gives the LIMIT string "2,10", which skips two rows.
	 */
	public List<FavoriteItem> queryFavoritesPage(int start, int count,
			String sortOrder) {
		String limit = String.valueOf(start - 1) + ","
				+ String.valueOf(count);
		return queryFavorites(limit, null, null, sortOrder);
	}

	/**
	 * limit is the LIMIT string and sortOrder the sort order. A null or empty sort falls
	 * back to "id desc", newest inserted first.
	 */
	public List<FavoriteItem> queryFavorites(String limit,
			String selection, String[] selectionArgs,
			String sortOrder) {
		List<FavoriteItem> favorites = new ArrayList<FavoriteItem>();
		String orderBy = "id desc";
		// The literal comes first, so a null sortOrder reaches the null check without a
		// NullPointerException.
		if (!"".equals(sortOrder) && sortOrder != null) {
			orderBy = sortOrder;
		}
		// A null column list selects every column, and a null selection with null selectionArgs
		// matches every row.
		Cursor cursor = this.database.query("favList", null,
				selection, selectionArgs, null, null, orderBy, limit);
		while ((cursor != null) && (cursor.moveToNext())) {
			FavoriteItem favoriteItem= new FavoriteItem();
			String time =cursor.getString(cursor
					.getColumnIndex("time"));
			favoriteItem.setTime(time);
			favoriteItem.setContentId(cursor.getInt(cursor
					.getColumnIndex("contentid")));
			favoriteItem.setId(cursor.getInt(cursor
					.getColumnIndex("id")));
			favoriteItem.setModelId(cursor.getInt(cursor
					.getColumnIndex("modelid")));
			favoriteItem.setThumb(cursor.getString(cursor
					.getColumnIndex ("thumb")));
			favoriteItem.setTitle(cursor.getString(cursor
					.getColumnIndex("title")));
			favoriteItem.setDescription(cursor.getString(cursor
					.getColumnIndex ("description")));
			favoriteItem.setCommentCount(cursor.getInt(cursor
					.getColumnIndex ("comments")));
			favoriteItem.setLocalImagePath(cursor.getString(cursor
					.getColumnIndex ("localImagePath")));
			favoriteItem.setTime(time);
			favorites.add(favoriteItem);
		}
		cursor.close();

		return favorites;
	}

	public void close() {
		this.dbHelper.close();
	}

	public boolean hasFavorite(int contentId) {
		boolean hasFlag = true;
		String[] selectionArgs = new String[1];
		selectionArgs[0] = String.valueOf(contentId);
		Cursor cursor = this.database.query("favList", null, "contentid=?",
				selectionArgs, null, null, null);
		// At least one matching row counts as present; its contents are not read.
		if ((cursor == null) || (!cursor.moveToNext())) {
			hasFlag = false;
		}
			cursor.close();
		return hasFlag;
	}

	public boolean addFavorite(FavoriteItem favoriteItem) {
		ContentValues values = new ContentValues();
		values.put("contentid",
				favoriteItem.getContentId());
		values.put("time", favoriteItem.getTime());
		values.put("modelid", favoriteItem.getModelId());
		values.put("title", favoriteItem.getTitle());
		values.put("thumb", favoriteItem.getThumb());
		values.put("description", favoriteItem.getDescription());
		values.put("comments", favoriteItem.getCommentCount());
		values.put ("localImagePath", favoriteItem.getLocalImagePath());

		// The existence check and the insert share one transaction under LOCK. Returning from
		// inside try still runs endTransaction: after setTransactionSuccessful it commits the
		// insert, and on the false paths nothing was written.
		synchronized (LOCK) {
			this.database.beginTransaction();
			try {
				if (!hasFavorite(favoriteItem.getContentId())) {
					this.database.insert("favList", null, values);
					this.database.setTransactionSuccessful();
					return true;
				}
				return false;
			} catch (Exception e) {
				return false;
			} finally {
				this.database.endTransaction();
			}
		}
	}


	/**
	 * Deletes every row with this content id without taking LOCK. Returns true only if such a row
	 * existed beforehand and delete did not throw.
	 */
	public boolean removeFavorite(int contentId) {
		boolean deleteFlag = false;
		if (hasFavorite(contentId)){
		String[] strings = { String.valueOf(contentId) };

			try {
				database.delete("favList", "contentid=?", strings);
				deleteFlag = true;
			} catch (Exception e) {

			}
		}
		return deleteFlag;
	}
}
