package com.drabetro.model;

import org.json.JSONObject;

/**
 * A weibo timeline page (the whole weibo/index response).
 * No member is read yet: the screen that shows it is not in the first commit.
 */
public class WeiboIndex {

	public WeiboIndex(JSONObject json) {
	}
}
