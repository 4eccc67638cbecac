package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/** The logged-in member; an empty one (user id 0) means logged out. */
public class UserInfo {

	private int userId;
	private String userName = "";
	private String email = "";
	private String avatarUrl = "";
	private String avatarPath = "";
	private String authToken = "";

	public UserInfo() {
	}

	/** Reads a member's "data", or what toJson() wrote. */
	public UserInfo(JSONObject data) throws JSONException, ServerException {
		userId = data.optInt("userid");
		userName = data.optString("username");
		email = data.optString("email");
		avatarUrl = data.optString("avatarurl");
		avatarPath = data.optString("avatarpath");
		authToken = data.optString("authtoken");
	}

	/** The form the constructor reads back, for storing the user. */
	public JSONObject toJson() throws JSONException {
		return new JSONObject().put("userid", userId).put("username", userName)
				.put("email", email).put("avatarurl", avatarUrl)
				.put("avatarpath", avatarPath).put("authtoken", authToken);
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getEmail() {
		return email;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	/** The local copy of the avatar; "" when none. */
	public String getAvatarPath() {
		return avatarPath;
	}

	public void setAvatarPath(String avatarPath) {
		this.avatarPath = avatarPath;
	}

	/** Sent as the "userauth" parameter of member requests. */
	public String getAuthToken() {
		return authToken;
	}
}
