/*
 * Posts, reposts, comments and follows through a Weibo SDK, keeping all state in static fields
 * shared by every caller. Each operation method records its text, extra and operation code, then
 * checks the cached token: a missing or expired token sends code 4 or 5 to the handler, which
 * shows a toast and calls authorizeAndShare to replay the stored operation. On completed
 * authorisation a background thread builds and saves the token, runs the operation chosen by flag,
 * records the result in succeeded and sends code 20 to the caller's handler. Results come back
 * both as a boolean and as message codes that the static handler turns into toasts.
 */
package com.drabetro.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.drabetro.model.AccountCredentials;
import com.drabetro.model.AppConfig;
import com.drabetro.util.AppUtils;
import com.drabetro.nstv.R;
import com.drabetro.share.weibo.sdk.AccessToken;
import com.drabetro.share.weibo.sdk.AuthError;
import com.drabetro.share.weibo.sdk.WeiboSdk;
import com.drabetro.share.weibo.sdk.AuthListener;
import com.drabetro.share.weibo.sdk.WeiboException;

public class ShareManager {
	/**
	 * Created lazily by initSdk the first time an operation or authorisation finds it null.
	 */
	private static WeiboSdk sdk = null;
	/**
	 * Shared by every operation; set by setToken or after authorisation, and checked for null and
	 * expiry before each SDK call.
	 */
	private static AccessToken token = null;
	/**
	 * Inputs of the last operation, kept so the handler can replay it after authorising.
	 */
	private static String imagePath = null;
	private static String text = null;
	/**
	 * Context for every toast; each operation overwrites it, so toasts use the most recent
	 * caller's activity.
	 */
	private static Activity activity = null;
	/**
	 * Dismissed at the start of every handled message, so callers that show a dialog must assign
	 * it here for it to close.
	 */
	public static ProgressDialog progressDialog = null;
	public static String extraText = null;
	// flag of the last operation (0 share, 1 repost, 2 comment, 10 follow), retried after authorising
	private static int operation = 0;
	
	/**
	 * Outcome of the last authorised operation; cleared on entry to authorizeAndShare and read
	 * through isSucceeded once code 20 arrives.
	 */
	private static boolean succeeded = false;
	/**
	 * 创建Handle实例
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null)
				progressDialog.dismiss();
			// Codes 0 to 17 except 6 map to toasts; 6, 20 and any unknown code show nothing beyond
			// the dismissal above.
			switch (msg.what) {
			case 0:
				Toast.makeText(activity,
						activity.getString(R.string.OAUTH_ERROR),
						Toast.LENGTH_SHORT).show();
				return;
			case 1:
				Toast.makeText(activity,
						activity.getString(R.string.OAUTH_RequestToken_ACCESS),
						Toast.LENGTH_SHORT).show();
				return;
			case 2:
				Toast.makeText(activity,
						activity.getString(R.string.OAUTH_RequestToken_ERROR),
						Toast.LENGTH_SHORT).show();
				return;
			case 3:
				Toast.makeText(
						activity,
						activity.getString(R.string.OAUTH_AccessToken_ACCESS),
						Toast.LENGTH_SHORT).show();
				return;
			case 4:
				Toast.makeText(activity,
						activity.getString(R.string.OAUTH_AccessToken_ERROR),
						Toast.LENGTH_SHORT).show();
				// Retries the last operation with its stored text and extra, and no caller handler.
				authorizeAndShare(activity, text, imagePath, operation, extraText, null);
				return;
			case 5:
				Toast.makeText(
						activity,
						activity.getString(R.string.OAUTH_AccessToken_SXPIRED),
						Toast.LENGTH_SHORT).show();
				// Same replay as code 4, for a token whose expiry time has passed.
				authorizeAndShare(activity, text, imagePath, operation, extraText, null);
				return;
			case 7:
				Toast.makeText(activity,
						activity.getString(R.string.Weibo_Message_NULL),
						Toast.LENGTH_SHORT).show();
				return;
			case 8:
				Toast.makeText(activity,
						activity.getString(R.string.Weibo_Message_LONG),
						Toast.LENGTH_SHORT).show();
				return;
			case 9:
				Toast.makeText(activity,
						activity.getString(R.string.Weibo_Share_Success),
						Toast.LENGTH_SHORT).show();
				return;
			case 10:
				Toast.makeText(activity,
						activity.getString(R.string.Weibo_Share_Error),
						Toast.LENGTH_SHORT).show();
				return;
			case 11:
				Toast.makeText(activity,
						activity.getString(R.string.Weibo_Share_Repeat),
						Toast.LENGTH_SHORT).show();
				return;
			case 12:
				Toast.makeText(activity,
						activity.getString(R.string.Weibo_repost_Success),
						Toast.LENGTH_SHORT).show();
				return;
			case 13:
				Toast.makeText(activity,
						activity.getString(R.string.Weibo_repost_Error),
						Toast.LENGTH_SHORT).show();
				return;
			case 14:
				Toast.makeText(activity,
						activity.getString(R.string.Weibo_Comment_Success),
						Toast.LENGTH_SHORT).show();
				return;
			case 15:
				Toast.makeText(activity,
						activity.getString(R.string.Weibo_Comment_Error),
						Toast.LENGTH_SHORT).show();
				return;
			case 16:
				Toast.makeText(activity,
						activity.getString(R.string.Weibo_Listen_Success),
						Toast.LENGTH_SHORT).show();
				return;
			case 17:
				Toast.makeText(activity,
						activity.getString(R.string.Weibo_Listen_Error),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
	};

	/**
	 * 检查文本信息
	 */
	public static int checkText(String text) {
		// Returns 7 for empty text, 8 above 140 characters, else 6, which callers treat as valid;
		// for example 141 characters gives 8 and exactly 140 gives 6.
		int result = 0;
		if (StringUtils.isEmpty(text))
			result = 7;
		else if (text.length() > 140)
			result = 8;
		else
			result = 6;
		return result;
	}

	/**
	 * 授权后发送文本
	 */
	public static void share(Activity activity, String text, int flag,
			String extra, Handler handler) {
		// Passes no image path; the handler argument receives only code 20 once the authorised
		// operation has run.
		authorizeAndShare(activity,text,null,flag,extra,handler);		
	}

	/**
	 * 新浪微博用户授权和分享
	 * 
	 * @param text
	 *            授权成功后要发表的微博的内容
	 * @param imagePath
	 *            可以是相册里的图片，也可以是系统目录里的图片，不用的话则传null
	 */
	public static void authorizeAndShare(final Activity activity, final String text,
			final String imagePath, final int flag, final String extra,final Handler handler) {
		// Both lines clear the same static flag, so isSucceeded reads false until the worker
		// thread finishes.
		succeeded = false;
		ShareManager.setSucceeded(succeeded);
		
		// Stored for the listener's toasts, which read the static field rather than the parameter.
		ShareManager.activity = activity;
		if (isSdkMissing())
			initSdk(activity);

		// onCancel does nothing, so a cancelled authorisation never sends code 20 and the caller's
		// handler hears nothing.
		sdk.authorize(activity, new AuthListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onComplete(final Bundle values) {

				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String accessToken = values.getString("access_token");
							String uid = values.getString("uid");
							String expires_in = values.getString("expires_in");
							// The app secret of the SinaWeibo account becomes the token's secret,
							// paired with the returned access token.
							String key = AppConfig.getAccount(AppUtils.getAppConfig(activity), "SinaWeibo").getAppSecret();
							token = new AccessToken( accessToken, key);
							token.setExpiresIn(expires_in);

							// Saved before the operation runs, so followUser can read the uid back
							// from TokenStore.
							TokenStore.getInstance(activity).saveToken(
									token.getToken(), token.getSecret(), token.getExpiresTime(), uid);
							
							// 0 shares, 1 reposts, 2 comments and 10 follows. Any other flag does
							// nothing, and succeeded stays false.
							switch (flag) {
							case 0:
								succeeded = shareWithImage(activity, text, null);
								break;
							case 1:
								succeeded = repostText(activity, text, extra);
								break;
							case 2:
								succeeded = postComment(activity, text, extra);
								break;
							case 10:
								succeeded = follow(activity, extra);
								break;
							}
							
							ShareManager.setSucceeded(succeeded);
							
							// Code 20 is sent whether or not the operation succeeded; the caller
							// reads isSucceeded to tell the two apart.
							AppUtils.sendMessage(handler, 20);
							

						} catch (Exception e) {
							e.printStackTrace();
							// succeeded is still false: the caller hears of the failure.
							AppUtils.sendMessage(handler, 20);
						}
					}
				}).start();
			}

			@Override
			public void onError(AuthError e) {
				// Errors are only shown as toasts; no message reaches the caller's handler.
				Toast.makeText(ShareManager.activity, "授权失败 : " + e.getMessage(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onWeiboException(WeiboException e) {
				Toast.makeText(ShareManager.activity, "授权异常 : " + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 初始化SDK
	 * 
	 * @param context
	 */
	public static void initSdk(Context context) {
		// Reads key, secret and redirect URL from the SinaWeibo account in the app config and
		// applies them to the SDK instance each time it is called.
		sdk = WeiboSdk.getInstance();
		AccountCredentials account = AppConfig.getAccount(AppUtils.getAppConfig(context), "SinaWeibo");
		String key = account.getAppKey();
		String secret = account.getAppSecret();
		String redirectUrl =account.getRedirectUrl();
		sdk.setAppKeys(key, secret);
		sdk.setRedirectUrl(redirectUrl);
	}

	/**
	 * The value goes to setExpiresTime and is compared with System.currentTimeMillis() before each
	 * operation, so it must be an absolute time in milliseconds.
	 */
	public static void setToken(String accessToken, String tokenSecret, long expiresIn) {
		// 微博操作的参数设置
		ShareManager.token = new AccessToken(accessToken, tokenSecret);
		ShareManager.token.setExpiresTime(expiresIn);
	}

	public static void setSucceeded(boolean succeeded) {
		ShareManager.succeeded = succeeded;
	}
	
	public static boolean isSucceeded() {
		return succeeded;
	}
	/**
	 * 关注用户
	 */
	public static boolean followUser(Activity activity, String userId) {
		boolean flag = false;

		ShareManager.activity = activity;
		// Only the user id and operation are stored; text and imagePath keep earlier values, which
		// a follow replay does not use.
		extraText = userId;
		operation = 10;

		if(isSdkMissing())initSdk(activity);	
		Message message = new Message();
		// Starts at 17, the follow-failure toast; success sets 16, and a repeat sets 11.
		message.what = 17;
		if (token == null) {
			message.what = 4;
			handler.sendMessage(message);
		} else if (token.getExpiresTime() < System.currentTimeMillis()) {// token过期
			message.what = 5;
			handler.sendMessage(message);
		} else {
			String uid;
			try {
				// If no token was ever saved, getToken returns null and the resulting exception is
				// caught below, leaving code 17.
				uid = TokenStore.getInstance(activity).getToken().getUid();				
				sdk.follow(activity,token.getToken(), token.getSecret(), uid,userId);// 关注
				message.what = 16;
				flag = true;
			} catch (WeiboException e) {				
				// Status 20019, or a message containing repeat, maps to code 11; other SDK
				// failures keep the default failure code.
				if (e.getStatusCode() == 20019 || e.getMessage().contains("repeat"))
					message.what = 11;
				e.printStackTrace();			
				flag = false;
			} catch (Exception e) {			
				e.printStackTrace();
				flag = false;
			}
			handler.sendMessage(message);
		}
		return flag;	
	}

	/**
	 * 分享文本以及一副图片
	 */
	public static boolean shareWithImage(Activity activity, String text,
			String imagePath) {
		boolean flag = false;

		ShareManager.activity = activity;
		ShareManager.text = text;
		ShareManager.imagePath = imagePath;
		operation = 0;

		if (isSdkMissing())
			initSdk(activity);
		Message message = new Message();
		// Default 10 is the share-failure toast; success sets 9, and checkText can replace it with
		// 7 or 8 before any network call.
		message.what = 10;

		if (token == null) {
			message.what = 4;
			handler.sendMessage(message);
		} else if (token.getExpiresTime() < System.currentTimeMillis()) {// token过期
			message.what = 5;
			handler.sendMessage(message);
		} else {
			// 判断大小
			int result = checkText(text);

			if (result != 6) {
				message.what = result;
				handler.sendMessage(message);
			} else {
				try {

					sdk.update(activity, token.getToken(), token.getSecret(), ShareManager.text);
					message.what = 9;
					flag = true;

				} catch (WeiboException e) {
					if (e.getStatusCode() == 20019 || e.getMessage().contains("repeat"))
						message.what = 11;
					e.printStackTrace();
					flag = false;
				} catch (Exception e) {
					e.printStackTrace();
					flag = false;
				}
				handler.sendMessage(message);
			}
		}
		// True only when the SDK call returned without throwing; token problems and rejected text
		// give false.
		return flag;
	}

	/**
	 * 转发微博
	 */
	public static boolean repost(Activity activity, String text, String id,
			String imagePath) {
		boolean flag = false;
		ShareManager.activity = activity;
		ShareManager.text = text;
		ShareManager.imagePath = imagePath;
		// The target id goes into extraText so a replay after authorisation reposts the same item.
		extraText = id;
		operation = 1;

		if (isSdkMissing())
			initSdk(activity);
		Message message = new Message();
		// Codes mirror shareWithImage: 13 failure and 12 success, with the same 4, 5, 7, 8 and 11
		// outcomes.
		message.what = 13;
		if (token == null) {
			message.what = 4;
			handler.sendMessage(message);
		} else if (token.getExpiresTime() < System.currentTimeMillis()) {// token过期
			message.what = 5;
			handler.sendMessage(message);
		} else {
			// 判断大小
			int result = checkText(text);
			if (result != 6) {
				message.what = result;
				handler.sendMessage(message);
			} else {
				try {
					sdk.repost(activity, token.getToken(), token.getSecret(), ShareManager.text,
							id);
					message.what = 12;
					flag = true;
				} catch (WeiboException e) {
					if (e.getStatusCode() == 20019 || e.getMessage().contains("repeat"))
						message.what = 11;
					e.printStackTrace();
					flag = false;
				} catch (Exception e) {
					e.printStackTrace();
					flag = false;
				}
				handler.sendMessage(message);
			}
		}
		return flag;
	}

	/**
	 * Every operation checks this before using the SDK, so initSdk runs on first use.
	 */
	public static boolean isSdkMissing() {
		return sdk == null;
	}

	/**
	 * Same as shareWithImage with no image path.
	 */
	public static boolean shareText(Activity activity, String text) {
		return shareWithImage(activity, text, null);
	}

	public static boolean comment(Activity activity, String text, String id) {
		boolean flag = false;
		ShareManager.activity = activity;
		ShareManager.text = text;
		// imagePath is not reset here, so a replay carries the previous path, which the comment
		// flag does not use.
		extraText = id;
		operation = 2;

		if (isSdkMissing())
			initSdk(activity);

		Message message = new Message();
		// Code 15 is the comment-failure toast; success sets 14.
		message.what = 15;

		if (token == null) {
			message.what = 4;
			handler.sendMessage(message);
		} else if (token.getExpiresTime() < System.currentTimeMillis()) {// token过期
			message.what = 5;
			handler.sendMessage(message);
		} else {
			// 判断大小
			int result = checkText(text);
			if (result != 6) {
				message.what = result;
				handler.sendMessage(message);
			} else {
				try {

					sdk.comment(activity, token.getToken(), token.getSecret(), ShareManager.text, id);
					message.what = 14;
					flag = true;

				} catch (WeiboException e) {
					if (e.getStatusCode() == 20019 || e.getMessage().contains("repeat"))
						message.what = 11;
					e.printStackTrace();
					flag = false;
				} catch (Exception e) {

					e.printStackTrace();
					flag = false;
				}
				handler.sendMessage(message);
			}
		}
		return flag;
	}

	/**
	 * Used by the flag-10 branch of authorizeAndShare; behaves exactly like followUser.
	 */
	public static boolean follow(Activity activity, String userId) {
		return followUser(activity, userId);
	}

	/**
	 * Used by the flag-1 branch of authorizeAndShare; reposts with no image path.
	 */
	public static boolean repostText(Activity activity, String text, String extra) {
		return repost(activity, text, extra, null);
	}

	/**
	 * Used by the flag-2 branch of authorizeAndShare.
	 */
	public static boolean postComment(Activity activity, String content, String extra) {
		return comment(activity, content, extra);
	}
}
