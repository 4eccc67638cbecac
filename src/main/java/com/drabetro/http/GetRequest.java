package com.drabetro.http;

import android.net.Uri;

import com.drabetro.exception.ImageLoadException;
import com.drabetro.util.AppUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

/**
 * HTTP GET of the builder's URL with the added parameters as query parameters; returns the body.
 * One instance is shared by every caller (DrabeTroApi keeps it static), so the URL and parameters
 * are kept per thread: setBuilder starts a new request on the calling thread.
 */
public class GetRequest {

	private final ThreadLocal<Uri.Builder> builder = new ThreadLocal<Uri.Builder>();
	private final ThreadLocal<List<String[]>> params = new ThreadLocal<List<String[]>>();

	public void setBuilder(Uri.Builder builder) {
		this.builder.set(builder);
		params.set(new ArrayList<String[]>());
	}

	/** A null value is left out. */
	public void addParam(String name, String value) {
		if (value != null) {
			params.get().add(new String[] { name, value });
		}
	}

	public void addParam(String name, int value) {
		addParam(name, String.valueOf(value));
	}

	/** Parameters added since the last setBuilder, as name/value pairs. */
	protected List<String[]> getParams() {
		return params.get();
	}

	/** The builder's URL, without the added parameters. */
	protected String getUrl() throws ClientProtocolException {
		Uri.Builder b = builder.get();
		if (b == null) {
			throw new ClientProtocolException("no request url");
		}
		return b.build().toString();
	}

	public Object send() throws ClientProtocolException, IOException, ImageLoadException {
		Uri.Builder url = Uri.parse(getUrl()).buildUpon();
		for (String[] p : getParams()) {
			url.appendQueryParameter(p[0], p[1]);
		}
		return readBody(open(url.build().toString(), null, null));
	}

	/**
	 * Connects to url (POSTing body with the given content type when body is not null) and checks
	 * for status 200. Throws ImageLoadException when the host cannot be resolved or reached,
	 * HttpResponseException (a ClientProtocolException) for another status.
	 */
	public static HttpURLConnection open(String url, String contentType, byte[] body)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			conn.setFixedLengthStreamingMode(body.length);
		}
		try {
			conn.connect();
		} catch (IOException e) {
			throw new ImageLoadException(url + ": " + e);
		}
		if (body != null) {
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new HttpResponseException(code, conn.getResponseMessage());
		}
		return conn;
	}

	/** Reads the whole response body as text (charset from Content-Type, UTF-8 by default). */
	public static String readBody(HttpURLConnection conn) throws IOException {
		String charset = "UTF-8";
		String type = conn.getContentType();
		if (type != null && type.toLowerCase().contains("charset=")) {
			charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
		}
		try {
			return AppUtils.readText(conn.getInputStream(), charset);
		} finally {
			conn.disconnect();
		}
	}
}
