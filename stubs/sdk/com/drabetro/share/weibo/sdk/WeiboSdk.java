// Stand-in for the app's bundled Weibo sign-in SDK (not served by any registry): the sign-in and
// weibo services cannot be reached here, so authorisation reports an error to the listener and
// every API call throws WeiboException.
package com.drabetro.share.weibo.sdk;

import android.app.Activity;

public class WeiboSdk {

	private static WeiboSdk instance;

	private String appKey;
	private String appSecret;
	private String redirectUrl;

	public static synchronized WeiboSdk getInstance() {
		if (instance == null) {
			instance = new WeiboSdk();
		}
		return instance;
	}

	public void setAppKeys(String appKey, String appSecret) {
		this.appKey = appKey;
		this.appSecret = appSecret;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public void authorize(Activity activity, AuthListener listener) {
		listener.onError(new AuthError("sign-in service can't be reached"));
	}

	public void follow(Activity activity, String token, String secret, String uid, String userId)
			throws WeiboException {
		throw new WeiboException("service not available");
	}

	public void update(Activity activity, String token, String secret, String text) throws WeiboException {
		throw new WeiboException("service not available");
	}

	public void repost(Activity activity, String token, String secret, String text, String weiboId)
			throws WeiboException {
		throw new WeiboException("service not available");
	}

	public void comment(Activity activity, String token, String secret, String text, String weiboId)
			throws WeiboException {
		throw new WeiboException("service not available");
	}
}
