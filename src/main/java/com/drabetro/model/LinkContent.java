package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/** A link (link/content "data"): its title and the url of the page it shows. */
public class LinkContent {

	private String title = "";
	private String url = "";

	public LinkContent(JSONObject data) throws JSONException, ServerException {
		title = data.optString("title");
		url = data.optString("url");
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
