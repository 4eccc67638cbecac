package com.drabetro.model;

import org.json.JSONObject;

/**
 * One recommended weather city (a weather/index "data" item).
 * No member is read yet: the screen that shows it is not in the first commit.
 */
public class WeatherItem {

	public WeatherItem(JSONObject item) {
	}
}
