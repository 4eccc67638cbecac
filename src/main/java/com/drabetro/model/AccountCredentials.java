/*
 * Holds one share platform's name, key, secret and redirect address, read once from a JSON object
 * and never changed afterwards.
 */
package com.drabetro.model;

import org.json.JSONObject;

/** The keys of one share platform, from the app configuration. */
public class AccountCredentials {

	private final String platformName;
	private final String appKey;
	private final String appSecret;
	private final String redirectUrl;

	public AccountCredentials(JSONObject json) {
		// optString gives "" for a missing key, so an empty object yields all-empty credentials.
		platformName = json.optString("platformname");
		appKey = json.optString("appkey");
		appSecret = json.optString("appsecret");
		redirectUrl = json.optString("redirecturl");
	}

	/** "SinaWeibo", "TencentWeibo", "QZone", ... */
	public String getPlatformName() {
		return platformName;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}
}
