/*
 * Holds whether supporting or reporting a comment succeeded; the constructor leaves the flag
 * false, so callers set it through setIsSuccess.
 */
package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/** The result of supporting or reporting a comment. */
public class CommentActionResult {

	private boolean success;

	public CommentActionResult(JSONObject data) throws JSONException, ServerException {
	}

	public boolean isSuccess() {
		return success;
	}

	public void setIsSuccess(boolean success) {
		this.success = success;
	}
}
