package com.drabetro.model;

import org.json.JSONObject;

/** The author of a weibo post or comment. */
public class WeiboUser {

	private String id;
	private String avatar;
	private String name;
	private int verifiedType;

	public WeiboUser(JSONObject json) {
		id = json.optString("id");
		avatar = json.optString("avatar");
		name = json.optString("name");
		verifiedType = json.optInt("verifiedtype");
	}

	/** The weibo user id, the one a follow names. */
	public String getId() {
		return id;
	}

	/** Url of the avatar. */
	public String getAvatar() {
		return avatar;
	}

	public String getName() {
		return name;
	}

	/** 1 for a verified user. */
	public int getVerifiedType() {
		return verifiedType;
	}
}
