/*
 * Turns a JSON push payload into a stored message and, in some cases, a status-bar notification.
 * showNotification drives the flow: it parses the text, records app version details and the raw
 * payload in a file on external storage, then saves the message through DbOperations. It notifies
 * only when saveMessage returns false or any step throws. The notification object and the static
 * last content id persist between calls, so an earlier push's id can serve as the request code for
 * a later one.
 */
package com.drabetro.service.nstv;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.drabetro.android.newhome.DrabeTroHome;
import com.drabetro.database.DbOperations;
import com.drabetro.model.MessageItem;
import com.drabetro.util.AppUtils;
import com.drabetro.nstv.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushNotifier {
	/**
	 * Names log files to the second, so two payloads logged within the same second get the same
	 * name and the later write overwrites the earlier file.
	 */
	private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	/**
	 * One Notification is reused across calls; its flags are OR-ed in again each time, which
	 * leaves them unchanged.
	 */
	Notification notification = new Notification();
	
	private NotificationManager notificationManager;
	private Map<String, String> infoMap = new HashMap<String, String>();
	/**
	 * Static, so it outlives instances and starts at 0; it holds the content id of the last
	 * payload whose MessageItem was built.
	 */
	private static int lastContentId = 0;
	
	/**
	 * 保存信息到文件中
	 */
	private String writeCrashLog(final String ex) {
		// Each infoMap entry becomes a key=value line, in map order, followed by the raw text;
		// after collectAppInfo this gives three version lines, then the payload.
		final StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : infoMap.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}
		sb.append(ex);
		try {
			String time = dateFormat.format(new Date());
			final long timestamp = System.currentTimeMillis();
			String fileName = "crash-" + time + ".txt";
			// Writes only when external storage is mounted, but returns the file name either way;
			// null comes back only when an exception is thrown.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String path = Environment.getExternalStorageDirectory() + "/nstv/pushInfo/";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				final FileOutputStream fos = new FileOutputStream(path + fileName);
				fos.write(sb.toString().getBytes());
				fos.close();
			}
			return fileName;
		} catch (final Exception e) {
			
		}
		return null;
	}

	public void collectAppInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A missing versionName is stored as the text null, so the log line always has a
				// value.
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				// Repeated calls overwrite the same three keys instead of adding entries.
				infoMap.put("pagename", pi.packageName);
				infoMap.put("versionName", versionName);
				infoMap.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		
	}
	
	
	/**
	 * If the text parses and saveMessage returns true, nothing is shown. If any step throws, the
	 * notification opens the home screen. Title and text fall back to the app name and raw payload
	 * only if the exception comes before they are replaced.
	 */
	public void showNotification(Context context, String messageText) {
		AppUtils.log("messageText " + messageText);
		
		// 获取系统的通知管理器
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 获取应用程序的名称
		String title = context.getString(R.string.app_name);
		
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_ALL;
		notification.icon = R.drawable.icon;
		
		notification.when = System.currentTimeMillis();
		// The action string alone leaves the component unset; only the failure path sets one, and
		// that choice later picks an activity PendingIntent over a broadcast.
		Intent intent = new Intent("com.drabetro.nstv");
		
		PendingIntent contentIntent;
		boolean doNotify;
		try {
			JSONObject jObject = new JSONObject(messageText);
			
			collectAppInfo(context);
			// Runs after the JSON parse, so only parseable payloads are logged; writeCrashLog
			// swallows its own errors, so logging cannot stop the flow.
			writeCrashLog(messageText);
			
			MessageItem message = new MessageItem(jObject);

			title =  message.getTitle();
			messageText = message.getAlert();
			
			intent.putExtra("offlilne", false);
			intent.putExtra("contentid", message.getContentId());
			intent.putExtra("modelid", message.getModelId());

			// Set before saving, so the request code used below comes from this push whatever
			// saveMessage returns.
			lastContentId = message.getContentId();
			
			message.setState(1);
			
			boolean success = DbOperations.saveMessage(context, message);

			// 仅在第一次调用失败时写入数据库并显示通知
			if (!success) {
				// When saveMessage returns false, replaceMessage stores the message instead and
				// the notification is shown.
				DbOperations.replaceMessage(context, message);
				doNotify = true;
			} else {
				doNotify = false;
			}
			
		} catch (final Exception e) {
			// Any exception lands here, including a database error; lastContentId keeps this
			// push's id if it was already set, otherwise an earlier push's id, or 0.
			intent.setClass(context, DrabeTroHome.class);
			doNotify = true;
		}
		
		
		// With FLAG_UPDATE_CURRENT, pushes with the same content id share one PendingIntent that
		// carries the latest extras.
		// The home screen of the fallback is an activity; a parsed push goes to PushClickReceiver.
		contentIntent = intent.getComponent() != null
				? PendingIntent.getActivity(context, lastContentId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
				: PendingIntent.getBroadcast(context, lastContentId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		if (doNotify) {
			// Uses id 0 every time, so each new notification replaces the previous one; title and
			// text are the message's own once it parsed.
			notification.setLatestEventInfo(context, title, messageText, contentIntent);
			// 通知一下管理器 否则的话程序还是没有响应的
			notificationManager.notify(0, notification);
		}
		
	}




}
