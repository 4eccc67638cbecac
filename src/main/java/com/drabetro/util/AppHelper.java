/*
 * Static helpers for app-wide setup and navigation: a fixed channel list, ShareSDK registration
 * from the account list in AppConfig, slide animations between pages, and routing an intent to the
 * detail screen for a content model id. initShareSdk registers every recognised account before it
 * reads ShareSDK's platform list, so the sorted array it hands to DrabeTro is built after those
 * settings are applied.
 */
package com.drabetro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroActionDetail;
import com.drabetro.android.DrabeTroArticaleDetail;
import com.drabetro.android.DrabeTroGroupPicsDetail;
import com.drabetro.android.DrabeTroLinktoDetail;
import com.drabetro.android.DrabeTroSpTopicDetail;
import com.drabetro.android.DrabeTroSurveyDetail;
import com.drabetro.android.DrabeTroVideosDetail;
import com.drabetro.android.DrabeTroVoteDetail;
import com.drabetro.model.AccountCredentials;
import com.drabetro.model.AppConfig;
import com.drabetro.model.Channel;
import com.drabetro.model.PlatformComparator;
import com.drabetro.nstv.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppHelper {
    /**
     * Clears the caller's list and refills it in place with four fixed channels, returning the
     * same list object, so anything it held before is lost.
     */
    public static ArrayList<Channel> fillChannels(ArrayList<Channel> channels) {
    	channels.clear();
        channels.add(new Channel("资讯", "app:news"));
        channels.add(new Channel("图片", "app:picture"));
        channels.add(new Channel("视频", "app:video"));
        channels.add(new Channel("专题", "app:special"));
        return channels;
    }
    public static void initShareSdk(Activity context)
    {
    	AppConfig appConfig = AppUtils.getAppConfig(context);
    	final ArrayList<AccountCredentials> accounts = appConfig.getAccounts();
		// Names are compared case-sensitively against fixed strings, and an account whose name
		// matches no branch is passed over without registering anything.
		int size = accounts.size();
		for (int i=0;i<size;i++) {
			AccountCredentials account = accounts.get(i);
			String platformName = account.getPlatformName();
			// Each platform gets only what its setter takes: QZone, QQ and the two Wechat setters
			// take the app key alone, sms and email take no credentials, and the rest add the
			// secret and/or redirect URL.
			if ("SinaWeibo".equals(platformName)) {
				ShareSDK.setSinaWeiboDevInfo(context, account.getAppKey(), account.getAppSecret(), 
						account.getRedirectUrl(), 3, 3, true, true);
			}else if ("TencentWeibo".equals(platformName)) {
				ShareSDK.setTencentWeiboDevInfo(context, account.getAppKey(), account.getAppSecret(), 
						account.getRedirectUrl(), 4, 4, true, true);
			}else if ("QZone".equals(platformName)) {
				ShareSDK.setQZoneDevInfo(context, account.getAppKey(), 5, 5, true, true);
			}else if ("QQ".equals(platformName)) {
				ShareSDK.setQQDevInfo(context, account.getAppKey(), 6, 6, true, true);
			}else if ("sms".equals(platformName)) {
				ShareSDK.setShortMessageDevInfo(context, 7, 7, true, true);
			}else if ("Weixitimeline".equals(platformName)) {
				ShareSDK.setWechatMomentsDevInfo(context, account.getAppKey(), 1, 1, true, true);
			}else if ("Weixisession".equals(platformName)) {
				ShareSDK.setWechatDevInfo(context, account.getAppKey(), 2, 2, true, true);
			}else if ("Renren".equals(platformName)) {
				ShareSDK.setRenrenDevInfo(context, account.getAppKey(), account.getAppSecret(), 8, 8, true, true);
			}else if ("NetEaseMicroBlog".equals(platformName)) {
				ShareSDK.setNetEaseMicroBlogDevInfo(context, account.getAppKey(), account.getRedirectUrl(), 9, 9, true, true);
			}else if ("Douban".equals(platformName)) {
				ShareSDK.setDoubanDevInfo(context, account.getAppKey(), account.getAppSecret(), account.getRedirectUrl(), 10, 10, true, true);
			}else if ("Kaixin".equals(platformName)) {
				ShareSDK.setKaixinDevInfo(context, account.getAppKey(), account.getRedirectUrl(), 11, 11, true, true);
			}else if ("email".equals(platformName)) {
				ShareSDK.setEmailDevInfo(context, 12, 12, true, true);
			}
		}
		//支持分享的平台排序
		Platform[] platforms = ShareSDK.getPlatformList(context);
		List<Platform> platformOrderedList = new ArrayList<Platform>();
        for (Platform platform : platforms) {
        	// Platforms whose id is 0 are kept out of the share list; the rest are ordered by
        	// PlatformComparator and stored on DrabeTro as an array.
        	if (platform.getId() != 0)
        	{
        		platformOrderedList.add(platform);
        	}
        }
        Collections.sort(platformOrderedList, new PlatformComparator());
        DrabeTro.setSharePlatforms(platformOrderedList.toArray(new Platform[platformOrderedList.size()]));
    }
    public static void applyPageTransition(Activity activity,int pageCode)
    {
    	// Code 0 pairs right_in with left_out, 1 pairs left_in with right_out, 2 uses both left
    	// animations and 3 both right; any other code calls nothing, so the default transition
    	// applies.
    	switch (pageCode) {
		case 0:
			activity.overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_left_out);
			break;
		case 1:
			activity.overridePendingTransition(R.anim.base_slide_left_in,R.anim.base_slide_right_out);
		break;
		case 2:
			activity.overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_left_out);
		break;
		case 3:
			activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
		break;
		}
    }
    
    public static void startDetailActivity(Context context, Intent intent, int modelId){
    	// Ids 5, 6 and any other unlisted id leave the intent's target as the caller set it, and
    	// startActivity still runs with that intent.
    	switch (modelId) {
		case 1://article
			intent.setClass(context, DrabeTroArticaleDetail.class);
			break;
		case 2://图组
			intent.setClass(context, DrabeTroGroupPicsDetail.class);
			break;
		case 3://link
			intent.setClass(context, DrabeTroLinktoDetail.class);
			break;
		case 4://video
			intent.setClass(context, DrabeTroVideosDetail.class);
			break;
		case 7://活动
			intent.setClass(context, DrabeTroActionDetail.class);
			break;
		case 8://投票
			intent.setClass(context, DrabeTroVoteDetail.class);
			break;
		case 9://调查
			intent.setClass(context, DrabeTroSurveyDetail.class);
			break;
		case 10://专题
			intent.setClass(context, DrabeTroSpTopicDetail.class);
			break;
		default:
			break;
		}
    	context.startActivity(intent);
    }
}
