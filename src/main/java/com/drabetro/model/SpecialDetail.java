package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A special topic (special/content "data"): its title and its groups, each a title and the rows
 * of its news ("groups": [{"title", "news": [...]}]), lined up by position.
 */
public class SpecialDetail {

	private String title = "";
	private ArrayList<String> groupTitles = new ArrayList<String>();
	private ArrayList<ArrayList<NewsItem>> groupNews = new ArrayList<ArrayList<NewsItem>>();

	public SpecialDetail(JSONObject data) throws JSONException, ServerException {
		title = data.optString("title");
		JSONArray groups = data.optJSONArray("groups");
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONObject group = groups.getJSONObject(i);
			ArrayList<NewsItem> news = new ArrayList<NewsItem>();
			JSONArray rows = group.optJSONArray("news");
			for (int j = 0; rows != null && j < rows.length(); j++) {
				news.add(new NewsSummaryItem(rows.getJSONObject(j), ""));
			}
			groupTitles.add(group.optString("title"));
			groupNews.add(news);
		}
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<String> getGroupTitles() {
		return groupTitles;
	}

	public ArrayList<ArrayList<NewsItem>> getGroupNews() {
		return groupNews;
	}
}
