/*
 * Reads a vote's JSON once, in the constructor, into its texts, choice limit, ended flag and one
 * VoteOption per "options" entry, kept in array order.
 */
package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** A vote (vote/content "data", and the tallies vote/vote answers with). */
public class VoteDetail {

	private String title;
	private String description;
	private int maxChoices;
	private boolean ended;
	private ArrayList<VoteOption> options = new ArrayList<VoteOption>();

	public VoteDetail(JSONObject data) throws JSONException, ServerException {
		title = data.optString("title");
		description = data.optString("description");
		// A missing or non-numeric "maxchoices" falls back to 1, a single choice, rather than
		// optInt's usual 0.
		maxChoices = data.optInt("maxchoices", 1);
		ended = data.optBoolean("ended");
		JSONArray list = data.optJSONArray("options");
		// Without an "options" array the list stays empty; a non-object entry makes getJSONObject
		// throw JSONException.
		for (int i = 0; list != null && i < list.length(); i++) {
			options.add(new VoteOption(list.getJSONObject(i)));
		}
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/** How many options one vote may choose; 1 is a single choice. */
	public int getMaxChoices() {
		return maxChoices;
	}

	public boolean isEnded() {
		return ended;
	}

	public ArrayList<VoteOption> getOptions() {
		return options;
	}
}
