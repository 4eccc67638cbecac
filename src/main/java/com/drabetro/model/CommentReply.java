package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One fetched page of weibo comments and the cursor (last id, last time) of the next page. */
public class CommentReply extends ListItem {

	private String lastId;
	private String lastTime;
	private boolean more;
	private List<CommentItem> comments = new ArrayList<CommentItem>();

	/** Reads the whole response: "lastid", "lasttime", "more" and the comments in "data". */
	public CommentReply(JSONObject json) throws JSONException, ServerException {
		lastId = json.optString("lastid");
		lastTime = json.optString("lasttime");
		more = json.optBoolean("more");
		JSONArray data = json.optJSONArray("data");
		for (int i = 0; data != null && i < data.length(); i++) {
			comments.add(new CommentItem(data.getJSONObject(i)));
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

	public List<CommentItem> getComments() {
		return comments;
	}
}
