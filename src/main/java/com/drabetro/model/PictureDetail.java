package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A picture group (picture/content "data").
 * No member is read yet: the screen that shows it is not in the first commit.
 */
public class PictureDetail {

	public PictureDetail(JSONObject data) throws JSONException, ServerException {
	}
}
