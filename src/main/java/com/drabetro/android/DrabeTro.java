/*
 * Serves as the process-wide Application and as a static holder for shared UI and data references.
 * Screens store the tab group, home screen, sliding menu, channel list, share platforms, site name
 * and screen width through static setters and read them through matching getters. Each getter
 * therefore returns null or 0 until its setter has run. onCreate runs the Initializer and then
 * sets up the global ImageLoader.
 */
package com.drabetro.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.widget.RadioGroup;

import cn.sharesdk.framework.Platform;

import com.drabetro.android.newhome.DrabeTroHome;
import com.drabetro.api.DrabeTroApi;
import com.drabetro.init.Initializer;
import com.drabetro.model.Channel;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.WeakHashMap;

@SuppressWarnings("deprecation")
public class DrabeTro extends Application {
	
	public static RadioGroup tabGroup;
	public static int displayMode;
	public static String siteName;
	public static Platform[] sharePlatforms;
	private static DrabeTroApi dataManager;
	private static Context appContext;
    public static ArrayList<Activity> activityStack = new ArrayList<Activity>();
	private static DrabeTro instance = new DrabeTro();
	public static int screenWidth;
	public static ArrayList<Channel> channelList;
	private static DrabeTroHome home;
	private static SlidingMenu slidingMenu;
	/**
	 * bitmapCache is static, so each constructor call swaps in a new empty map for all callers.
	 * The static instance field already makes one such call when the class loads, so the map is
	 * non-null before getBitmapCache can run.
	 */
	public DrabeTro() {
		bitmapCache=new WeakHashMap<String, Bitmap>();
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void setDisplayMode(int option) {
		displayMode = option;
	}

	public static void setAppContext(Context ctx) {
		DrabeTro.appContext = ctx;
	}

	public static void setTabGroup(RadioGroup radioGroup) {
		tabGroup = radioGroup;
	}

	public static void setHome(DrabeTroHome mHome){
		home = mHome;
	}
	
	public static void setSlidingMenu(SlidingMenu menu){
		slidingMenu = menu;
	}
	public static void setSiteName(String name) {
		siteName = name;
	}
	public static void setChannelList(ArrayList<Channel> list) {
		channelList = list;
	}

	public static void setSharePlatforms(Platform[] platforms) {
		sharePlatforms = platforms;
	}

	public static void setScreenWidth(int width) {
		screenWidth = width;
	}

	/**
	 * 对ImageLoader进行一些配置
	 */
	public static void initImageLoader(Context context) {
		// Runs loader threads at NORM_PRIORITY - 2 (priority 3) and keeps one decoded size per
		// image URI in memory. Disc-cache files are named by the MD5 of the URI, and the most
		// recently queued task is served first (LIFO).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging()
				.build();
		// ImageLoader is a singleton that must be initialized before it displays anything, which
		// is why onCreate calls this.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Falls back lazily to DrabeTroApi.getInstance() on first use. A later initDataManager call
	 * replaces whatever is cached here.
	 */
	public static DrabeTroApi getDataManager() {
		if (dataManager == null) {
			dataManager = DrabeTroApi.getInstance();
		}
		return dataManager;
	}

	public static WeakHashMap<String, Bitmap> getBitmapCache() {
		return bitmapCache;
	}

	public static String getSiteName() {
		return siteName;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static DrabeTroHome getHome() {
		return home;
	}

	public static SlidingMenu getSlidingMenu(){
		return slidingMenu; 
	}

	public static Platform[] getSharePlatforms() {
		return sharePlatforms;
	}

	public static RadioGroup getTabGroup() {
		return tabGroup;
	}

	public static ArrayList<Channel> getChannelList() {
		return channelList;
	}

	/**
	 * 判断网络是否可用
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager conManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the result is false.
		if (null != conManager.getActiveNetworkInfo()) {
			return conManager.getActiveNetworkInfo().isAvailable();
		} else {
			return false;
		}
	}

	public void initDataManager() {
		dataManager = DrabeTroApi.init(getApplicationContext(), false, null);
	}
	 
	
	/**
	 * 初始化
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Initializer.getInstance().init(getApplicationContext());
		super.onCreate();
		initImageLoader(getApplicationContext());
	}

	/**
	 * 创建一个bitmap的缓存区
	 */
	private static WeakHashMap<String, Bitmap> bitmapCache;

}
