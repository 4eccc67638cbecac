// Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare, shipped as source with ShareSDK;
// not served by any registry): show() offers the platforms registered with ShareSDK in a list under
// the share's title, or shares at once on the platform set. As ShareSDK's own platforms do, SMS hands
// the text to the messaging app and e-mail hands title (subject), text and image (here its address)
// to the mail app. The other platforms' services can't be reached here: picking one says so.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

	private String title;
	private String text;
	private String imageUrl;
	private String platform;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void show(final Context context) {
		if (platform != null) {
			share(context, platform);
			return;
		}
		Platform[] platforms = ShareSDK.getPlatformList(context);
		final String[] names = new String[platforms.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = platforms[i].getName();
		}
		new AlertDialog.Builder(context).setTitle(title)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(context, names[which]);
					}
				}).show();
	}

	private void share(Context context, String name) {
		Intent intent;
		if ("sms".equals(name)) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", text);
		} else if ("email".equals(name)) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			if (imageUrl != null && imageUrl.length() > 0) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
			}
		} else {
			Toast.makeText(context, name + ": the service can't be reached", Toast.LENGTH_SHORT).show();
			return;
		}
		context.startActivity(intent);
	}
}
