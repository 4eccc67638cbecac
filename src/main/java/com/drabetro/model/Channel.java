package com.drabetro.model;

/** A main channel of the app ("app:news", "app:picture", ...), listed by the left menu. */
public class Channel {

	private final String title;
	private final String type;

	public Channel(String title, String type) {
		this.title = title;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}
}
