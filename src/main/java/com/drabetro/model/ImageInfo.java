package com.drabetro.model;

import android.graphics.Bitmap;

/** An image: a fetched bitmap and its url, or a file path (a picked or downloaded picture). */
public class ImageInfo {

	private String path;
	private Bitmap bitmap;
	private String url;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
