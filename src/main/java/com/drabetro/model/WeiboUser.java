package com.drabetro.model;

import org.json.JSONObject;

/** The author of a weibo comment. */
public class WeiboUser {

	private String avatar;
	private String name;
	private int verifiedType;

	public WeiboUser(JSONObject json) {
		avatar = json.optString("avatar");
		name = json.optString("name");
		verifiedType = json.optInt("verifiedtype");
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
