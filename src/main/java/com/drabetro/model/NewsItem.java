package com.drabetro.model;

import org.json.JSONObject;

/**
 * One content row of a channel (article, picture group, video, ... as told by the model id).
 * Also the row of table newsList, the offline copy of a channel's first page.
 */
public class NewsItem extends ListItem {

	private int id;
	private int contentId;
	private int modelId;
	private String title = "";
	private String thumb = "";
	private String description = "";
	private String sortTime;
	private int commentCount;
	private int isReaded;
	private int isFull;
	private int catId;
	private String refreshTime;
	private String cateName;
	private String localImagePath;

	public NewsItem() {
	}

	/** Reads one row of a list response; time is the response's "time". */
	protected NewsItem(JSONObject item, String time) {
		contentId = item.optInt("contentid");
		modelId = item.optInt("modelid");
		title = item.optString("title");
		thumb = item.optString("thumb");
		description = item.optString("description");
		sortTime = item.optString("sorttime");
		commentCount = item.optInt("commentcount");
		refreshTime = time;
	}

	/** The row id of a stored row. */
	public void setId(int id) {
		this.id = id;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public int getModelId() {
		return modelId;
	}

	public void setModelId(int modelId) {
		this.modelId = modelId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** An http url, or the path of a local file. */
	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSortTime() {
		return sortTime;
	}

	public void setSortTime(String sortTime) {
		this.sortTime = sortTime;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}

	public int getIsFull() {
		return isFull;
	}

	public void setIsFull(int isFull) {
		this.isFull = isFull;
	}

	public int getCatId() {
		return catId;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}

	public String getRefreshTime() {
		return refreshTime;
	}

	public void setRefreshTime(String refreshTime) {
		this.refreshTime = refreshTime;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public String getLocalImagePath() {
		return localImagePath;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}
}
