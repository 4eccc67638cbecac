package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A survey (survey/content "data").
 * No member is read yet: the screen that shows it is not in the first commit.
 */
public class SurveyDetail {

	public SurveyDetail(JSONObject data) throws JSONException, ServerException {
	}
}
