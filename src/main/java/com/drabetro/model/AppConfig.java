package com.drabetro.model;

import com.drabetro.exception.ServerException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app configuration of index/splash: versions, look, limits, switches, share keys and the
 * home column. Every getter reads the kept JSON, so toJson() is the whole state.
 */
public class AppConfig {

	private final JSONObject json;

	/** Reads index/splash "data", or what toJson() gave; an empty object is an empty config. */
	public AppConfig(JSONObject data) throws JSONException, ServerException {
		json = data;
	}

	/** The form the constructor reads back, for storing the config. */
	public JSONObject toJson() {
		return json;
	}

	/** The credentials of one share platform; empty ones when it has none. */
	public static AccountCredentials getAccount(AppConfig config, String platformName) {
		for (AccountCredentials account : config.getAccounts()) {
			if (platformName.equals(account.getPlatformName())) {
				return account;
			}
		}
		return new AccountCredentials(new JSONObject());
	}

	public ArrayList<AccountCredentials> getAccounts() {
		ArrayList<AccountCredentials> accounts = new ArrayList<AccountCredentials>();
		JSONArray list = json.optJSONArray("accounts");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject account = list.optJSONObject(i);
			if (account != null) {
				accounts.add(new AccountCredentials(account));
			}
		}
		return accounts;
	}

	public HomeColumn getHomeColumn() {
		JSONObject home = json.optJSONObject("homecolumn");
		return new HomeColumn(home != null ? home : new JSONObject());
	}

	/** "r,g,b". */
	public String getTitleBarBackgroundColor() {
		return json.optString("titlebarbackgroundcolor");
	}

	/** "left" or "right": the side of a list row's image. */
	public String getImagePosition() {
		return json.optString("imageposition");
	}

	/** The share platform of the weibo functions: "sina_weibo" or "tencent_weibo". */
	public String getSharePlatform() {
		return json.optString("shareplatform");
	}

	public String getUpdateMessage() {
		return json.optString("updatemessage");
	}

	/** Seconds, as a string. */
	public String getSplashDelay() {
		return json.optString("splashdelay");
	}

	/** Url of the splash image. */
	public String getSplashImage() {
		return json.optString("splashimage");
	}

	/** The newest version name; "" in an empty config. */
	public String getVersion() {
		return json.optString("version");
	}

	/** The oldest version name still supported. */
	public String getMinVersion() {
		return json.optString("minversion");
	}

	/** Url of the newest version's APK. */
	public String getApkUrl() {
		return json.optString("apkurl");
	}

	public int getColumnsVersion() {
		return json.optInt("columnsversion");
	}

	public int getCacheVersion() {
		return json.optInt("cacheversion");
	}

	public int getIntroVersion() {
		return json.optInt("introversion");
	}

	/** Non-zero when comments are on. */
	public int getCommentSwitch() {
		return json.optInt("commentswitch");
	}

	public int getMaxImageCount() {
		return json.optInt("maximagecount");
	}

	/** MB. */
	public int getVideoSizeLimit() {
		return json.optInt("videosizelimit");
	}

	/** MB. */
	public int getImageSizeLimit() {
		return json.optInt("imagesizelimit");
	}

	/** 1 when a tip needs name and e-mail. */
	public int getRequireUserInfo() {
		return json.optInt("requireuserinfo");
	}

	/** 1 when weibo is on. */
	public int getWeiboState() {
		return json.optInt("weibostate");
	}

	public String getWeiboAppKey() {
		return json.optString("weiboappkey");
	}

	/** The fixed first (home) column. */
	public static class HomeColumn {

		private final String name;
		private final String thumb;
		private final String link;

		HomeColumn(JSONObject json) {
			name = json.optString("name");
			thumb = json.optString("thumb");
			link = json.optString("link");
		}

		public String getName() {
			return name;
		}

		public String getThumb() {
			return thumb;
		}

		public String getLink() {
			return link;
		}
	}
}
