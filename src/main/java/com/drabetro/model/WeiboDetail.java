package com.drabetro.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One weibo post (weibo/content "data", or a row of the timeline): its author, text, time and
 * pictures.
 */
public class WeiboDetail {

	private String id;
	private String content;
	private String time;
	private WeiboUser user;
	private ArrayList<WeiboPic> pics = new ArrayList<WeiboPic>();

	public WeiboDetail(JSONObject data) {
		id = data.optString("id");
		content = data.optString("content");
		time = data.optString("time");
		JSONObject author = data.optJSONObject("user");
		user = new WeiboUser(author != null ? author : new JSONObject());
		JSONArray list = data.optJSONArray("pics");
		for (int i = 0; list != null && i < list.length(); i++) {
			pics.add(new WeiboPic(list.optString(i)));
		}
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	/** Epoch seconds, as a string. */
	public String getTime() {
		return time;
	}

	public WeiboUser getUser() {
		return user;
	}

	/** Picture urls. */
	public ArrayList<WeiboPic> getPics() {
		return pics;
	}
}
