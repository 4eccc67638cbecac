package com.drabetro.service.nstv;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * Receives the push service's messages (the app registers for them in SplashActivity) and hands
 * each one's text to PushNotifier, which shows and stores it.
 */
public class PushMessageReceiver extends XGPushBaseReceiver {

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		new PushNotifier().showNotification(context, message.getContent());
	}
}
