/*
 * Caches each channel's slide gallery as rows in slideList and rebuilds GalleryItem objects from
 * them. saveOfflineList only appends, so replacing a channel's slides takes
 * deleteOfflineList(catid) first; otherwise getOfflineList returns the old and new rows together.
 * Rows of other channels are never touched by these calls.
 */
package com.drabetro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.model.GalleryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Cached slide galleries in table slideList, rows keyed by channel id (catid).
 */
public class SlideDao {
	private SQLiteDatabase database;
	private AppDatabase.DatabaseOpenHelper dbHelper;

	public SlideDao(Context context) {
		dbHelper = new AppDatabase.DatabaseOpenHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/** The channel's slides in the order they were saved. */
	public List<GalleryItem> getOfflineList(int catid) {
		List<GalleryItem> list = new ArrayList<GalleryItem>();
		Cursor c = database.query("slideList", null, "catid=?",
				new String[] { String.valueOf(catid) }, null, null, "id asc");
		while (c.moveToNext()) {
			// Columns are read by name and passed in the constructor's order catid, contentid,
			// modelid, title, thumb, which differs from the order saveOfflineList puts them.
			list.add(new GalleryItem(c.getInt(c.getColumnIndex("catid")),
					c.getInt(c.getColumnIndex("contentid")),
					c.getInt(c.getColumnIndex("modelid")),
					c.getString(c.getColumnIndex("title")),
					c.getString(c.getColumnIndex("thumb"))));
		}
		c.close();
		return list;
	}

	/**
	 * Removes every cached slide of this channel; rows of other channels stay.
	 */
	public void deleteOfflineList(int catid) {
		database.delete("slideList", "catid=?", new String[] { String.valueOf(catid) });
	}

	/** Stores the slides in one transaction; each carries its channel id. */
	public void saveOfflineList(List<GalleryItem> items) {
		// If the loop throws, endTransaction runs without setTransactionSuccessful and every row
		// of this call is rolled back; an empty list commits nothing.
		database.beginTransaction();
		try {
			for (GalleryItem item : items) {
				ContentValues values = new ContentValues();
				values.put("catid", item.getCatId());
				values.put("modelid", item.getModelId());
				values.put("contentid", item.getContentId());
				values.put("title", item.getTitle());
				values.put("thumb", item.getThumb());
				database.insert("slideList", null, values);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public void close() {
		dbHelper.close();
	}
}
