/*
 * Reads and writes the messageList table through one writable handle per instance. Reads always
 * come back newest inserted first, paged by a LIMIT string built from a 1-based page number. An
 * insert is skipped when a row with the same nonzero content id exists, and this is checked under
 * a static lock inside a transaction. The two mark methods check for a matching row before running
 * an UPDATE that sets isread.
 */
package com.drabetro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.model.MessageItem;
import com.drabetro.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {
	private AppDatabase.DatabaseOpenHelper dbHelper;
	private SQLiteDatabase database;
	/**
	 * Shared by every MessageDao in the process to serialize addMessage; it does not exclude the
	 * other DAOs, which use their own locks.
	 */
	public static final byte[] LOCK = new byte[0];

	public MessageDao(Context context) {
		dbHelper = new AppDatabase.DatabaseOpenHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * page is a 1-based page number and pageSize the page size. Page 2 of size 20 yields
	 * LIMIT "20,20", which is rows 21 to 40 in newest-first order.
	 */
	public List<MessageItem> getMessagesPage(int page, int pageSize) {
		
		String limit= String.valueOf((page - 1)* pageSize) + ","
				+ String.valueOf(pageSize);
		String sortOrder  ="";
		List<MessageItem>  messages = queryMessages(limit, null, null, sortOrder);
		AppUtils.log("limit"+limit);
		return messages;
	}
	
	/**
	 * selection and selectionArgs filter the rows. Null for both returns every message, cut to
	 * limit.
	 */
	public List<MessageItem> queryMessages(String limit, String selection,
			String[] selectionArgs, String orderBy) {
		List<MessageItem> messages = new ArrayList<MessageItem>();
		// the orderBy argument is ignored; messages are always newest first
		String sortOrder ="id desc";
		
		Cursor cursor = this.database.query("messageList", null,
				                                   selection, selectionArgs,
				                                    null, null,
				                                    sortOrder, limit);
		while ((cursor != null) && (cursor.moveToNext())) {
			MessageItem messageItem= new MessageItem();
			messageItem.setId(cursor.getInt(cursor
					.getColumnIndex("id")));
			messageItem.setContentId(cursor.getInt(cursor
					.getColumnIndex("contentid")));
			messageItem.setModelId(cursor.getInt(cursor
					.getColumnIndex("modelid")));
			messageItem.setTitle(cursor.getString(cursor
					.getColumnIndex("title")));
			messageItem.setAlert(cursor.getString(cursor
					.getColumnIndex ("alert")));
			messageItem.setCreatedTime(cursor.getString(cursor
					.getColumnIndex ("createdtime")));
			messageItem.setIsRead(cursor.getInt(cursor
					.getColumnIndex ("isread")));
			messageItem.setType(cursor.getInt(cursor
					.getColumnIndex ("type")));
			messages.add(messageItem);
		}
		cursor.close();

		return messages;
	}
	
	public void close() {
		dbHelper.close();
	}

	/**
	 * A content id of 0 returns false without querying, so 0 never counts as already stored.
	 */
	public boolean hasMessageByContent(int id) {
		boolean hasFlag = false;
		if (id != 0) {
			String[] selectionArgs = new String[1];
			selectionArgs[0] = String.valueOf(id);
			
			Cursor cursor = this.database.query("messageList", null,
					"contentid=?", selectionArgs, null, null, null);
			if ((cursor != null) && (cursor.moveToNext())) {
				hasFlag = true;
			}
			cursor.close();
		}
		return hasFlag;
	}
	
	public boolean addMessage(MessageItem messageItem) {
		ContentValues values = new ContentValues();
		values.put("contentid", messageItem.getContentId());
		values.put("modelid", messageItem.getModelId());
		values.put("title", messageItem.getTitle());
		values.put("alert", messageItem.getAlert());
		values.put("createdtime", messageItem.getCreatedTime());
		values.put("isread", messageItem.getIsRead());
		values.put("type", messageItem.getType());
		synchronized (LOCK) {
			this.database.beginTransaction();
			try {
				// Because of that 0 rule, every message with content id 0 is inserted, even when
				// the same one is added again.
				if (!hasMessageByContent(messageItem.getContentId())) {
					this.database.insert("messageList", null, values);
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
	 * Same shape as hasMessageByContent but matched on the row id; 0 returns false without a
	 * query.
	 */
	public boolean hasMessageById(int id) {
		boolean hasFlag = false;
		if (id != 0) {

			String[] selectionArgs = new String[1];
			selectionArgs[0] = String.valueOf(id);

			Cursor cursor = this.database.query("messageList", null,
					"id=?", selectionArgs, null, null, null);
			if ((cursor != null) && (cursor.moveToNext())) {
				hasFlag = true;
			}
			cursor.close();
		}
		return hasFlag;
	}

	
	
	/**
	 * id here is a content id, and every row with it gets the new isread value. The result is true
	 * when such a row existed and the UPDATE raised no SQLException. A content id of 0 always
	 * gives false.
	 */
	public boolean markMessageReadByContent(int isread,int id) {
		boolean modifyFlag = false;
		if (hasMessageByContent(id)){
			try{
		String[] strings = {String.valueOf(isread), String.valueOf(id) };
		// The bind values go in as strings; the integer affinity of the isread column stores the
		// value as an integer.
		this.database.execSQL("update messageList set isread=? where contentid=?", strings);
		modifyFlag = true;
		  }catch (SQLException e) {
			  e.printStackTrace();
			}
		}
		return modifyFlag;
	}
	
	/**
	 * Same as markMessageReadByContent, but it matches the single row whose id is given.
	 */
	public boolean markMessageReadById(int isread,int id) {
		boolean modifyFlag = false;
		if (hasMessageById(id)){
			try{
		String[] strings = {String.valueOf(isread), String.valueOf(id) };
		this.database.execSQL("update messageList set isread=? where id=?", strings);
		modifyFlag = true;
		  }catch (SQLException e) {
			  e.printStackTrace();
			}
		}
		return modifyFlag;
	}
}
