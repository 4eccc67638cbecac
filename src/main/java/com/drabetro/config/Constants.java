package com.drabetro.config;

public class Constants {

	/** Appended to every http(s) URL loaded into the in-app web views. */
	public static final String URL_SUFFIX = "";
}
