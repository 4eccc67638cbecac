package com.drabetro.model;

/** One slide of a channel's top gallery, the row of table slideList. */
public class GalleryItem {

	private final int catId;
	private final int contentId;
	private final int modelId;
	private final String title;
	private final String thumb;

	public GalleryItem(int catId, int contentId, int modelId, String title, String thumb) {
		this.catId = catId;
		this.contentId = contentId;
		this.modelId = modelId;
		this.title = title;
		this.thumb = thumb;
	}

	/** The channel it belongs to. */
	public int getCatId() {
		return catId;
	}

	public int getContentId() {
		return contentId;
	}

	public int getModelId() {
		return modelId;
	}

	public String getTitle() {
		return title;
	}

	/** An http url, or the path of a local file. */
	public String getThumb() {
		return thumb;
	}
}
