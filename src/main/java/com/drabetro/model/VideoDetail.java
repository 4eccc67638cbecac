package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/** A video detail page. */
public class VideoDetail {

	private String title = "";
	private String shareUrl = "";
	private String description = "";
	private String thumb = "";
	private int commentCount;
	private String url = "";
	private int allowComment;
	private int topicId;
	private String videoUrl = "";
	private String published = "";
	private String source = "";

	/** An empty detail, until one is loaded. */
	public VideoDetail() {
	}

	/** A video's "data", from the API or from an offline package (localPath, not needed here). */
	public VideoDetail(JSONObject data, String localPath) throws JSONException, ServerException {
		this(data);
	}

	public VideoDetail(JSONObject data) throws JSONException, ServerException {
		title = data.optString("title");
		shareUrl = data.optString("shareurl");
		description = data.optString("description");
		thumb = data.optString("thumb");
		commentCount = data.optInt("commentcount");
		url = data.optString("url");
		allowComment = data.optInt("allowcomment");
		topicId = data.optInt("topicid");
		videoUrl = data.optString("videourl");
		published = data.optString("published");
		source = data.optString("source");
	}

	public String getTitle() {
		return title;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getDescription() {
		return description;
	}

	/** Cover image. */
	public String getThumb() {
		return thumb;
	}

	public int getCommentCount() {
		return commentCount;
	}

	/** The page of the video. */
	public String getUrl() {
		return url;
	}

	/** Non-zero when comments are allowed. */
	public int getAllowComment() {
		return allowComment;
	}

	public int getTopicId() {
		return topicId;
	}

	/** The stream or file that is played. */
	public String getVideoUrl() {
		return videoUrl;
	}

	/** Epoch seconds, as a string. */
	public String getPublished() {
		return published;
	}

	public String getSource() {
		return source;
	}
}
