package com.drabetro.model;

import org.json.JSONObject;

/**
 * One weibo post (weibo/content "data").
 * No member is read yet: the screen that shows it is not in the first commit.
 */
public class WeiboDetail {

	public WeiboDetail(JSONObject data) {
	}
}
