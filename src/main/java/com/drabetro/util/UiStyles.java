/*
 * Styling helpers: map weather codes to icon-font string resources, turn "r,g,b" text from
 * AppConfig into opaque colours, build pressed/normal selectors, tint or replace the title bar,
 * and set icon-font glyphs on TextViews. The icon methods load the icomoon.ttf asset and show the
 * glyph held in the given string resource; the title-bar methods look up a view by id in the
 * activity's current layout.
 */
package com.drabetro.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import com.drabetro.model.AppConfig;
import com.drabetro.nstv.R;

public class UiStyles {
	/**
	 * Unlisted codes, such as 1, 4 or anything above 31 other than 53, keep the duoyun icon set
	 * before the switch; 3 and 7 share one icon, as do 18 and 53.
	 */
	public static int getWeatherIconRes(int weather)
    {
        int resourceId = R.string.txicon_weather_duoyun;
        switch (weather) {
		case 0:
			resourceId = R.string.txicon_weather_qing;
			break;
		case 2:
			resourceId = R.string.txicon_weather_yin;
			break;
		case 3:
			resourceId = R.string.txicon_weather_xiaoyu;
			break;
		case 5:
			resourceId = R.string.txicon_weather_leizhenyu;
			break;
		case 6:
			resourceId = R.string.txicon_weather_yujiaxue;
			break;
		case 7:
			resourceId = R.string.txicon_weather_xiaoyu;
			break;
		case 8:
			resourceId = R.string.txicon_weather_zhongyu;
			break;
		case 9:		
			resourceId = R.string.txicon_weather_dayu;
			break;
		case 10:
			resourceId = R.string.txicon_baoyu;
			break;
		case 11:
			resourceId = R.string.txicon_weather_dabaoyu;
			break;
		case 12:
			resourceId = R.string.txicon_weather_tedabaoyu;
			break;
		case 13:
			resourceId = R.string.txicon_weather_xiaoxue;
			break;
		case 14:
			resourceId = R.string.txicon_weather_zhongxue;
			break;
		case 15:
			resourceId = R.string.txicon_weather_daxue;
			break;
		case 16:
			resourceId = R.string.txicon_baoxue;
			break;
		case 17:
			resourceId = R.string.txicon_weather_dabaoxue;
			break;
		case 18:
			resourceId = R.string.txicon_weather_wu;
			break;
		case 19:
			resourceId = R.string.txicon_weather_zhenyubanbingbao;
			break;
		case 20:
			resourceId = R.string.txicon_weather_shachen;
			break;
		case 21:		
			resourceId = R.string.txicon_weather_xiaodaozhongxu;
			break;
		case 22:
			resourceId = R.string.txicon_weather_zhongdaodayu;
			break;
		case 23:
			resourceId = R.string.txicon_weather_dadaobaoyu;
			break;
		case 24:		
			resourceId = R.string.txicon_weather_baoyudaodabaoyu;
			break;
		case 25:	
			resourceId = R.string.txicon_weather_dabaoyudaotedabaoyu;
			break;
		case 26:		
			resourceId = R.string.txicon_xiaodaozhongxue;
			break;
		case 27:	
			resourceId = R.string.txicon_weather_zhongdaodaxue;
			break;
		case 28:
			resourceId = R.string.txicon_weather_dadaobaoxue;
			break;
		case 29:
			resourceId = R.string.txicon_weather_fuchen;
			break;
		case 30:
			resourceId = R.string.txicon_weather_yangsha;
			break;
		case 31:
			resourceId = R.string.txicon_weather_qiangshachen;
			break;
		case 53:
			resourceId = R.string.txicon_weather_wu;
			break;
		default:
			break;
		}
        return resourceId;
    }
	/**
	 * Fallback "r,g,b" text that parseColor uses when the configured colour is missing; it is a
	 * non-final static, so changing it affects every later call.
	 */
	public static String defaultColorRgb = "10,120,255";
	public static int parseColor(String colorRGB)
	{
		int color = 0;
		if (AppUtils.isEmpty(colorRGB))
			colorRGB = defaultColorRgb; // no colour from the server: the app's own
		if (!AppUtils.isEmpty(colorRGB))
		{
			// The text splits into at most three parts read as red, green and blue with alpha
			// fixed at 255, so "10,120,255" gives 0xFF0A78FF. Fewer than three parts, or a part
			// that is not a number, throws instead of returning 0.
			String[] colorRgbParts = colorRGB.split(",",3);
			color = Color.argb(255, Integer.valueOf(colorRgbParts[0]), 
					Integer.valueOf(colorRgbParts[1]),Integer.valueOf(colorRgbParts[2]));
		}
		return color;
	}
	/**
	 * colorId is a colour value handed straight to ColorDrawable, not a resource id; a
	 * disableStateId of -1 gives no drawable for its states. When isColorFirst is true the colour
	 * is the normal state and the drawable the pressed one, otherwise the reverse.
	 */
	public static StateListDrawable createStateDrawable(Context context,int colorId,int disableStateId,boolean isColorFirst)
	{
		StateListDrawable stateListDrawable = new StateListDrawable();
		Drawable PressedState = null;
		Drawable NormalState = null;
		if (isColorFirst)
		{
			ColorDrawable colorDrawable = new ColorDrawable(colorId);
			NormalState = colorDrawable;
			PressedState = disableStateId==-1?null:context.getResources().getDrawable(disableStateId);
		}
		else
		{
			ColorDrawable colorDrawable = new ColorDrawable(colorId);
			NormalState = disableStateId==-1?null:context.getResources().getDrawable(disableStateId);
			PressedState = colorDrawable;
		}
        // A StateListDrawable uses the first entry whose states all match, so the empty catch-all
        // set must be added last; pressed, focused and selected all share one drawable.
        stateListDrawable.addState(
          new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, 
          PressedState);
        stateListDrawable.addState(
          new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, 
          PressedState);
        stateListDrawable.addState(
          new int[] { android.R.attr.state_focused}, 
          PressedState);
        stateListDrawable.addState(new int[] { android.R.attr.state_selected }, PressedState);
        stateListDrawable.addState(new int[0],NormalState);
        return stateListDrawable;
	}
	public static void applyTitleBarColor(Activity activity)
    {
    	// The colour goes through parseColor, so a missing config value tints the bar with
    	// defaultColorRgb.
    	AppConfig appConfig = AppUtils.getAppConfig(activity);
    	activity.findViewById(R.id.titleBar).setBackgroundColor(
    			UiStyles.parseColor(appConfig.getTitleBarBackgroundColor()));
    }
	public static void applyTitleBarBackground(Activity activity,int resId)
    {
    	activity.findViewById(R.id.titleBar).setBackgroundDrawable(activity.getResources().getDrawable(resId));
    }
    public static void setIconText(Context context, TextView textView, int stringID) {
        // Each call loads the font asset again through createFromAsset; the same holds for the two
        // methods below.
        Typeface face = Typeface.createFromAsset(context.getAssets(), "iconfont/icomoon.ttf");
        textView.setTextColor(context.getResources().getColorStateList(R.color.white));
        textView.setText(context.getString(stringID));
        textView.setTypeface(face);
    }
    public static void setIconTextColor(Context context, TextView textView, int stringID, int colorID) {
        Typeface face = Typeface.createFromAsset(context.getAssets(), "iconfont/icomoon.ttf");
        textView.setTextColor(context.getResources().getColorStateList(colorID));
        textView.setText(context.getString(stringID));
        textView.setTypeface(face);
    }
    public static void setIconTextStyle(Context context, TextView textView, int stringID, int colorID,int size) {
        Typeface face = Typeface.createFromAsset(context.getAssets(), "iconfont/icomoon.ttf");
        textView.setTextColor(context.getResources().getColorStateList(colorID));
        textView.setTextSize(size);
        textView.setText(context.getString(stringID));
        textView.setTypeface(face);
    }
    /**
     * 动态设置titlebar 的颜色
     * @param activity
     * @param id
     */
    public static void applyTitleBarColorById(Activity activity,int id)
    {
    	// Same as applyTitleBarColor, but for any view id, so a bar with a different id can be
    	// tinted too.
    	AppConfig appConfig = AppUtils.getAppConfig(activity);
    	activity.findViewById(id).setBackgroundColor(
    			UiStyles.parseColor(appConfig.getTitleBarBackgroundColor()));
    }
}
