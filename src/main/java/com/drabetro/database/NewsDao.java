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
	public static final byte[] LOCK = new byte[0];

	private AppDatabase.DatabaseOpenHelper dbHelper;
	private SQLiteDatabase database;

	public NewsDao(Context paramContext) {
		dbHelper = new AppDatabase.DatabaseOpenHelper(paramContext);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * A row counts as present only when both content id and category match, so the same content
	 * can be stored once per category.
	 */
	private boolean hasNewsItem(int paramInt1,int paramInt2) {
		boolean hasPic = false;
		String[] arrayOfString = new String[2];
		arrayOfString[0] = String.valueOf(paramInt1);
		arrayOfString[1] = String.valueOf(paramInt2);
		Cursor localCursor = this.database.query("newsList", null,
				"contentid=? and catid=?",arrayOfString, null, null, null);
		if ((localCursor != null) && (localCursor.moveToNext())) {
			hasPic = true;
		}
		localCursor.close();
		return hasPic;
	}

	/**
	 * Rows come back in insertion order ("id asc"), which is the order the list was given to
	 * saveNews. The empty limit string adds no LIMIT clause.
	 */
	public List<NewsItem> getNewsByCategory(int paramInt) {
		String[] arrayOfString = new String[1];
		arrayOfString[0] = String.valueOf(paramInt);
		return queryNews("", "catid=?", arrayOfString);
	}

	public List<NewsItem> queryNews(String paramString1,
			String paramString2, String[] paramArrayOfString) {
		ArrayList localArrayList = new ArrayList();
		String str = "id asc";
	
		Cursor localCursor = this.database.query("newsList", null, paramString2,
				paramArrayOfString, null, null, str, paramString1);
		while ((localCursor != null) && (localCursor.moveToNext())) {
			NewsItem localNewsItem = new NewsItem();
			localNewsItem.setContentId(localCursor.getInt(localCursor
					.getColumnIndex("contentid")));
			localNewsItem.setModelId(localCursor.getInt(localCursor
					.getColumnIndex("modelid")));
			localNewsItem.setTitle(localCursor.getString(localCursor
					.getColumnIndex("title")));
			localNewsItem.setThumb(localCursor.getString(localCursor
					.getColumnIndex("thumb")));
			localNewsItem.setDescription(localCursor.getString(localCursor
					.getColumnIndex ("description")));
			localNewsItem.setSortTime(localCursor.getString(localCursor
					.getColumnIndex ("sorttime")));
			localNewsItem.setCommentCount(localCursor.getInt(localCursor
					.getColumnIndex ("comments")));
			localNewsItem.setIsReaded(localCursor.getInt(localCursor
					.getColumnIndex ("isReaded")));
			localNewsItem.setIsFull(localCursor.getInt(localCursor
					.getColumnIndex ("isFull")));
			localNewsItem.setCatId(localCursor.getInt(localCursor
					.getColumnIndex ("catid")));
			localNewsItem.setRefreshTime(localCursor.getString(localCursor
					.getColumnIndex("refreshTime")));
			localNewsItem.setCateName(localCursor.getString(localCursor
						.getColumnIndex("cateName")));
			localNewsItem.setLocalImagePath(localCursor.getString(localCursor
					.getColumnIndex("localImagePath")));
		    
			localArrayList.add(localNewsItem);
		}
		localCursor.close();

		return localArrayList;
	}

	public void  close(){
		this.dbHelper.close();
	}
	
	/**
	 * Every element must be a NewsItem, or the casts throw. The first loop is outside the try, so
	 * that exception reaches the caller. All values are built before taking the lock, so only the
	 * inserts run under it.
	 */
	public boolean saveNews(List<ListItem> paramList, int catid,String cateName) {
		ArrayList arrayList = new ArrayList();
		
			int size = paramList.size();
			for (int i = 0; i < size; i++) {
				NewsItem localNewsItem = (NewsItem) paramList.get(i);
				ContentValues localContentValues = new ContentValues();
			
			localContentValues.put("contentid", localNewsItem.getContentId());
			localContentValues.put("modelid", Integer.valueOf(localNewsItem.getModelId()));
			localContentValues.put("title", localNewsItem.getTitle());
			localContentValues.put("thumb", localNewsItem.getThumb());
			localContentValues.put("description", localNewsItem.getDescription());
			localContentValues.put("sorttime",localNewsItem.getSortTime());
			localContentValues.put("comments",localNewsItem.getCommentCount());
			localContentValues.put ("isReaded", localNewsItem.getIsReaded());
			localContentValues.put ("isFull", localNewsItem.getIsFull());
			localContentValues.put ("refreshTime", localNewsItem.getRefreshTime());
			// The stored catid and cateName always come from the arguments, never from the item.
			localContentValues.put ("catid",Integer.valueOf( catid));
			localContentValues.put ("cateName", cateName);
			localContentValues.put("localImagePath", localNewsItem.getLocalImagePath());
			arrayList.add(localContentValues);
		}
		synchronized (LOCK) {
			this.database.beginTransaction();
			try {
				int localSize = arrayList.size();
				for (int i = 0; i < localSize; i++) {
					NewsItem localNewsItem = (NewsItem) paramList.get(i);
					
				// Items with content id 0 are skipped, as are items already stored for their
				// content id under catid. All inserts share one transaction, so an exception
				// rolls back the whole batch and returns false. An empty list commits nothing and
				// returns true.
				if ((!hasNewsItem(localNewsItem.getContentId(),catid))&&(localNewsItem.getContentId()!=0)) {
					
						this.database.insert("newsList", null,
								(ContentValues) arrayList.get(i));

					}
				}
				this.database.setTransactionSuccessful();
				return true;
			} catch (Exception localException) {
				Log.e("fav_insert", localException.getMessage());
				return false;
			} finally {
				this.database.endTransaction();
			}
		}

	}
	
	/**
	 * Returns true whenever execSQL does not throw, even when no rows matched.
	 */
	public boolean  deleteNewsByCategory(int paramInt){
		  String[] arrayType = new String[1];
		  arrayType[0] = String.valueOf(paramInt);
		  boolean flag = true;

		 try {
			     this.database.execSQL("DELETE FROM newsList where catid=?",arrayType);
			 
			 } catch (Exception localException) {
				 Log.e("fav_delete", localException.getMessage());
				 flag = false;
			 }
			     return flag ;
	}
}
