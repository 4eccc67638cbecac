// Stand-in for the SlidingMenu library (not served by any registry): a plain container with the
// content above and a left and a right (secondary) menu behind; showMenu/showSecondaryMenu slide
// the content aside so that a strip of it (the behind offset) stays in view, and a tap on that
// strip goes back to the content, as in the library. No dragging or animation.
package com.slidingmenu.lib;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	// which side(s) a menu can be opened on
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	// where a swipe on the content may open a menu
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout menu;
	private final FrameLayout secondaryMenu;
	private final FrameLayout content;
	private View open; // the menu shown, null while the content is

	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int shadowWidth;
	private float fadeDegree;
	private final List<View> ignoredViews = new ArrayList<View>();

	public SlidingMenu(Context context) {
		super(context);
		menu = addFrame(View.GONE);
		secondaryMenu = addFrame(View.GONE);
		content = addFrame(View.VISIBLE);
	}

	private FrameLayout addFrame(int visibility) {
		FrameLayout frame = new FrameLayout(getContext());
		frame.setVisibility(visibility);
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return frame;
	}

	private static void put(FrameLayout frame, View view, ViewGroup.LayoutParams params) {
		frame.removeAllViews();
		frame.addView(view, params != null ? params
				: new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view, ViewGroup.LayoutParams params) {
		put(content, view, params);
	}

	public void setMenu(View view) {
		put(menu, view, null);
	}

	public void setSecondaryMenu(int layoutRes) {
		put(secondaryMenu, LayoutInflater.from(getContext()).inflate(layoutRes, secondaryMenu, false), null);
	}

	public View getMenu() {
		return menu;
	}

	public View getSecondaryMenu() {
		return secondaryMenu;
	}

	public void showMenu() {
		show(menu);
	}

	public void showSecondaryMenu() {
		show(secondaryMenu);
	}

	public void showContent() {
		show(content);
	}

	private void show(View shown) {
		open = shown == content ? null : shown;
		menu.setVisibility(shown == menu ? View.VISIBLE : View.GONE);
		secondaryMenu.setVisibility(shown == secondaryMenu ? View.VISIBLE : View.GONE);
		int slide = getWidth() - behindOffset;
		content.setTranslationX(shown == menu ? slide : shown == secondaryMenu ? -slide : 0);
	}

	// with a menu open, touches on the content strip close it instead of reaching the content
	private boolean onContent(MotionEvent event) {
		float x = event.getX() - content.getTranslationX();
		return open != null && x >= 0 && x < content.getWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return onContent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!onContent(event)) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			showContent();
		}
		return true;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchModeAbove = touchMode;
	}

	// the width of the content strip left in view beside an open menu
	public void setBehindOffset(int offset) {
		this.behindOffset = offset;
		((LayoutParams) menu.getLayoutParams()).rightMargin = offset;
		((LayoutParams) secondaryMenu.getLayoutParams()).leftMargin = offset;
	}

	public void setFadeDegree(float degree) {
		this.fadeDegree = degree;
	}

	public void setShadowWidthRes(int dimenRes) {
		this.shadowWidth = getResources().getDimensionPixelSize(dimenRes);
	}

	// views whose touches must not open a menu
	public void addIgnoredView(View view) {
		ignoredViews.add(view);
	}

	public void removeIgnoredView(View view) {
		ignoredViews.remove(view);
	}
}
