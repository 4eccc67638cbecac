/*
 * Builds one activity list row from a JSON item, reading content id, title, ended flag and image
 * url with opt getters, so missing keys give 0, "" or false.
 */
package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/** One activity (event) row. */
public class ActionItem extends ListItem {

	private int contentId;
	private String title;
	private boolean ended;

	public ActionItem(JSONObject item, String time) throws JSONException, ServerException {
		contentId = item.optInt("contentid");
		title = item.optString("title");
		ended = item.optBoolean("ended");
		// The image url is kept by ListItem through setImageUrl.
		setImageUrl(item.optString("imageurl"));
	}

	public int getContentId() {
		return contentId;
	}

	public String getTitle() {
		return title;
	}

	public boolean isEnded() {
		return ended;
	}
}
