package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/** The article shown by the article screen. */
public class Article {

	private int id;
	private int commentCount;
	private String content;
	private String title;
	private String description;
	private String shareUrl;
	private String thumbnail;
	private int commentable;
	private int topicId;
	private String source;

	/**
	 * Reads an article's "data". filePath, the directory of an unpacked offline package, is not
	 * kept: the screen itself points the content's images at it.
	 */
	public Article(JSONObject data, String filePath) throws JSONException, ServerException {
		id = data.optInt("id");
		commentCount = data.optInt("commentcount");
		content = data.optString("content");
		title = data.optString("title");
		description = data.optString("description");
		shareUrl = data.optString("shareurl");
		thumbnail = data.optString("thumbnail");
		commentable = data.optInt("commentable");
		topicId = data.optInt("topicid");
		source = data.optString("source");
	}

	/** The content id. */
	public int getId() {
		return id;
	}

	public int getCommentCount() {
		return commentCount;
	}

	/** The HTML body. */
	public String getContent() {
		return content;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	/** Non-zero when comments are allowed. */
	public int getCommentable() {
		return commentable;
	}

	public int getTopicId() {
		return topicId;
	}

	public String getSource() {
		return source;
	}
}
