package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/** The outcome of a form POST, read from the whole response. */
public class UploadResult {

	private boolean success;
	private String message;

	public UploadResult(JSONObject response) throws JSONException, ServerException {
		success = response.optBoolean("state");
		message = response.optString("message");
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
