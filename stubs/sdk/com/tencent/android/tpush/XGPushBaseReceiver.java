// Stand-in for Tencent XG push's base receiver (not served by any registry): the push service
// delivers a message to the app as the broadcast ACTION_PUSH_MESSAGE, its text in the string extra
// EXTRA_CONTENT; this receiver turns that broadcast into onTextMessage.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String EXTRA_CONTENT = "content";

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_CONTENT)));
		}
	}

	public abstract void onTextMessage(Context context, XGPushTextMessage message);
}
