package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/** The server's id of one uploaded file, read from the whole upload response. */
public class UploadInfo {

	private int fileId;

	public UploadInfo(JSONObject response) throws JSONException, ServerException {
		if (!response.optBoolean("state")) {
			throw new ServerException(response.optString("message"));
		}
		fileId = response.getJSONObject("data").getInt("fileid");
	}

	public int getFileId() {
		return fileId;
	}
}
