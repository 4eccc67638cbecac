// Stand-in for the app's bundled Weibo sign-in SDK and the Sina Weibo service behind it (not served
// by any registry, not reachable here): authorising completes at once with a token it makes and its
// lifetime; the statuses, reposts, comments and follows the app sends are kept, in order, and can be
// read back with getSent().
package com.drabetro.share.weibo.sdk;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class WeiboSdk {

	/** Seconds a token made by authorize stays valid. */
	public static final long EXPIRES_IN = 7 * 24 * 3600;

	private static WeiboSdk instance;

	private String appKey;
	private String appSecret;
	private String redirectUrl;
	private int tokens;
	private final List<Sent> sent = new ArrayList<Sent>();

	/** One call the app made to the service. */
	public static class Sent {
		public final String action;
		public final String token;
		public final String id;
		public final String text;

		Sent(String action, String token, String id, String text) {
			this.action = action;
			this.token = token;
			this.id = id;
			this.text = text;
		}
	}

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

	/** The user signs in: a new token for the one user of this service. */
	public void authorize(Activity activity, AuthListener listener) {
		Bundle values = new Bundle();
		synchronized (this) {
			values.putString("access_token", "sina-token-" + (++tokens));
		}
		values.putString("uid", "sina-user-1");
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		listener.onComplete(values);
	}

	public void follow(Activity activity, String token, String secret, String uid, String userId)
			throws WeiboException {
		keep("follow", token, userId, null);
	}

	public void update(Activity activity, String token, String secret, String text) throws WeiboException {
		keep("update", token, null, text);
	}

	public void repost(Activity activity, String token, String secret, String text, String weiboId)
			throws WeiboException {
		keep("repost", token, weiboId, text);
	}

	public void comment(Activity activity, String token, String secret, String text, String weiboId)
			throws WeiboException {
		keep("comment", token, weiboId, text);
	}

	private synchronized void keep(String action, String token, String id, String text) {
		sent.add(new Sent(action, token, id, text));
	}

	/** What the app sent so far, oldest first. */
	public synchronized List<Sent> getSent() {
		return new ArrayList<Sent>(sent);
	}
}
