/*
 * A special-topic row parses exactly as a NewsSummaryItem without a channel id, keeping time as
 * its refresh time.
 */
package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/** One special-topic row. */
public class SpecialItem extends NewsSummaryItem {

	public SpecialItem(JSONObject item, String time) throws JSONException, ServerException {
		super(item, time);
	}
}
