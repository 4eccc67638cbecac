package com.drabetro.model;

/** Cached data; an Entry is one cached key/value pair, e.g. the weather city's id and name. */
public class CacheData {

	public static class Entry {

		private final String key;
		private final String value;

		public Entry(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}
}
