// Stand-in for the mato network-acceleration agent (not served by any registry): no proxy is used
// here, so connections go out directly and these calls do nothing.
package com.mato.sdk.proxy;

import android.content.Context;

public class Proxy {

	public static void supportWebview(Context context) {
	}

	public static void start(Context context) {
	}
}
