// Stand-in for the 56.com video SDK's Uploader (not served by any registry): the upload service
// cannot be reached here, so every upload reports failure through the callback.
package com.wole56.sdk;

import org.json.JSONObject;

import android.content.Context;

public class Uploader {

	public interface UploadCallback {
		void onFail(String message);

		void onProgress(int percent);

		void onSuccess(String result);
	}

	public static void uploadVideo(Context context, String path, JSONObject info, UploadCallback callback) {
		callback.onFail("upload service not available here");
	}
}
