/*
 * Keeps an activity's title and description from the detail JSON; opt getters leave either one as
 * "" when its key is missing.
 */
package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/** An activity, i.e. an event (activity/content "data"). */
public class ActivityDetail {

	private String title;
	private String description;

	public ActivityDetail(JSONObject data) throws JSONException, ServerException {
		title = data.optString("title");
		description = data.optString("description");
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
