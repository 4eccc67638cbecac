package com.drabetro.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Headline slide gallery: moves one slide per fling and keeps the home pager from taking the
 * horizontal swipes made on it.
 */
@SuppressWarnings("deprecation")
public class GuideGallery extends Gallery {

	private ViewPager mPager;

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmPager(ViewPager pager) {
		mPager = pager;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mPager != null) {
			int action = ev.getAction();
			// while a finger is on the slides the pager (and its parents) may not intercept
			mPager.requestDisallowInterceptTouchEvent(action == MotionEvent.ACTION_DOWN
					|| action == MotionEvent.ACTION_MOVE);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// one slide per fling, like the pages of the indicator
		int key = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		return true;
	}
}
