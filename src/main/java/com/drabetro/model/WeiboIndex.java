package com.drabetro.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A weibo timeline page (the whole weibo/index response) and the cursor (last id, last time) of the next. */
public class WeiboIndex {

	private String lastId;
	private String lastTime;
	private boolean more;
	private List<WeiboDetail> list = new ArrayList<WeiboDetail>();

	public WeiboIndex(JSONObject json) {
		lastId = json.optString("lastid");
		lastTime = json.optString("lasttime");
		more = json.optBoolean("more");
		JSONArray data = json.optJSONArray("data");
		for (int i = 0; data != null && i < data.length(); i++) {
			list.add(new WeiboDetail(data.optJSONObject(i)));
		}
	}

	public String getLastId() {
		return lastId;
	}

	public String getLastTime() {
		return lastTime;
	}

	public boolean hasMore() {
		return more;
	}

	public List<WeiboDetail> getList() {
		return list;
	}
}
