package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-up form of an activity (activity/signup "data").
 * No member is read yet: the screen that shows it is not in the first commit.
 */
public class ActivitySignup {

	public ActivitySignup(JSONObject data) throws JSONException, ServerException {
	}
}
