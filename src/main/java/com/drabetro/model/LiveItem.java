package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/** One live row, shown as a video row. */
public class LiveItem extends VideoItem {

	public LiveItem(JSONObject item, String time) throws JSONException, ServerException {
		super(item, time);
	}
}
