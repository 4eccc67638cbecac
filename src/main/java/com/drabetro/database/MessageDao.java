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
	public static final byte[] LOCK = new byte[0];

	public MessageDao(Context paramContext) {
		dbHelper = new AppDatabase.DatabaseOpenHelper(paramContext);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * paramInt1 is a 1-based page number and paramInt2 the page size. Page 2 of size 20 yields
	 * LIMIT "20,20", which is rows 21 to 40 in newest-first order.
	 */
	public List<MessageItem> getMessagesPage(int paramInt1, int paramInt2) {
		
		String limit= String.valueOf((paramInt1 - 1)* paramInt2) + ","
				+ String.valueOf(paramInt2);
		String sortOrder  ="";
		List<MessageItem>  localMessageItems = queryMessages(limit, null, null, sortOrder);
		AppUtils.log("limit"+limit);
		return localMessageItems;
	}
	
	public List<MessageItem> queryMessages(String limit, String selection,
			String[] selectionArgs, String orderBy) {
		ArrayList localArrayList = new ArrayList();
		// the orderBy argument is ignored; messages are always newest first
		String sortOrder ="id desc";
		
		Cursor localCursor = this.database.query("messageList", null,
				                                   selection, selectionArgs,
				                                    null, null,
				                                    sortOrder, limit);
		while ((localCursor != null) && (localCursor.moveToNext())) {
			MessageItem messageItem= new MessageItem();
			messageItem.setId(localCursor.getInt(localCursor
					.getColumnIndex("id")));
			messageItem.setContentId(localCursor.getInt(localCursor
					.getColumnIndex("contentid")));
			messageItem.setModelId(localCursor.getInt(localCursor
					.getColumnIndex("modelid")));
			messageItem.setTitle(localCursor.getString(localCursor
					.getColumnIndex("title")));
			messageItem.setAlert(localCursor.getString(localCursor
					.getColumnIndex ("alert")));
			messageItem.setCreatedTime(localCursor.getString(localCursor
					.getColumnIndex ("createdtime")));
			messageItem.setIsRead(localCursor.getInt(localCursor
					.getColumnIndex ("isread")));
			messageItem.setType(localCursor.getInt(localCursor
					.getColumnIndex ("type")));
			localArrayList.add(messageItem);
		}
		localCursor.close();

		return localArrayList;
	}
	
	public void close() {
		dbHelper.close();
	}

	/**
	 * Content id 0 is reported as absent without querying, so messages with content id 0 are never
	 * treated as duplicates.
	 */
	public boolean hasMessageByContent(int id) {
		boolean hasFlag = false;
		if (id != 0) {
			String[] arrayOfString = new String[1];
			arrayOfString[0] = String.valueOf(id);
			
			Cursor localCursor = this.database.query("messageList", null,
					"contentid=?", arrayOfString, null, null, null);
			if ((localCursor != null) && (localCursor.moveToNext())) {
				hasFlag = true;
			}
			localCursor.close();
		}
		return hasFlag;
	}
	
	public boolean addMessage(MessageItem messageItem) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("contentid", messageItem.getContentId());
		localContentValues.put("modelid", messageItem.getModelId());
		localContentValues.put("title", messageItem.getTitle());
		localContentValues.put("alert", messageItem.getAlert());
		localContentValues.put("createdtime", messageItem.getCreatedTime());
		localContentValues.put("isread", messageItem.getIsRead());
		localContentValues.put("type", messageItem.getType());
		// Check and insert share LOCK and one transaction, so concurrent adds of the same content
		// id insert once. Only a real insert commits; duplicates and exceptions return false.
		synchronized (LOCK) {
			this.database.beginTransaction();
			try {
				if (!hasMessageByContent(messageItem.getContentId())) {
					this.database.insert("messageList", null, localContentValues);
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
	 * id is the autoincrement row id. Passing 0 returns false without querying.
	 */
	public boolean hasMessageById(int id) {
		boolean hasFlag = false;
		if (id != 0) {

			String[] arrayOfString = new String[1];
			arrayOfString[0] = String.valueOf(id);

			Cursor localCursor = this.database.query("messageList", null,
					"id=?", arrayOfString, null, null, null);
			if ((localCursor != null) && (localCursor.moveToNext())) {
				hasFlag = true;
			}
			localCursor.close();
		}
		return hasFlag;
	}

	
	
	/**
	 * id here is the content id, not the row id. Every row with that content id gets the new
	 * isread value, with both values bound as strings. Returns false when no row matches or the
	 * SQL fails.
	 */
	public boolean markMessageReadByContent(int isread,int id) {
		boolean modifyFlag = false;
		if (hasMessageByContent(id)){
			try{
		String[] strings = {String.valueOf(isread), String.valueOf(id) };
	   
				SQLiteDatabase db = this.database;
		db.execSQL("update messageList set isread=? where contentid=?", strings);
		modifyFlag = true;
		  }catch (SQLException e) {
			  e.printStackTrace();
			}
		}
		return modifyFlag;
	}
	
	/**
	 * Matches on row id. Returns false when the row is missing (including id 0) or the update
	 * throws.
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
