package com.drabetro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.model.FavoriteItem;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDao {
	public static final byte[] LOCK = new byte[0];

	private SQLiteDatabase database;
	private AppDatabase.DatabaseOpenHelper dbHelper;

	public FavoriteDao(Context paramContext) {
		dbHelper = new AppDatabase.DatabaseOpenHelper(paramContext);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * paramInt1 - 1 is used directly as the row offset and paramInt2 as the row count. For
	 * example, (3, 10) gives the LIMIT string "2,10", which skips two rows.
	 */
	public List<FavoriteItem> queryFavoritesPage(int paramInt1, int paramInt2,
			String paramString) {
		String str = String.valueOf(paramInt1 - 1) + ","
				+ String.valueOf(paramInt2);
		String sortOrder = paramString;
		return queryFavorites(str, null, null, sortOrder);
	}

	/**
	 * paramString1 is the LIMIT string and paramString3 the sort order. A null or empty sort falls
	 * back to "id desc", newest inserted first.
	 */
	public List<FavoriteItem> queryFavorites(String paramString1,
			String paramString2, String[] paramArrayOfString,
			String paramString3) {
		ArrayList localArrayList = new ArrayList();
		String str = "id desc";
		if (!"".equals(paramString3) && paramString3 != null) {
			str = paramString3;
		}
		Cursor localCursor = this.database.query("favList", null,
				paramString2, paramArrayOfString, null, null, str, paramString1);
		while ((localCursor != null) && (localCursor.moveToNext())) {
			FavoriteItem favoriteItem= new FavoriteItem();
			String time =localCursor.getString(localCursor
					.getColumnIndex("time"));
			favoriteItem.setTime(time);
			favoriteItem.setContentId(localCursor.getInt(localCursor
					.getColumnIndex("contentid")));
			favoriteItem.setId(localCursor.getInt(localCursor
					.getColumnIndex("id")));
			favoriteItem.setModelId(localCursor.getInt(localCursor
					.getColumnIndex("modelid")));
			favoriteItem.setThumb(localCursor.getString(localCursor
					.getColumnIndex ("thumb")));
			favoriteItem.setTitle(localCursor.getString(localCursor
					.getColumnIndex("title")));
			favoriteItem.setDescription(localCursor.getString(localCursor
					.getColumnIndex ("description")));
			favoriteItem.setCommentCount(localCursor.getInt(localCursor
					.getColumnIndex ("comments")));
			favoriteItem.setLocalImagePath(localCursor.getString(localCursor
					.getColumnIndex ("localImagePath")));
			favoriteItem.setTime(time);
			localArrayList.add(favoriteItem);
		}
		localCursor.close();

		return localArrayList;
	}

	public void close() {
		this.dbHelper.close();
	}

	/**
	 * True when at least one row has this content id; a null cursor counts as no row.
	 */
	public boolean hasFavorite(int paramInt) {
		boolean hasFlag = true;
		String[] arrayOfString = new String[1];
		arrayOfString[0] = String.valueOf(paramInt);
		Cursor localCursor = this.database.query("favList", null, "contentid=?",
				arrayOfString, null, null, null);
		if ((localCursor == null) || (!localCursor.moveToNext())) {
			hasFlag = false;
		}
			localCursor.close();
		return hasFlag;
	}

	public boolean addFavorite(FavoriteItem paramFavoriteItem) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("contentid",
				Integer.valueOf(paramFavoriteItem.getContentId()));
		localContentValues.put("time", paramFavoriteItem.getTime());
		localContentValues.put("modelid", Integer.valueOf(paramFavoriteItem.getModelId()));
		localContentValues.put("title", paramFavoriteItem.getTitle());
		localContentValues.put("thumb", paramFavoriteItem.getThumb());
		localContentValues.put("description", paramFavoriteItem.getDescription());
		localContentValues.put("comments", Integer.valueOf(paramFavoriteItem.getCommentCount()));
		localContentValues.put ("localImagePath", paramFavoriteItem.getLocalImagePath());

		// The existence check and the insert run together under the class-wide LOCK and one
		// transaction, so two adds of the same content id cannot both insert. Only an insert marks
		// the transaction successful; a duplicate or an exception returns false.
		synchronized (LOCK) {
			this.database.beginTransaction();
			try {
				if (!hasFavorite(paramFavoriteItem.getContentId())) {
					this.database.insert("favList", null, localContentValues);
					this.database.setTransactionSuccessful();
					return true;
				}
				return false;
			} catch (Exception localException) {
				return false;
			} finally {
				this.database.endTransaction();
			}
		}
	}


	/**
	 * Runs without LOCK. Returns true only when a matching row existed and the delete did not
	 * throw; every row with this content id is removed.
	 */
	public boolean removeFavorite(int paramInt) {
		boolean deleteFlag = false;
		if (hasFavorite(paramInt)){
		String[] strings = { String.valueOf(paramInt) };

			try {
				database.delete("favList", "contentid=?", strings);
				deleteFlag = true;
			} catch (Exception localException) {

			}
		}
		return deleteFlag;
	}
}
