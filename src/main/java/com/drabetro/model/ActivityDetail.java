package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity, i.e. an event (activity/content "data").
 * No member is read yet: the screen that shows it is not in the first commit.
 */
public class ActivityDetail {

	public ActivityDetail(JSONObject data) throws JSONException, ServerException {
	}
}
