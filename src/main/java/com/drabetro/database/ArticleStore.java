package com.drabetro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.model.Article;

import org.json.JSONObject;

/**
 * Cached article bodies in table articleList, one row per content id. A cached article has no
 * comment flag (the table has no column for it), so it comes back not commentable.
 */
public class ArticleStore {
	private SQLiteDatabase database;
	private AppDatabase.DatabaseOpenHelper dbHelper;

	public ArticleStore(Context context) {
		dbHelper = new AppDatabase.DatabaseOpenHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/** Stores the article, replacing an older copy of the same content id. */
	public void saveArticle(Article article) {
		ContentValues values = new ContentValues();
		values.put("contentid", article.getId());
		values.put("topicid", article.getTopicId());
		values.put("comments", article.getCommentCount());
		values.put("title", article.getTitle());
		values.put("description", article.getDescription());
		values.put("source", article.getSource());
		values.put("shareUrl", article.getShareUrl());
		values.put("thumb", article.getThumbnail());
		values.put("content", article.getContent());
		String[] args = { String.valueOf(article.getId()) };
		database.beginTransaction();
		try {
			database.delete("articleList", "contentid=?", args);
			database.insert("articleList", null, values);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public boolean hasArticle(int contentId) {
		Cursor c = database.query("articleList", null, "contentid=?",
				new String[] { String.valueOf(contentId) }, null, null, null);
		boolean found = c.moveToNext();
		c.close();
		return found;
	}

	/** The cached article, or null when none is stored or it cannot be rebuilt. */
	public Article getArticle(int contentId) {
		Article article = null;
		Cursor c = database.query("articleList", null, "contentid=?",
				new String[] { String.valueOf(contentId) }, null, null, null);
		try {
			if (c.moveToNext()) {
				// Rebuilt through Article's own JSON form.
				JSONObject data = new JSONObject();
				data.put("id", c.getInt(c.getColumnIndex("contentid")));
				data.put("topicid", c.getInt(c.getColumnIndex("topicid")));
				data.put("commentcount", c.getInt(c.getColumnIndex("comments")));
				data.put("title", c.getString(c.getColumnIndex("title")));
				data.put("description", c.getString(c.getColumnIndex("description")));
				data.put("source", c.getString(c.getColumnIndex("source")));
				data.put("shareurl", c.getString(c.getColumnIndex("shareUrl")));
				data.put("thumbnail", c.getString(c.getColumnIndex("thumb")));
				data.put("content", c.getString(c.getColumnIndex("content")));
				article = new Article(data, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return article;
	}

	public void close() {
		dbHelper.close();
	}
}
