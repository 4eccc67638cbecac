package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture group (picture/content "data"): its title and its pictures, each read as a
 * NewsSummaryItem whose thumb is the picture and whose description is its text.
 */
public class PictureDetail {

	private String title = "";
	private List<ListItem> pictures = new ArrayList<ListItem>();

	public PictureDetail(JSONObject data) throws JSONException, ServerException {
		title = data.optString("title");
		JSONArray array = data.optJSONArray("pictures");
		for (int i = 0; array != null && i < array.length(); i++) {
			pictures.add(new NewsSummaryItem(array.getJSONObject(i), ""));
		}
	}

	public String getTitle() {
		return title;
	}

	public List<ListItem> getPictures() {
		return pictures;
	}
}
