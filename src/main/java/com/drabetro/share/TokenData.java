package com.drabetro.share;

/**
 * A share platform's access token as kept by TokenStore. expiresIn is the absolute expiry time
 * in epoch milliseconds.
 */
public class TokenData {
	private String uid;
	private String token;
	private String secret;
	private long expiresIn;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
	}
}
