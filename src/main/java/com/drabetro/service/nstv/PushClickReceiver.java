package com.drabetro.service.nstv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabetro.database.DbOperations;
import com.drabetro.util.AppHelper;

/**
 * Receives the broadcast "com.drabetro.nstv" that a tapped push notification sends (PushNotifier):
 * marks the stored message read and opens its content (contentid, modelid, offlilne).
 */
public class PushClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DbOperations.markMessageReadByContent(context, 1, intent.getIntExtra("contentid", 0));
		Intent open = new Intent().putExtras(intent);
		// started from outside an activity
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppHelper.startDetailActivity(context, open, intent.getIntExtra("modelid", 0));
	}
}
