package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The slides of a channel's gallery (content/slide). */
public class GalleryResponse {

	private final List<GalleryItem> list = new ArrayList<GalleryItem>();

	/** No slides yet. */
	public GalleryResponse() {
	}

	/** Reads the whole response: the slides of channel catid in "data" (channelName, its name, unused). */
	public GalleryResponse(JSONObject json, int catid, String channelName) throws JSONException,
			ServerException {
		JSONArray data = json.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject slide = data.getJSONObject(i);
			list.add(new GalleryItem(catid, slide.optInt("contentid"),
					slide.optInt("modelid"), slide.optString("title"), slide.optString("thumb")));
		}
	}

	public List<GalleryItem> getList() {
		return list;
	}

	public int getTotal() {
		return list.size();
	}
}
