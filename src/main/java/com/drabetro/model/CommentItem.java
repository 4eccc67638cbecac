package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One comment: of an article (nickname, location, replies) or of a weibo post (user). */
public class CommentItem extends ListItem {

	private int commentId;
	private int supportCount;
	private String time;
	private String content;
	private String nickname;
	private String location;
	private List<CommentItem> replies = new ArrayList<CommentItem>();
	private WeiboUser user;

	public CommentItem(JSONObject json) throws JSONException, ServerException {
		commentId = json.optInt("commentid");
		supportCount = json.optInt("supportcount");
		time = json.optString("time");
		content = json.optString("content");
		nickname = json.optString("nickname");
		location = json.optString("location");
		JSONArray list = json.optJSONArray("replies");
		for (int i = 0; list != null && i < list.length(); i++) {
			replies.add(new CommentItem(list.getJSONObject(i)));
		}
		JSONObject author = json.optJSONObject("user");
		user = new WeiboUser(author != null ? author : new JSONObject());
	}

	/** The id a reply (followid), a like or a report names. */
	public int getCommentId() {
		return commentId;
	}

	public int getSupportCount() {
		return supportCount;
	}

	/** Epoch seconds, as a string (weibo comments); the shown date and time (article comments). */
	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public String getNickname() {
		return nickname;
	}

	public String getLocation() {
		return location;
	}

	public List<CommentItem> getReplies() {
		return replies;
	}

	public WeiboUser getUser() {
		return user;
	}
}
