package com.drabetro.model;

/** One answer of a sign-up or survey form, posted as key=value plus an optional second pair. */
public class FormField {

	private final String key;
	private final String value;
	private final String secondKey;
	private final String secondValue;

	public FormField(String key, String value, String secondKey, String secondValue) {
		this.key = key;
		this.value = value;
		this.secondKey = secondKey;
		this.secondValue = secondValue;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public String getSecondKey() {
		return secondKey;
	}

	public String getSecondValue() {
		return secondValue;
	}
}
