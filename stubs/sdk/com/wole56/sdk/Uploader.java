// Stand-in for the 56.com video SDK's Uploader (not served by any registry): the 56.com upload
// service can't be reached here, so the video goes to its stand-in in stubs/server (the host below,
// which stubs/hosts points here) as a multipart POST: the info fields, the app key and the file.
// It runs on the caller's thread, reports the percent of the file sent, then the service's answer
// ({"videoId": ...}) or why it failed.
package com.wole56.sdk;

import org.json.JSONObject;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

public class Uploader {

	static final String UPLOAD_URL = "http://upload.video.example/mobile/index.php?app=mobile&controller=video56&action=upload";
	private static final String BOUNDARY = "----Video56Boundary";

	public interface UploadCallback {
		void onFail(String message);

		void onProgress(int percent);

		void onSuccess(String result);
	}

	public static void uploadVideo(Context context, String path, JSONObject info, UploadCallback callback) {
		File file = new File(path);
		if (!file.isFile()) {
			callback.onFail("no such file: " + path);
			return;
		}
		try {
			StringBuilder head = new StringBuilder();
			Iterator<String> keys = info.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				field(head, key, info.getString(key));
			}
			field(head, "appkey", APP.appKey);
			head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"video\"; filename=\"")
					.append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			byte[] start = head.toString().getBytes("UTF-8");
			byte[] end = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
			long size = file.length();

			HttpURLConnection conn = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			conn.setFixedLengthStreamingMode(start.length + size + end.length);
			try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
				out.write(start);
				byte[] buf = new byte[8192];
				long sent = 0;
				int percent = -1;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					sent += n;
					if ((int) (sent * 100 / size) != percent) {
						percent = (int) (sent * 100 / size);
						callback.onProgress(percent);
					}
				}
				out.write(end);
			}
			if (conn.getResponseCode() != 200) {
				callback.onFail("HTTP " + conn.getResponseCode());
				return;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				in.transferTo(body);
			}
			JSONObject answer = new JSONObject(body.toString("UTF-8"));
			if (answer.optBoolean("state")) {
				callback.onSuccess(answer.getJSONObject("data").toString());
			} else {
				callback.onFail(answer.optString("message"));
			}
		} catch (Exception e) {
			callback.onFail(e.toString());
		}
	}

	private static void field(StringBuilder out, String name, String value) {
		out.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"").append(name)
				.append("\"\r\n\r\n").append(value).append("\r\n");
	}
}
