/*
 * A push message builds on NewsItem: the JSON constructor fills the inherited content id, model id
 * and title plus its own alert, created time and type, while read state and state stay zero until
 * their setters run.
 */
package com.drabetro.model;

import org.json.JSONObject;

/** One push message, the row of table messageList. */
public class MessageItem extends NewsItem {

	private String alert;
	private String createdTime;
	private int isRead;
	private int type;
	private int state;

	/**
	 * An empty message whose fields the setters fill one by one.
	 */
	public MessageItem() {
	}

	/** Reads a push payload. */
	public MessageItem(JSONObject json) {
		setContentId(json.optInt("contentid"));
		setModelId(json.optInt("modelid"));
		setTitle(json.optString("title"));
		alert = json.optString("alert");
		createdTime = json.optString("createdtime");
		type = json.optInt("type");
	}

	/** The message text. */
	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	/** 1 when read. */
	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setState(int state) {
		this.state = state;
	}
}
