// Stand-in for the mato agent's WebView instrumentation (not served by any registry): hands on to
// WebView.loadUrl.
package com.mato.sdk.instrumentation;

import android.webkit.WebView;

public class WebviewInstrumentation {

	public static void loadUrl(WebView webView, String url) {
		webView.loadUrl(url);
	}
}
