package com.drabetro.model;

import java.io.Serializable;

/** One picture of a weibo post; the list is passed to the picture screen in a Bundle. */
public class WeiboPic implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String url;

	public WeiboPic(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
