// Stand-in for the mato agent's HTTP instrumentation (not served by any registry): each call hands
// on to the plain call it wraps.
package com.mato.sdk.instrumentation;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class HttpInstrumentation {

	public static URLConnection openConnection(URL url) throws IOException {
		return url.openConnection();
	}

	public static HttpResponse execute(HttpClient client, HttpGet get) throws IOException {
		return client.execute(get);
	}
}
