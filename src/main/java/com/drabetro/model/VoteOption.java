package com.drabetro.model;

import org.json.JSONObject;

/** One option of a vote, with its share of the votes. */
public class VoteOption {

	private int optionId;
	private String name;
	private String percent;

	public VoteOption(JSONObject json) {
		optionId = json.optInt("optionid");
		name = json.optString("name");
		percent = json.optString("percent");
	}

	/** Sent in vote's comma list of chosen options. */
	public int getOptionId() {
		return optionId;
	}

	public String getName() {
		return name;
	}

	/** The share in percent, as a number string. */
	public String getPercent() {
		return percent;
	}
}
