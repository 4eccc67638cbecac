package com.drabetro.model;

import org.json.JSONObject;

/** One recommended weather city (a weather/index "data" item). */
public class WeatherItem {

	private final String weatherId;
	private final String cityName;

	public WeatherItem(JSONObject item) {
		weatherId = item.optString("weatherid");
		cityName = item.optString("cityname");
	}

	/** The id getWeather asks for. */
	public String getWeatherId() {
		return weatherId;
	}

	public String getCityName() {
		return cityName;
	}
}
