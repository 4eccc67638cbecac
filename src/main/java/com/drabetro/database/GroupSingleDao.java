/*
 * Reads and writes one paging row per list id and note through the shared helper's writable
 * database. The lookups, the update and the delete-free insert all build their filter from where()
 * and args(), so a null note matches only rows whose note is null. insertPageInfo adds a row
 * without checking for one, so choosing between it and updatePageInfo by hasPageInfo keeps a
 * single row per key.
 */
package com.drabetro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.model.PageInfo;

/**
 * Paging state of the lists in table pageInfoTable, keyed by list id and an optional note
 * (rows saved without a note have a null note).
 */
public class GroupSingleDao {
	private SQLiteDatabase database;
	private AppDatabase.DatabaseOpenHelper dbHelper;

	public GroupSingleDao(Context context) {
		dbHelper = new AppDatabase.DatabaseOpenHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * SQL "note=?" never matches a null note, so a null note needs "is null" and takes one
	 * argument fewer; args() must stay in step with this clause.
	 */
	private static String where(String note) {
		return note == null ? "pageid=? and note is null" : "pageid=? and note=?";
	}

	/**
	 * The argument count follows where(note): for example (7, null) gives {"7"} and (7, "a") gives
	 * {"7", "a"}.
	 */
	private static String[] args(int id, String note) {
		return note == null ? new String[] { String.valueOf(id) }
				: new String[] { String.valueOf(id), note };
	}

	/** The stored state, or a fresh one (page 0, no more) when none is stored; never null. */
	public PageInfo getPageInfo(int id, String note) {
		PageInfo info = new PageInfo();
		info.setId(id);
		info.setNote(note);
		Cursor c = database.query("pageInfoTable", null, where(note), args(id, note),
				null, null, null);
		// Only the first matching row is read; the id and note set above come from the arguments,
		// not from the row.
		if (c.moveToNext()) {
			info.setTime(c.getString(c.getColumnIndex("time")));
			info.setPage(c.getInt(c.getColumnIndex("page")));
			// values() stores hasMore as 1 or 0, so only 1 reads back as true.
			info.setHasMore(c.getInt(c.getColumnIndex("more")) == 1);
		}
		c.close();
		return info;
	}

	public PageInfo getPageInfo(int id) {
		return getPageInfo(id, null);
	}

	public boolean hasPageInfo(int id, String note) {
		Cursor c = database.query("pageInfoTable", null, where(note), args(id, note),
				null, null, null);
		boolean found = c.moveToNext();
		c.close();
		return found;
	}

	public boolean hasPageInfo(int id) {
		return hasPageInfo(id, null);
	}

	private ContentValues values(PageInfo info) {
		ContentValues values = new ContentValues();
		values.put("pageid", info.getId());
		values.put("note", info.getNote());
		values.put("time", info.getTime());
		values.put("page", info.getPage());
		values.put("more", info.hasMore() ? 1 : 0);
		return values;
	}

	public void updatePageInfo(PageInfo info) {
		// Matches by the info's own id and note, so the key of a row cannot be changed here; with
		// no matching row nothing is written.
		database.update("pageInfoTable", values(info), where(info.getNote()),
				args(info.getId(), info.getNote()));
	}

	public void insertPageInfo(PageInfo info) {
		database.insert("pageInfoTable", null, values(info));
	}

	public void close() {
		dbHelper.close();
	}
}
