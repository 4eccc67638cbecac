package com.drabetro.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.model.OfflineRecord;

/**
 * Downloaded content packages in table offlineList, one row per content id.
 */
public class OfflineDao {
	private SQLiteDatabase database;
	private AppDatabase.DatabaseOpenHelper dbHelper;

	public OfflineDao(Context context) {
		dbHelper = new AppDatabase.DatabaseOpenHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * The package stored for this content id, or null when there is none. The content is the
	 * stored JSON file (contentFilePath), the file path the package folder holding image/
	 * (imagePath).
	 */
	public OfflineRecord getOfflineRecord(int contentId) {
		OfflineRecord record = null;
		Cursor cursor = database.query("offlineList", null, "contentid=?",
				new String[] { String.valueOf(contentId) }, null, null, "id desc", "1");
		if (cursor.moveToNext()) {
			record = new OfflineRecord(
					cursor.getString(cursor.getColumnIndex("contentFilePath")),
					cursor.getString(cursor.getColumnIndex("imagePath")));
		}
		cursor.close();
		return record;
	}

	public void close() {
		dbHelper.close();
	}
}
