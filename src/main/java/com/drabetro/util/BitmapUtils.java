package com.drabetro.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;

import com.drabetro.http.GetRequest;
import com.drabetro.model.ImageInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Decoding, downloading and storing of pictures.
 */
public class BitmapUtils {

	/** Decodes a local image file; null when it cannot be decoded. */
	public static Bitmap decodeFile(File file) {
		try {
			return BitmapFactory.decodeFile(file.getPath());
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** Decodes a picked or taken photo, down-sampled to about the screen width. */
	public static Bitmap decodeBitmap(Activity activity, String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		opts.inSampleSize = 1;
		while (width > 0 && opts.outWidth / (opts.inSampleSize * 2) >= width) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** Thumbnail of a video file. */
	public static Bitmap loadVideoBitmap(Activity activity, String videoPath) {
		return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	/** Rotates the bitmap by the given degrees. */
	public static Bitmap adjustBitmap(Bitmap bitmap, int degrees) {
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Downloads an image into the picture folder; the result carries its url and local path. */
	public static ImageInfo downloadImage(String url) throws IOException {
		File file = new File(getImageFilePath(Integer.toHexString(url.hashCode())));
		HttpURLConnection conn = GetRequest.open(url, null, null);
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		ImageInfo info = new ImageInfo();
		info.setUrl(url);
		info.setPath(file.getPath());
		return info;
	}

	/** Size of a file in megabytes, as text; "0" when there is no such file. */
	public static String getFileSize(String path) {
		if (path == null) {
			return "0";
		}
		return String.valueOf(new File(path).length() / (1024f * 1024f));
	}

	/** True when the file decodes as an image. */
	public static boolean isImageFile(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		return opts.outWidth > 0 && opts.outHeight > 0;
	}

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Path for a new picture file in the app's picture folder on external storage. */
	public static String getImageFilePath(String fileName) throws FileNotFoundException {
		File dir = new File(Environment.getExternalStorageDirectory(), "nstv/images");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new FileNotFoundException(dir.getPath());
		}
		return new File(dir, fileName).getPath();
	}
}
