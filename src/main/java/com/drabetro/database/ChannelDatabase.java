package com.drabetro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.model.ColumnItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's columns in table columnList. The columns follow ColumnItem's nine-value
 * constructor in order, so its url (5th value) is kept in localico.
 */
public class ChannelDatabase {
	private SQLiteDatabase database;
	private AppDatabase.DatabaseOpenHelper dbHelper;

	public ChannelDatabase(Context context) {
		dbHelper = new AppDatabase.DatabaseOpenHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	private List<ColumnItem> read(String selection, String[] args, String orderBy) {
		List<ColumnItem> list = new ArrayList<ColumnItem>();
		Cursor c = database.query("columnList", null, selection, args, null, null, orderBy);
		while (c.moveToNext()) {
			list.add(new ColumnItem(c.getInt(c.getColumnIndex("id")),
					c.getInt(c.getColumnIndex("catid")),
					c.getString(c.getColumnIndex("catname")),
					c.getString(c.getColumnIndex("ico")),
					c.getString(c.getColumnIndex("localico")),
					c.getInt(c.getColumnIndex("sort")),
					c.getInt(c.getColumnIndex("localsort")),
					c.getInt(c.getColumnIndex("ismovable")),
					c.getInt(c.getColumnIndex("isvisiable"))));
		}
		c.close();
		return list;
	}

	/** Columns in use (used = 1) or the others (used = 0). */
	public List<ColumnItem> getColumns(String orderBy, int used) {
		return read("isvisiable=?", new String[] { String.valueOf(used) }, orderBy);
	}

	/** All stored columns. */
	public List<ColumnItem> query(String orderBy) {
		return read(null, null, orderBy);
	}

	/** Sets the user's order of the column with this category id. */
	public void updateColumnSort(int id, int localSort) {
		ContentValues values = new ContentValues();
		values.put("localsort", localSort);
		database.update("columnList", values, "catid=?", new String[] { String.valueOf(id) });
	}

	/** Inserts the columns; localsort is each one's place in the list. */
	public void insertAll(List<ColumnItem> columns) {
		database.beginTransaction();
		try {
			int next = 0;
			for (ColumnItem item : columns) {
				ContentValues values = new ContentValues();
				values.put("catid", item.getId());
				values.put("catname", item.getName());
				values.put("ico", item.getThumb());
				values.put("localico", item.getUrl());
				values.put("sort", item.getSort());
				values.put("localsort", next++);
				values.put("ismovable", item.getMovable());
				values.put("isvisiable", item.getVisible());
				database.insert("columnList", null, values);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/** Deletes every column; true when that succeeded. */
	public boolean clear() {
		try {
			database.delete("columnList", null, null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void close() {
		dbHelper.close();
	}
}
