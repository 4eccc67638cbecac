// Stand-in for the 56.com video SDK's APP (not served by any registry): no 56.com service is
// reachable here, so the app keys are not needed and init does nothing.
package com.wole56.sdk;

import android.content.Context;

public class APP {

	public static void init(Context context, String appKey, String secret) {
	}
}
