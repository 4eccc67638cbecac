package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/** An article as the API delivers it. */
public class ArticleDetail extends Article {

	public ArticleDetail(JSONObject data) throws JSONException, ServerException {
		super(data, null);
	}
}
