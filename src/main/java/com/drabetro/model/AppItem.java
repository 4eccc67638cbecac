package com.drabetro.model;

import org.json.JSONObject;

/** One cell of the app grid in the right menu. */
public class AppItem {

	private String title;
	private final String type;
	private int icon;
	private String iconUrl;

	/** An entry of index/app; its icon is loaded from the url (icon 0). */
	public AppItem(JSONObject json) {
		title = json.optString("title");
		type = json.optString("type");
		iconUrl = json.optString("iconurl");
	}

	/** A built-in entry; icon is an icon-font string id (or a weather code for app:weather). */
	public AppItem(String title, String type, int icon) {
		this.title = title;
		this.type = type;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** "app:..." for a built-in function, or an http url to open. */
	public String getType() {
		return type;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
