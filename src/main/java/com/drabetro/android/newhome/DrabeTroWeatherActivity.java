/*
 * Shows the cached weather of the current city at once, then loads the recommended cities on a
 * background thread and, when a city is tapped, fetches its weather on another. Both threads
 * report through handler: what 1 carries the city list, 2 the weather, 3 an error text. For 2 the
 * screen is redrawn from the cache, not from the message, so it relies on getWeather having stored
 * the new answer.
 */
package com.drabetro.android.newhome;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.exception.ApiException;
import com.drabetro.model.WeatherInfo;
import com.drabetro.model.WeatherItem;
import com.drabetro.nstv.R;
import com.drabetro.util.AppHelper;
import com.drabetro.util.AppUtils;
import com.drabetro.util.UiStyles;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The weather of the chosen city and the recommended cities. Choosing a city asks for its weather;
 * getWeather caches the answer, whose city is the entry (AppUtils.getCacheEntry) that the right
 * menu's weather tile asks for again and draws from the cache.
 */
public class DrabeTroWeatherActivity extends Activity implements OnClickListener, OnItemClickListener {
	private Activity activity;
	private TextView cityView;
	private TextView iconView;
	private TextView temperatureView;
	private ListView cityList;
	/**
	 * Replaced when message 1 arrives; onItemClick indexes it by row, which lines up because the
	 * names shown are built from it in the same order.
	 */
	private ArrayList<WeatherItem> cities = new ArrayList<WeatherItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather);
		activity = this;
		UiStyles.applyTitleBarColor(activity);
		TextView backBtn = (TextView) findViewById(R.id.cancel_btn);
		UiStyles.setIconText(activity, backBtn, R.string.txicon_goback_btn);
		backBtn.setOnClickListener(this);
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.weatherTitle);
		cityView = (TextView) findViewById(R.id.weather_city_tv);
		iconView = (TextView) findViewById(R.id.weather_icon_tv);
		temperatureView = (TextView) findViewById(R.id.weather_temperature_tv);
		cityList = (ListView) findViewById(R.id.weather_city_list);
		cityList.setOnItemClickListener(this);
		// Drawn before any network call so the screen shows something right away.
		showCachedWeather();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The message starts as success; on an ApiException what becomes 3 and obj the
				// error text.
				Message msg = handler.obtainMessage(1);
				try {
					msg.obj = DrabeTro.getDataManager().getWeatherList(activity);
				} catch (ApiException e) {
					msg.what = 3;
					msg.obj = e.getMessage();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/** The cached weather of the chosen city; the tile's default icon while there is none. */
	private void showCachedWeather() {
		// Kept when the cache is missing or does not parse; the exception is swallowed and the
		// temperature text stays as it was.
		int icon = R.string.txicon_weather_duoyun;
		try {
			JSONObject json = new JSONObject(AppUtils.getCachedWeather(activity));
			WeatherInfo weather = new WeatherInfo(json.getJSONObject("data"));
			temperatureView.setText(weather.getTemperature());
			icon = UiStyles.getWeatherIconRes(weather.getIconType());
		} catch (Exception e) {
		}
		// The city name comes from the cache entry outside the try, so it shows even when the
		// weather does not parse.
		cityView.setText(AppUtils.getCacheEntry(activity).getValue());
		UiStyles.setIconText(activity, iconView, icon);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Read on the UI thread before the thread starts, so the tapped row's city is fixed.
		final WeatherItem city = cities.get(position);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(2);
				try {
					msg.obj = DrabeTro.getDataManager().getWeather(activity,
							city.getWeatherId(), city.getCityName());
				} catch (ApiException e) {
					msg.what = 3;
					msg.obj = e.getMessage();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_btn) {
			finish();
			AppHelper.applyPageTransition(activity, 1);
		}
	}

	/** 1 the recommended cities, 2 the chosen city's weather (cached by getWeather), 3 an error text. */
	private Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				AppUtils.showToast(activity, (String) msg.obj);
			} else if (msg.obj == null) {
				AppUtils.showToast(activity, activity.getString(R.string.wrong_data_null));
			} else if (msg.what == 1) {
				cities = (ArrayList<WeatherItem>) msg.obj;
				ArrayList<String> names = new ArrayList<String>();
				for (WeatherItem city : cities) {
					names.add(city.getCityName());
				}
				cityList.setAdapter(new ArrayAdapter<String>(activity,
						android.R.layout.simple_list_item_1, names));
			} else {
				// Message 2: obj only passed the null check; the view is redrawn from the cache
				// getWeather updated.
				showCachedWeather();
			}
		}
	};
}
