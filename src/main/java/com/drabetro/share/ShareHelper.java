/*
 * Reads the share platform from the app config, maps it to a short name, and checks whether its
 * module is enabled and whether share keys are present.
 */
package com.drabetro.share;

import android.app.Activity;

import com.drabetro.model.AppConfig;
import com.drabetro.util.AppUtils;

public class ShareHelper {

	public static String getPlatform(Activity activity) {
		
		String platform = AppUtils.getAppConfig(activity).getSharePlatform();
		// Only the two weibo values are renamed; any other value, null included, is returned
		// unchanged.
		if ("tencent_weibo".equals(platform)) {
			platform = "qq";
		} else if ("sina_weibo".equals(platform)) {
			platform = "sina";
		}
		
		return platform;
	}

	public static boolean isPlatformEnabled(Activity activity) {
		
		boolean enabled = false;
		
		AppConfig appConfig = AppUtils.getAppConfig(activity);

		String platform = appConfig.getSharePlatform();
		// Any platform other than the two weibo values yields false.
		if ("tencent_weibo".equals(platform)) {
			enabled = AppUtils.isModuleEnabled(activity, "qqWeibo");
		} else if ("sina_weibo".equals(platform)) {
			enabled = AppUtils.isModuleEnabled(activity, "sinaWeibo");
		}
		
		return enabled;
	}

	public static boolean isConfigured(Activity activity) {
		
		String[] credentials = AppUtils.getShareKeys(activity);
		// Index 0 is the key and 1 the secret; both must be non-empty for true.
		String appKey = credentials[0];
		String secret = credentials[1];
		return !AppUtils.isEmpty(appKey) && !AppUtils.isEmpty(secret);
	}

}
