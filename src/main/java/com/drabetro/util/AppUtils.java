package com.drabetro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroShare;
import com.drabetro.database.DbOperations;
import com.drabetro.model.AccountCredentials;
import com.drabetro.model.AppConfig;
import com.drabetro.model.CacheData;
import com.drabetro.model.ImageInfo;
import com.drabetro.model.NewsItem;
import com.drabetro.model.PageInfo;
import com.drabetro.model.UserInfo;
import com.drabetro.nstv.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * Static helpers of the app: stored settings and caches (SharedPreferences "drabetro"), paging
 * state, network, strings, messages and dialogs, sharing, images and logging.
 */
public final class AppUtils {

	private static final String TAG = "drabetro";
	private static final String PREFS = "drabetro";
	private static final String KEY_CONFIG = "app_config";
	private static final String KEY_APP_LIST = "app_list";
	private static final String KEY_USER = "user_info";
	private static final String KEY_FIRST_LAUNCH = "first_launch";
	private static final String KEY_SPLASH_PATH = "splash_path";
	private static final String KEY_SPLASH_URL = "splash_url";
	private static final String KEY_FONT_LEVEL = "font_level";
	private static final String KEY_WEATHER = "weather_info";
	private static final String KEY_WEATHER_TIME = "weather_time";
	private static final String KEY_WEATHER_CITIES = "weather_cities";
	/** Paging-state id of the states stored under a key (the note) rather than a list id. */
	private static final int KEYED_PAGE_ID = -8;

	private AppUtils() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	// ---- stored configuration, user and caches

	/** A stored JSON object; an empty one when absent or damaged. */
	private static JSONObject storedJson(Context context, String key) {
		try {
			return new JSONObject(prefs(context).getString(key, "{}"));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/** The config saved by saveConfig; an empty one (version "") when none was saved. */
	public static AppConfig getAppConfig(Context context) {
		try {
			return new AppConfig(storedJson(context, KEY_CONFIG));
		} catch (Exception e) {
			// AppConfig only keeps the object it is given
			throw new IllegalStateException(e);
		}
	}

	public static void saveConfig(Activity activity, AppConfig config) {
		putString(activity, KEY_CONFIG, config.toJson().toString());
	}

	public static boolean isAppConfigEmpty(AppConfig config) {
		return config == null || config.toJson().length() == 0;
	}

	/** Registers the share accounts and fetches the splash image when the config names a new one. */
	public static void applyConfig(AppConfig config, Activity activity) {
		if (!isAppConfigEmpty(config)
				&& !config.getSplashImage().equals(prefs(activity).getString(KEY_SPLASH_URL, ""))) {
			downloadSplashImage(config, activity);
		}
		AppHelper.initShareSdk(activity);
	}

	/** The splash image downloaded last; its path is "" when there is none. */
	public static ImageInfo getSplashInfo(Activity activity) {
		ImageInfo info = new ImageInfo();
		info.setPath(prefs(activity).getString(KEY_SPLASH_PATH, ""));
		return info;
	}

	/** Downloads the config's splash image in the background and records its path. */
	public static void downloadSplashImage(AppConfig config, final Activity activity) {
		final String url = config.getSplashImage();
		if (isEmpty(url)) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					ImageInfo info = BitmapUtils.downloadImage(url);
					prefs(activity).edit().putString(KEY_SPLASH_PATH, info.getPath())
							.putString(KEY_SPLASH_URL, url).commit();
				} catch (Exception e) {
					log("splash image: " + e);
				}
			}
		}.start();
	}

	/** True until the intro pages were dismissed. */
	public static boolean isFirstLaunch(Activity activity) {
		return prefs(activity).getBoolean(KEY_FIRST_LAUNCH, true);
	}

	public static void setFirstLaunch(Activity activity, boolean first) {
		prefs(activity).edit().putBoolean(KEY_FIRST_LAUNCH, first).commit();
	}

	/** Article text size setting: 0 small, 1 normal (default), 2 big. */
	public static class FontSettings {
		private final int level;

		FontSettings(int level) {
			this.level = level;
		}

		public int getLevel() {
			return level;
		}
	}

	public static FontSettings getFontSettings(Activity activity) {
		return new FontSettings(prefs(activity).getInt(KEY_FONT_LEVEL, 1));
	}

	/** The logged-in user; an empty one (user id 0) when logged out. */
	public static UserInfo getUserInfo(Activity activity) {
		try {
			return new UserInfo(storedJson(activity, KEY_USER));
		} catch (Exception e) {
			return new UserInfo();
		}
	}

	public static void saveUserInfo(Activity activity, UserInfo user) {
		try {
			putString(activity, KEY_USER, user.toJson().toString());
		} catch (Exception e) {
			log("user info: " + e);
		}
	}

	/** The configured share platform's credentials: [0] app key, [1] app secret. */
	public static String[] getShareKeys(Activity activity) {
		AppConfig config = getAppConfig(activity);
		AccountCredentials account = AppConfig.getAccount(config,
				"tencent_weibo".equals(config.getSharePlatform()) ? "TencentWeibo" : "SinaWeibo");
		return new String[] { account.getAppKey(), account.getAppSecret() };
	}

	/** Whether the config holds an app key for the weibo module ("qqWeibo" or "sinaWeibo"). */
	public static boolean isModuleEnabled(Activity activity, String moduleName) {
		String platform = "qqWeibo".equals(moduleName) ? "TencentWeibo" : "SinaWeibo";
		return !isBlank(AppConfig.getAccount(getAppConfig(activity), platform).getAppKey());
	}

	/** Caches the raw app-list response (index/app), read back by getCachedApps. */
	public static void saveAppConfig(Activity activity, String json) {
		putString(activity, KEY_APP_LIST, json);
	}

	public static String getCachedApps(Activity activity) {
		return prefs(activity).getString(KEY_APP_LIST, "");
	}

	public static void saveWeatherInfo(Activity activity, String json) {
		putString(activity, KEY_WEATHER, json);
	}

	public static void saveWeatherTime(Activity activity, long millis) {
		prefs(activity).edit().putLong(KEY_WEATHER_TIME, millis).commit();
	}

	public static void saveWeatherCities(Activity activity, String json) {
		putString(activity, KEY_WEATHER_CITIES, json);
	}

	public static String getCachedWeather(Activity activity) {
		return prefs(activity).getString(KEY_WEATHER, "");
	}

	/** The city of the cached weather: key = its "weatherid", value = its "cityname". */
	public static CacheData.Entry getCacheEntry(Activity activity) {
		JSONObject data = storedJson(activity, KEY_WEATHER).optJSONObject("data");
		if (data == null) {
			data = new JSONObject();
		}
		return new CacheData.Entry(data.optString("weatherid"), data.optString("cityname"));
	}

	/** Caches a list's first-page response under the key. */
	public static void saveResponse(Activity activity, String json, String key) {
		putString(activity, key, json);
	}

	/** The first-page response saveResponse cached under the key; "" when there is none. */
	public static String getSavedResponse(Activity activity, String key) {
		return prefs(activity).getString(key, "");
	}

	// ---- paging state (stored by DbOperations / GroupSingleDao)

	public static PageInfo getPageInfo(Activity activity, int id) {
		PageInfo page = null;
		try {
			page = DbOperations.getGroupSingle(activity, id);
		} catch (Exception e) {
			log("page info: " + e);
		}
		return page != null ? page : new PageInfo();
	}

	public static PageInfo getPageInfo(Activity activity, int id, String note) {
		PageInfo page = null;
		try {
			page = DbOperations.getGroupSingleByNote(activity, id, note);
		} catch (Exception e) {
			log("page info: " + e);
		}
		return page != null ? page : new PageInfo();
	}

	public static PageInfo getPageInfo(Activity activity, String key) {
		return getPageInfo(activity, KEYED_PAGE_ID, key);
	}

	public static void savePageInfo(Activity activity, PageInfo page, String key) {
		DbOperations.saveGroupSingleByNote(activity, KEYED_PAGE_ID, page, key);
	}

	// ---- app and device

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** True when version other (e.g. "2.1.0") is higher than current. */
	public static boolean isNewerVersion(String current, String other) {
		String[] a = (current == null ? "" : current).split("\\.");
		String[] b = (other == null ? "" : other).split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = versionPart(a, i);
			int y = versionPart(b, i);
			if (x != y) {
				return y > x;
			}
		}
		return false;
	}

	private static int versionPart(String[] parts, int i) {
		if (i >= parts.length) {
			return 0;
		}
		String digits = parts[i].replaceAll("\\D.*$", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}

	public static boolean isCameraAvailable(Activity activity) {
		return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	/** The same check as DrabeTro#isNetworkAvailable. */
	public static boolean isNetworkAvailable(Context context) {
		return ((DrabeTro) context.getApplicationContext()).isNetworkAvailable();
	}

	// ---- strings and validation

	/** True for null, "" and empty collections. */
	public static boolean isEmpty(Object value) {
		if (value instanceof CharSequence) {
			return ((CharSequence) value).length() == 0;
		}
		if (value instanceof Collection) {
			return ((Collection<?>) value).isEmpty();
		}
		return value == null;
	}

	/** True for null, "" and whitespace only. */
	public static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isEmailValid(String email) {
		return email != null && email.trim().matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isPhoneValid(String phone) {
		return phone != null && phone.trim().matches("\\+?\\d[\\d -]{5,18}\\d");
	}

	/** True for an internal content link "scheme://contentid,modelid". */
	public static boolean isUrl(String url) {
		return url != null && url.matches("[a-zA-Z][\\w+.-]*://\\d+,\\d+");
	}

	public static boolean isVideoFile(String path) {
		return path != null
				&& path.toLowerCase().matches(".*\\.(mp4|3gp|3g2|m4v|mov|avi|mkv|wmv|flv|rm|rmvb|mpg|mpeg|webm|ts)");
	}

	/** "45", "45.5" or "45%" as a whole percentage. */
	public static int parsePercent(String percent) {
		return Math.round(Float.parseFloat(percent.replace("%", "").trim()));
	}

	/** The text of a stored file (UTF-8); "" when it cannot be read. */
	public static String readFile(String path) {
		try {
			return readText(new FileInputStream(path), "UTF-8");
		} catch (Exception e) {
			log("read " + path + ": " + e);
			return "";
		}
	}

	/** Reads a stream to its end as text and closes it. */
	public static String readText(InputStream in, String charset) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString(charset);
		} finally {
			in.close();
		}
	}

	// ---- messages, toasts, dialogs, share

	/** Posts message what to the handler (ignored when the handler is null). */
	public static void sendMessage(Handler handler, int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(String text) {
		showToast(DrabeTro.getAppContext(), text);
	}

	/** A dialog with title, message and an OK button. */
	public static void showAlert(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.sure, null).show();
	}

	/**
	 * Shares the title, the text (title, description and link joined by "###") and the image on the
	 * given platform or, for null, on the one the user picks from those the config registered
	 * (AppHelper.initShareSdk, in their order): a weibo in the app's own editor, SMS and e-mail in
	 * their apps; the other platforms' services can't be reached here.
	 */
	public static void showShare(final Activity activity, boolean silent, String platform, final String text,
			String url, final String imageUrl, final String title) {
		if (platform != null) {
			shareOn(activity, platform, text, imageUrl, title);
			return;
		}
		Platform[] platforms = DrabeTro.getSharePlatforms();
		final String[] names = new String[platforms == null ? 0 : platforms.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = platforms[i].getName();
		}
		new AlertDialog.Builder(activity).setTitle(title)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						shareOn(activity, names[which], text, imageUrl, title);
					}
				}).show();
	}

	private static void shareOn(Activity activity, String platform, String text, String imageUrl, String title) {
		Intent intent;
		if ("SinaWeibo".equals(platform) || "sina".equals(platform) || "TencentWeibo".equals(platform)
				|| "qq".equals(platform)) {
			intent = new Intent(activity, DrabeTroShare.class);
			intent.putExtra("transmitOrComent", 0);
			intent.putExtra("shareType", "TencentWeibo".equals(platform) || "qq".equals(platform) ? "qq" : "sina");
			intent.putExtra("defaultContent", text);
		} else if ("sms".equals(platform)) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", text);
		} else if ("email".equals(platform)) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			if (!isBlank(imageUrl)) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
			}
		} else {
			showToast(activity, platform + ": the service can't be reached");
			return;
		}
		activity.startActivity(intent);
	}

	/** Shows the row's comment count, or hides count and mark when it is 0. */
	public static void showCommentCount(Activity activity, NewsItem item, TextView count,
			TextView mark) {
		int comments = item.getCommentCount();
		int visibility = comments == 0 ? View.GONE : View.VISIBLE;
		count.setVisibility(visibility);
		mark.setVisibility(visibility);
		count.setText(String.valueOf(comments));
	}

	/** Colours a fragment's root view with the configured background colour. */
	public static void applyViewStyle(Activity activity, View root) {
		root.setBackgroundColor(UiStyles.parseColor(getAppConfig(activity).getTitleBarBackgroundColor()));
	}

	// ---- images (Universal Image Loader, set up in DrabeTro.initImageLoader)

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	public static void displayImage(ImageLoader loader, String url, ImageView view,
			DisplayImageOptions options) {
		loader.displayImage(url, view, options);
	}

	/** Shows the drawable while loading, for an empty url and on failure; caches in memory and on disc. */
	public static DisplayImageOptions getDisplayOptions(int placeholderRes) {
		return optionsBuilder(placeholderRes).build();
	}

	public static DisplayImageOptions getRoundedDisplayOptions(int placeholderRes, int radius) {
		return optionsBuilder(placeholderRes).displayer(new RoundedBitmapDisplayer(radius)).build();
	}

	private static DisplayImageOptions.Builder optionsBuilder(int placeholderRes) {
		return new DisplayImageOptions.Builder().showStubImage(placeholderRes)
				.showImageForEmptyUri(placeholderRes).showImageOnFail(placeholderRes)
				.cacheInMemory().cacheOnDisc();
	}

	/** True for null, recycled or 0-sized bitmaps. */
	public static boolean isBitmapEmpty(Bitmap bitmap) {
		return bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0
				|| bitmap.getHeight() == 0;
	}

	/** The file path of a picked content or file uri (MediaStore "_data"). */
	public static String getRealPathFromUri(Uri uri, Activity activity) {
		if (!"file".equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = activity.getContentResolver().query(uri,
						new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
					return cursor.getString(0);
				}
			} catch (Exception e) {
				log("uri path: " + e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return uri.getPath();
	}

	// ---- logging

	public static void log(String message) {
		log(TAG, message);
	}

	public static void log(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}
}
