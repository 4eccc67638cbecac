/*
 * Shows a list item's picture in an ImageView: reuses the bitmap cached on the item, otherwise
 * starts a FACE ImageLoadTask for its URL. With no network nothing is shown or loaded.
 */
package com.drabetro.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.drabetro.android.DrabeTro;
import com.drabetro.model.ListItem;
import com.drabetro.util.ImageLoadTask.ImageKind;

public class ImageDisplayer {

	public static void displayImage(Activity activity, final ListItem item,
			final ImageView imageView, Context context) {
		// The tag is set before the task is built because ImageLoadTask captures it to drop
		// results once the view is rebound.
		imageView.setTag(item);
		DrabeTro app = (DrabeTro) activity.getApplicationContext();
		if (app.isNetworkAvailable()) {
			if (AppUtils.isBitmapEmpty(item.getBitmap())) {
				loadImageInto(item.getImageUrl(), imageView, ImageKind.FACE,
						context);
			} else {
				Bitmap bitmap = item.getBitmap();
				if (bitmap == null) {
					loadImageInto(item.getImageUrl(), imageView, ImageKind.FACE,
							context);
				} else {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	public static void loadImageInto(String url, ImageView view,
			ImageKind imageKind, Context context) {
		new ImageLoadTask(view, imageKind, context).execute(url);
	}

}
