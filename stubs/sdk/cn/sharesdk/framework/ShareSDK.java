// Stand-in for ShareSDK (not served by any registry): the setXxxDevInfo calls register a platform
// under its id and the name the app config uses for it (keys and flags are not needed here, since
// no share service is reached); getPlatformList returns what was registered, one per name.
package cn.sharesdk.framework;

import java.util.LinkedHashMap;
import java.util.Map;

import android.content.Context;

/**
 * Keeps one static registry, shared by every caller and guarded by the class lock, that lists
 * platforms in first-registration order. Registering a name again replaces its id but keeps its
 * place. initSDK and stopSDK do nothing here, so no call order is needed.
 */
public class ShareSDK {

	private static final Map<String, Platform> platforms = new LinkedHashMap<String, Platform>();

	private static synchronized void register(String name, int id) {
		platforms.put(name, new Platform(name, id));
	}

	public static synchronized Platform[] getPlatformList(Context context) {
		return platforms.values().toArray(new Platform[platforms.size()]);
	}

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static void setSinaWeiboDevInfo(Context c, String key, String secret, String redirectUrl,
			int id, int order, boolean byClient, boolean enabled) {
		register("SinaWeibo", id);
	}

	public static void setTencentWeiboDevInfo(Context c, String key, String secret, String redirectUrl,
			int id, int order, boolean byClient, boolean enabled) {
		register("TencentWeibo", id);
	}

	public static void setQZoneDevInfo(Context c, String key, int id, int order, boolean byClient, boolean enabled) {
		register("QZone", id);
	}

	public static void setQQDevInfo(Context c, String key, int id, int order, boolean byClient, boolean enabled) {
		register("QQ", id);
	}

	public static void setShortMessageDevInfo(Context c, int id, int order, boolean byClient, boolean enabled) {
		register("sms", id);
	}

	public static void setWechatMomentsDevInfo(Context c, String key, int id, int order, boolean byClient, boolean enabled) {
		register("Weixitimeline", id);
	}

	public static void setWechatDevInfo(Context c, String key, int id, int order, boolean byClient, boolean enabled) {
		register("Weixisession", id);
	}

	public static void setRenrenDevInfo(Context c, String key, String secret, int id, int order,
			boolean byClient, boolean enabled) {
		register("Renren", id);
	}

	public static void setNetEaseMicroBlogDevInfo(Context c, String key, String redirectUrl, int id, int order,
			boolean byClient, boolean enabled) {
		register("NetEaseMicroBlog", id);
	}

	public static void setDoubanDevInfo(Context c, String key, String secret, String redirectUrl, int id,
			int order, boolean byClient, boolean enabled) {
		register("Douban", id);
	}

	public static void setKaixinDevInfo(Context c, String key, String redirectUrl, int id, int order,
			boolean byClient, boolean enabled) {
		register("Kaixin", id);
	}

	public static void setEmailDevInfo(Context c, int id, int order, boolean byClient, boolean enabled) {
		register("email", id);
	}
}
