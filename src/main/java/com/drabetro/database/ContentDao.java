package com.drabetro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.model.HistoryRecord;

/**
 * Read history in table newsDealInfoTable: one row per opened content id, isRead holds the read
 * state and dealSuccess the offline state of the record.
 */
public class ContentDao {
	public static final byte[] LOCK = new byte[0];

	private SQLiteDatabase database;
	private AppDatabase.DatabaseOpenHelper dbHelper;

	public ContentDao(Context context) {
		dbHelper = new AppDatabase.DatabaseOpenHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	private boolean hasRow(String selection, String... args) {
		Cursor cursor = database.query("newsDealInfoTable", null, selection,
				args, null, null, null);
		boolean found = cursor.moveToNext();
		cursor.close();
		return found;
	}

	/** True when the content has a history row marked read. */
	public boolean isRead(int contentId) {
		return hasRow("contentid=? and isRead=?", String.valueOf(contentId), "1");
	}

	public boolean hasContent(int contentId) {
		return hasRow("contentid=?", String.valueOf(contentId));
	}

	/** Inserts the record unless its content id is already stored; true when inserted. */
	public boolean addContent(HistoryRecord record) {
		ContentValues values = new ContentValues();
		values.put("contentid", record.getContentId());
		values.put("isRead", record.getReadState());
		values.put("dealSuccess", record.getOfflineState());
		synchronized (LOCK) {
			database.beginTransaction();
			try {
				if (hasContent(record.getContentId())) {
					return false;
				}
				database.insert("newsDealInfoTable", null, values);
				database.setTransactionSuccessful();
				return true;
			} finally {
				database.endTransaction();
			}
		}
	}

	public void close() {
		dbHelper.close();
	}
}
