// Stand-in for Tencent MTA statistics (not served by any registry): no statistics service here,
// so events are not recorded.
package com.tencent.stat;

import android.content.Context;

public class StatService {

	public static void trackCustomEvent(Context context, String event, String... args) {
	}
}
