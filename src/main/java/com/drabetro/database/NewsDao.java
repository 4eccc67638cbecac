/*
 * Stores news items in the newsList table, grouped by the category id that callers pass in.
 * saveNews first converts a list into ContentValues, then inserts them in one transaction under a
 * static lock, skipping rows already present for the same content id and category. Reads return a
 * category's rows in insertion order, and deleteNewsByCategory empties a category so the next save
 * starts from nothing.
 */
package com.drabetro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabetro.model.ListItem;
import com.drabetro.model.NewsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库处理类 
 * 
 */
public class NewsDao {
	/**
	 * Static and shared by all NewsDao instances, it serializes saveNews batches;
	 * deleteNewsByCategory does not take it.
	 */
	public static final byte[] LOCK = new byte[0];

	private AppDatabase.DatabaseOpenHelper dbHelper;
	private SQLiteDatabase database;

	public NewsDao(Context context) {
		dbHelper = new AppDatabase.DatabaseOpenHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * The key is the pair of content id and category, so the same content saved under two
	 * categories gets two rows.
	 */
	private boolean hasNewsItem(int contentId,int catid) {
		boolean hasItem = false;
		String[] selectionArgs = new String[2];
		selectionArgs[0] = String.valueOf(contentId);
		selectionArgs[1] = String.valueOf(catid);
		Cursor cursor = this.database.query("newsList", null,
				"contentid=? and catid=?",selectionArgs, null, null, null);
		if ((cursor != null) && (cursor.moveToNext())) {
			hasItem = true;
		}
		cursor.close();
		return hasItem;
	}

	public List<NewsItem> getNewsByCategory(int catid) {
		String[] selectionArgs = new String[1];
		selectionArgs[0] = String.valueOf(catid);
		// An empty limit string adds no LIMIT clause, so every row of the category is returned.
		return queryNews("", "catid=?", selectionArgs);
	}

	public List<NewsItem> queryNews(String limit,
			String selection, String[] selectionArgs) {
		List<NewsItem> newsItems = new ArrayList<NewsItem>();
		// Ordering by id ascending returns rows in insertion order, which matches the order of the
		// list given to saveNews.
		String orderBy = "id asc";
	
		Cursor cursor = this.database.query("newsList", null, selection,
				selectionArgs, null, null, orderBy, limit);
		while ((cursor != null) && (cursor.moveToNext())) {
			NewsItem newsItem = new NewsItem();
			newsItem.setContentId(cursor.getInt(cursor
					.getColumnIndex("contentid")));
			newsItem.setModelId(cursor.getInt(cursor
					.getColumnIndex("modelid")));
			newsItem.setTitle(cursor.getString(cursor
					.getColumnIndex("title")));
			newsItem.setThumb(cursor.getString(cursor
					.getColumnIndex("thumb")));
			newsItem.setDescription(cursor.getString(cursor
					.getColumnIndex ("description")));
			newsItem.setSortTime(cursor.getString(cursor
					.getColumnIndex ("sorttime")));
			newsItem.setCommentCount(cursor.getInt(cursor
					.getColumnIndex ("comments")));
			newsItem.setIsReaded(cursor.getInt(cursor
					.getColumnIndex ("isReaded")));
			newsItem.setIsFull(cursor.getInt(cursor
					.getColumnIndex ("isFull")));
			newsItem.setCatId(cursor.getInt(cursor
					.getColumnIndex ("catid")));
			newsItem.setRefreshTime(cursor.getString(cursor
					.getColumnIndex("refreshTime")));
			newsItem.setCateName(cursor.getString(cursor
						.getColumnIndex("cateName")));
			newsItem.setLocalImagePath(cursor.getString(cursor
					.getColumnIndex("localImagePath")));
		    
			newsItems.add(newsItem);
		}
		cursor.close();

		return newsItems;
	}

	public void  close(){
		this.dbHelper.close();
	}
	
	public boolean saveNews(List<ListItem> items, int catid,String cateName) {
		List<ContentValues> valuesList = new ArrayList<ContentValues>();
		
			int size = items.size();
			for (int i = 0; i < size; i++) {
				// Each element must be a NewsItem. Any other ListItem throws ClassCastException
				// here, before the transaction starts, and that exception leaves this method.
				NewsItem newsItem = (NewsItem) items.get(i);
				ContentValues values = new ContentValues();
			
			values.put("contentid", newsItem.getContentId());
			values.put("modelid", newsItem.getModelId());
			values.put("title", newsItem.getTitle());
			values.put("thumb", newsItem.getThumb());
			values.put("description", newsItem.getDescription());
			values.put("sorttime",newsItem.getSortTime());
			values.put("comments",newsItem.getCommentCount());
			values.put ("isReaded", newsItem.getIsReaded());
			values.put ("isFull", newsItem.getIsFull());
			values.put ("refreshTime", newsItem.getRefreshTime());
			// catid and cateName come from the arguments, not from the item, so the whole batch is
			// filed under one category.
			values.put ("catid",catid);
			values.put ("cateName", cateName);
			values.put("localImagePath", newsItem.getLocalImagePath());
			valuesList.add(values);
		}
		synchronized (LOCK) {
			this.database.beginTransaction();
			try {
				int count = valuesList.size();
				for (int i = 0; i < count; i++) {
					// Index i lines up items and valuesList because both were filled in the same
					// order.
					NewsItem newsItem = (NewsItem) items.get(i);
					
				// Items with content id 0 are skipped, as are items already stored for their
				// content id under catid. All inserts share one transaction, so an exception
				// rolls back the whole batch and returns false. An empty list commits nothing and
				// returns true.
				if ((!hasNewsItem(newsItem.getContentId(),catid))&&(newsItem.getContentId()!=0)) {
					
						this.database.insert("newsList", null,
								valuesList.get(i));

					}
				}
				this.database.setTransactionSuccessful();
				return true;
			} catch (Exception e) {
				Log.e("fav_insert", e.getMessage());
				return false;
			} finally {
				this.database.endTransaction();
			}
		}

	}
	
	/**
	 * Removes every row of the category in one statement, outside LOCK and any transaction.
	 * Returns false only when the statement throws; a category with no rows still gives true.
	 */
	public boolean  deleteNewsByCategory(int catid){
		  String[] selectionArgs = new String[1];
		  selectionArgs[0] = String.valueOf(catid);
		  boolean flag = true;

		 try {
			     this.database.execSQL("DELETE FROM newsList where catid=?",selectionArgs);
			 
			 } catch (Exception e) {
				 Log.e("fav_delete", e.getMessage());
				 flag = false;
			 }
			     return flag ;
	}
}
