package com.drabetro.util;

import android.app.Activity;
import android.webkit.CookieManager;

/**
 * WebView environment setup before a page is loaded.
 */
public class WebViewHelper {

	/** Lets pages keep cookies (logins, sessions) across loads. */
	public static void init(Activity activity) {
		CookieManager.getInstance().setAcceptCookie(true);
	}
}
