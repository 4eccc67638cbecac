package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/** One news column (category) of the home screen, the row of table columnList. */
public class ColumnItem {

	private final int id;
	private String name;
	private final String thumb;
	private String url;
	private final int sort;
	private int localSort;
	private final int movable;
	private final int visible;

	/** A content/category item; index is its place in the server's list. */
	public ColumnItem(JSONObject json, int index) throws JSONException, ServerException {
		this(0, json.optInt("id"), json.optString("name"), json.optString("thumb"),
				json.optString("url"), index, index, json.optInt("movable", 1),
				json.optInt("visible", 1));
	}

	/**
	 * rowId is the row's id in the table, which the table assigns itself, so it is not kept; id
	 * is the server's category id.
	 */
	public ColumnItem(int rowId, int id, String name, String thumb, String url, int sort,
			int localSort, int movable, int visible) {
		this.id = id;
		this.name = name;
		this.thumb = thumb;
		this.url = url;
		this.sort = sort;
		this.localSort = localSort;
		this.movable = movable;
		this.visible = visible;
	}

	/** The category id (catid of content requests). */
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The column's icon. */
	public String getThumb() {
		return thumb;
	}

	/** The column's link. */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** The server's order. */
	public int getSort() {
		return sort;
	}

	/** The user's order. */
	public int getLocalSort() {
		return localSort;
	}

	public void setLocalSort(int localSort) {
		this.localSort = localSort;
	}

	/** 1 when the user may move it. */
	public int getMovable() {
		return movable;
	}

	/** 1 when it is among the columns in use, 0 among the others. */
	public int getVisible() {
		return visible;
	}
}
