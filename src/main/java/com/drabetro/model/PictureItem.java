package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One picture-group row (a picture/index "data" item).
 * No member is read yet: the screen that shows it is not in the first commit.
 */
public class PictureItem {

	public PictureItem(JSONObject item, String time) throws JSONException, ServerException {
	}
}
