package com.drabetro.model;

import android.graphics.Bitmap;

/**
 * Base of every row of the paging lists. It is also the tag of a row's image view: the image
 * loader writes the loaded bitmap and its url back into it.
 */
public abstract class ListItem {

	private Bitmap bitmap;
	private String imageUrl;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
