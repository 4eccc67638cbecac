package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vote (vote/content "data").
 * No member is read yet: the screen that shows it is not in the first commit.
 */
public class VoteDetail {

	public VoteDetail(JSONObject data) throws JSONException, ServerException {
	}
}
