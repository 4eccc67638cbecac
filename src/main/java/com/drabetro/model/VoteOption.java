package com.drabetro.model;

import org.json.JSONObject;

/** One option of a vote, with its share of the votes. */
public class VoteOption {

	private String name;
	private String percent;

	public VoteOption(JSONObject json) {
		name = json.optString("name");
		percent = json.optString("percent");
	}

	public String getName() {
		return name;
	}

	/** The share in percent, as a number string. */
	public String getPercent() {
		return percent;
	}
}
