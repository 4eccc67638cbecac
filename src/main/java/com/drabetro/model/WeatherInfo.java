package com.drabetro.model;

import org.json.JSONObject;

/** The current weather of the chosen city (weather/weather "data"). */
public class WeatherInfo {

	private final String temperature;
	private final int iconType;

	public WeatherInfo(JSONObject data) {
		temperature = data.optString("temperature");
		iconType = data.optInt("icontype");
	}

	/** Text such as "8-12°C". */
	public String getTemperature() {
		return temperature;
	}

	/** The weather code (0 to 53). */
	public int getIconType() {
		return iconType;
	}
}
