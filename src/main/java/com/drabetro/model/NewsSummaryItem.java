package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/** One row of a content, survey or vote list. */
public class NewsSummaryItem extends NewsItem {

	/** A row of channel catid; time is the response's "time". */
	public NewsSummaryItem(JSONObject item, int catid, String time) throws JSONException,
			ServerException {
		super(item, time);
		setCatId(catid);
	}

	public NewsSummaryItem(JSONObject item, String time) throws JSONException, ServerException {
		super(item, time);
	}
}
