/*
 * Fetches one image off the UI thread and puts it into an ImageView only if that view still
 * carries the tag it had when the task was built. doInBackground goes through ImageFetcher and
 * swaps an empty bitmap for a bundled placeholder picked by ImageKind; onPostExecute checks
 * cancellation, the weak view reference and the tag, copies the result onto the tag object for
 * FACE and GROUPSINGLE, then sets the bitmap.
 */
package com.drabetro.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;

import com.drabetro.exception.ImageLoadException;
import com.drabetro.model.GroupImageTag;
import com.drabetro.model.ImageInfo;
import com.drabetro.model.ListItem;
import com.drabetro.net.ImageFetcher;
import com.drabetro.nstv.R;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.client.ClientProtocolException;

public class ImageLoadTask extends AsyncTask<String, Integer, ImageInfo> {
	/**
	 * THUMB, MIDDLE_THUMB and LARGE_THUMB fall to default in both switches: no placeholder and no
	 * write-back to the tag.
	 */
	public static enum ImageKind {
		COLUMN, FACE, THUMB, MIDDLE_THUMB, LARGE_THUMB, LOGO, GROUPSINGLE, SLIDE
	}

	/**
	 * Held weakly so a pending task does not keep a dropped view alive; get() may return null by
	 * the time the result arrives.
	 */
	private final WeakReference<ImageView> imageRef;
	private ImageKind imageKind;
	Context context;
	// The view's tag when the task was made: a view tagged with another item since shows nothing.
	private final Object tag;

	public ImageLoadTask(ImageView view, ImageKind imageKind, Context context) {
		this.imageRef = new WeakReference<ImageView>(view);
		this.imageKind = imageKind;
		// showImage casts this context to Activity, so callers must pass an Activity.
		this.context = context;
		this.tag = view.getTag();
	}

	public static ImageInfo fetchImage(String url) throws ImageLoadException, ClientProtocolException, IOException {
		ImageFetcher fetcher = new ImageFetcher(url);
		return fetcher.fetch();
	}

	protected ImageInfo loadImage(String... urls) {
		try {
			ImageInfo imageInfo = fetchImage(urls[0]);
			Bitmap bitmap = imageInfo.getBitmap();
			// Only an empty result gets a placeholder; the LOGO one is also passed through
			// BitmapUtils.adjustBitmap with 0, and other kinds keep the bitmap as fetched.
			if (AppUtils.isBitmapEmpty(bitmap)) {
				switch (imageKind) {
				case FACE:
					bitmap = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.weibo_default_pic);
					break;
				case COLUMN:
					bitmap = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.weibo_default_pic);
				break;
				case SLIDE:
					bitmap = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.slide_default);
				break;
				case GROUPSINGLE:
					bitmap = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.slide_default);
				break;
				case LOGO:
					bitmap = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.weibo_default_pic);
					bitmap = BitmapUtils.adjustBitmap(bitmap, 0);
					break;
				default:
					break;
				}
			}
			imageInfo.setBitmap(bitmap);
			return imageInfo;
		} catch (ImageLoadException e) {
			return null;
		} catch (Exception err) {
			return null;
		}
	}

	protected void showImage(ImageInfo imageInfo) {
		// A cancelled task drops its result here, so it never touches the view.
		if (isCancelled()) {
			imageInfo = null;
		}

		if (imageRef != null && imageInfo != null && imageInfo.getBitmap() != null) {
			final ImageView imageView = imageRef.get();
			if (imageView != null && imageView.getTag() == tag) {
				boolean setProgressState = false;
				switch (imageKind) {
				case FACE:
					// The tag is cast to ListItem for FACE and to GroupImageTag for GROUPSINGLE,
					// so views of those kinds must be tagged with that type. Storing bitmap and
					// URL on the item lets ImageDisplayer reuse them without another fetch.
					final ListItem item = (ListItem) imageView.getTag();
					item.setBitmap(imageInfo.getBitmap());
					item.setImageUrl(imageInfo.getUrl());
					break;
				case GROUPSINGLE:
					final GroupImageTag groupImage = (GroupImageTag)imageView.getTag();
					groupImage.setImageUrl(imageInfo.getUrl());
					groupImage.setBitmap(imageInfo.getBitmap());
					setProgressState = true;
					break;
				default:
					break;
				}
				final Bitmap bitmap = imageInfo.getBitmap();
				// GROUPSINGLE views carry a ProgressBar under the pic_loading_tag key, hidden once
				// the bitmap is shown FIT_CENTER; other kinds show FIT_XY with no progress bar.
				if (setProgressState)
				{
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
						if (bitmap != null) {
							   ProgressBar pb=(ProgressBar)imageView.getTag(R.string.pic_loading_tag);
								imageView.setImageBitmap(bitmap);
								pb.setVisibility(View.GONE);
								imageView.setScaleType(ScaleType.FIT_CENTER);	
							} else {
								ProgressBar pb=(ProgressBar)imageView.getTag(R.string.pic_loading_tag);
								pb.setVisibility(View.VISIBLE);
								imageView.setScaleType(ScaleType.FIT_CENTER);
							}
							
						}
					});
				}
				else {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
						if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
								imageView.setScaleType(ScaleType.FIT_XY);	
							} else {
								imageView.setScaleType(ScaleType.FIT_XY);
							}
							
						}
					});
				}
				
				
			}
		}
	}

	@Override
	protected ImageInfo doInBackground(String... params) {
		return loadImage(params);
	}

	@Override
	protected void onPostExecute(ImageInfo imageInfo) {
		showImage(imageInfo);
	}

}
