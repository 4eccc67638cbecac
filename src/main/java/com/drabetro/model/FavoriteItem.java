/*
 * A favorite row extends a NewsItem with a time, a url and a source, each filled in by its setter
 * after construction.
 */
package com.drabetro.model;

/** One favorite, the row of table favList. */
public class FavoriteItem extends NewsItem {

	private String time;
	private String url;
	private String source;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
