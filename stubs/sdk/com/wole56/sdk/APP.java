// Stand-in for the 56.com video SDK's APP (not served by any registry): keeps the app's key, which
// the stand-in Uploader sends with each video.
package com.wole56.sdk;

import android.content.Context;

public class APP {

	static String appKey = "";

	public static void init(Context context, String appKey, String secret) {
		APP.appKey = appKey;
	}
}
