// Stand-in for the app's bundled Weibo sign-in SDK (not served by any registry): a failed weibo
// API call.
package com.drabetro.share.weibo.sdk;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}

	// the stand-in service refuses nothing, so there is no weibo status code
	public int getStatusCode() {
		return 0;
	}
}
