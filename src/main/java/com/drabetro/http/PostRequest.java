package com.drabetro.http;

import com.drabetro.exception.ImageLoadException;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;

/**
 * HTTP POST of the added parameters as a form body to the builder's URL; returns the body.
 */
public class PostRequest extends GetRequest {

	@Override
	public Object send() throws ClientProtocolException, IOException, ImageLoadException {
		String url = getUrl();
		StringBuilder form = new StringBuilder();
		for (String[] p : getParams()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(p[1], "UTF-8"));
		}
		return readBody(open(url, "application/x-www-form-urlencoded; charset=UTF-8",
				form.toString().getBytes("UTF-8")));
	}
}
