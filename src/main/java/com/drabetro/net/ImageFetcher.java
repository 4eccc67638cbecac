/*
 * Fetches an image url with a GET request, decodes the body into a bitmap and returns it with its
 * url in an ImageInfo.
 */
package com.drabetro.net;

import android.graphics.BitmapFactory;

import com.drabetro.exception.ImageLoadException;
import com.drabetro.http.GetRequest;
import com.drabetro.model.ImageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.client.ClientProtocolException;

/**
 * Downloads one image; the bitmap is null when the body does not decode.
 */
public class ImageFetcher {

	private final String url;

	public ImageFetcher(String url) {
		this.url = url;
	}

	public ImageInfo fetch() throws ImageLoadException, ClientProtocolException, IOException {
		HttpURLConnection conn = GetRequest.open(url, null, null);
		InputStream in = conn.getInputStream();
		ImageInfo info = new ImageInfo();
		// The finally closes the stream and the connection even when decoding throws; the url is
		// set only after a decode that returned.
		try {
			info.setBitmap(BitmapFactory.decodeStream(in));
		} finally {
			in.close();
			conn.disconnect();
		}
		info.setUrl(url);
		return info;
	}
}
