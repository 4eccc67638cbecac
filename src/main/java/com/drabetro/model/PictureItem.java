/*
 * A picture-group row holds the content id, title, cover thumb and description of one list item;
 * missing keys give 0 or empty strings through optInt and optString.
 */
package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/** One picture-group row (a picture/index "data" item). */
public class PictureItem {

	private int contentId;
	private String title = "";
	private String thumb = "";
	private String description = "";

	/**
	 * The time argument is not stored, unlike NewsItem rows, which keep it as their refresh time.
	 */
	public PictureItem(JSONObject item, String time) throws JSONException, ServerException {
		contentId = item.optInt("contentid");
		title = item.optString("title");
		thumb = item.optString("thumb");
		description = item.optString("description");
	}

	public int getContentId() {
		return contentId;
	}

	public String getTitle() {
		return title;
	}

	/** The cover picture's url. */
	public String getThumb() {
		return thumb;
	}

	public String getDescription() {
		return description;
	}
}
