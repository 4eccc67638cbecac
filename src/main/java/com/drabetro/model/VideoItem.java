/*
 * Adds a video's length to a news row: the superclass reads the shared fields and time, then
 * duration is read.
 */
package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/** One video row. */
public class VideoItem extends NewsItem {

	private int duration;

	public VideoItem(JSONObject item, String time) throws JSONException, ServerException {
		super(item, time);
		// A missing "duration" gives 0.
		duration = item.optInt("duration");
	}

	/** Length in seconds. */
	public int getDuration() {
		return duration;
	}
}
