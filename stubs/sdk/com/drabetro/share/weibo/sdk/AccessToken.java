// Stand-in for the app's bundled Weibo sign-in SDK (not served by any registry): an access token
// with its secret and absolute expiry time (epoch ms).
package com.drabetro.share.weibo.sdk;

import android.text.TextUtils;

public class AccessToken {

	private final String token;
	private final String secret;
	private long expiresTime;

	public AccessToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	// seconds from now, as the sign-in reply gives it; unparseable means already expired
	public void setExpiresIn(String secondsFromNow) {
		long seconds = 0;
		try {
			seconds = Long.parseLong(secondsFromNow.trim());
		} catch (RuntimeException e) {
			// null or not a number
		}
		expiresTime = System.currentTimeMillis() + seconds * 1000;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}
}
