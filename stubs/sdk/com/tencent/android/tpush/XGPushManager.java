// Stand-in for Tencent XG push (not served by any registry): there is no push service here, so
// registering does nothing.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

	public static void registerPush(Context context) {
	}
}
