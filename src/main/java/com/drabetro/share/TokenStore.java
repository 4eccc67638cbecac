/*
 * Persists an authorisation token's access token, secret, expiry and uid as Java properties in a
 * file named config inside the app's private config directory, and caches them in a TokenData.
 * Every setter loads the whole file, changes one key and writes it all back, so saveToken performs
 * four read-write cycles. getToken prefers the cached object and rebuilds it from the file only
 * when both the access token and the secret are present.
 */
package com.drabetro.share;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class TokenStore {
	private static TokenStore instance;
	private Context context;
	private TokenData token = null;

	/**
	 * The first caller's context is kept for the life of the singleton; later contexts are
	 * ignored.
	 */
	public static TokenStore getInstance(Context context) {
		if (instance == null) {
			instance = new TokenStore();
			instance.context = context;
		}
		return instance;
	}

	private void saveProperties(Properties props) {
		FileOutputStream fos = null;
		try {
			final File dirConf = context.getDir("config",
					Context.MODE_PRIVATE);
			final File conf = new File(dirConf, "config");
			fos = new FileOutputStream(conf);
			props.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// If opening the stream failed, fos is null and the error from closing it is
				// swallowed.
				fos.close();
			} catch (final Exception e) {
			}
		}
	}

	public String getAccessToken() {
		return getProperty("accessToken");
	}

	public void setExpiresIn(long expiresIn) {
		setProperty("expiresIn", String.valueOf(expiresIn));
	}

	public void setAccessToken(String accessToken) {
		setProperty("accessToken", accessToken);
	}

	public void setProperty(String key, String value) {
		Properties properties = loadProperties();
		properties.setProperty(key, value);
		saveProperties(properties);
	}

	/**
	 * Updates the cached TokenData as well as the file, so a later getToken returns these values
	 * without rereading.
	 */
	public void saveToken(String accessToken, String tokenSecret, long expiresIn, String uid) {
		if (token == null)
			token = new TokenData();
		// 微博操作的参数设置
		token.setUid(uid);
		token.setToken(accessToken);
		token.setSecret(tokenSecret);
		token.setExpiresIn(expiresIn);
		setUid(uid);
		setAccessToken(accessToken);
		setAccessSecret(tokenSecret);
		setExpiresIn(expiresIn);

	}

	public String getAccessSecret() {
		return getProperty("accessSecret");
	}

	public void setAccessSecret(String accessSecret) {
		setProperty("accessSecret", accessSecret);
	}

	public String getUid() {
		return getProperty("uid");
	}

	public void setUid(String uid) {
		setProperty("uid", uid);
	}

	public long getExpiresIn() {
		return StringUtils.toLong(getProperty("expiresIn"));
	}

	public String getProperty(String key) {
		Properties properties = loadProperties();
		// loadProperties never returns null, so a missing file or key yields null here.
		return properties != null ? properties.getProperty(key) : null;
	}

	public TokenData getToken() {

		// Once cached, the object is never rebuilt from the file; only saveToken changes it.
		if (token == null) {
			// 从配置文件读取
			if (!(StringUtils.isEmpty(getAccessToken()))
					&& !(StringUtils.isEmpty(getAccessSecret()))) {
				token = new TokenData();
				token.setToken(getAccessToken());
				token.setSecret(getAccessSecret());
				token.setExpiresIn(getExpiresIn());
				token.setUid(getUid());
			}
		}
		return token;
	}

	public Properties loadProperties() {
		FileInputStream fis = null;
		// A missing or unreadable file leaves props empty instead of failing.
		Properties props = new Properties();
		try {
			final File dirConf = context.getDir("config",
					Context.MODE_PRIVATE);
			fis = new FileInputStream(dirConf.getPath() + File.separator
					+ "config");
			props.load(fis);
		} catch (final Exception e) {
		} finally {
			try {
				fis.close();
			} catch (final Exception e) {
			}
		}
		return props;
	}

}
