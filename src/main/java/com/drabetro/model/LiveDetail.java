package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A live page (live/content "data").
 * It keeps no member: no screen reads one.
 */
public class LiveDetail {

	public LiveDetail(JSONObject data) throws JSONException, ServerException {
	}
}
