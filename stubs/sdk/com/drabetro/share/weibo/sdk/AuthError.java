// Stand-in for the app's bundled Weibo sign-in SDK (not served by any registry): why an
// authorisation failed.
package com.drabetro.share.weibo.sdk;

public class AuthError extends Exception {

	public AuthError(String message) {
		super(message);
	}
}
