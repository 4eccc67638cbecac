package com.drabetro.util;

import com.drabetro.http.GetRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * Multipart (multipart/form-data) upload of one file with text fields; returns the response body.
 */
public class HttpUtil {

	private static final String BOUNDARY = "----DrabeTroFormBoundary7MA4YWxk";

	public static String upload(String url, FormFile file) throws IOException {
		return upload(url, Collections.<String, String> emptyMap(), file);
	}

	public static String upload(String url, Map<String, String> params, FormFile file)
			throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : params.entrySet()) {
			write(body, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
					+ e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n");
		}
		write(body, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
				+ file.fieldName + "\"; filename=\"" + file.fileName + "\"\r\nContent-Type: "
				+ file.contentType + "\r\n\r\n");
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = file.in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
		} finally {
			file.in.close();
		}
		write(body, "\r\n--" + BOUNDARY + "--\r\n");
		return GetRequest.readBody(GetRequest.open(url, "multipart/form-data; boundary=" + BOUNDARY,
				body.toByteArray()));
	}

	private static void write(ByteArrayOutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}
}
