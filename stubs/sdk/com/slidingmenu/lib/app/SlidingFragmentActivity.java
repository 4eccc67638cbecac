// Stand-in for the SlidingMenu library's SlidingFragmentActivity (not served by any registry):
// a FragmentActivity whose window content is a SlidingMenu; setContentView fills its content frame
// and setBehindContentView its left menu.
package com.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	// made on first use, so it picks up a theme set in onCreate
	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
		}
		return slidingMenu;
	}

	public void setBehindContentView(int layoutRes) {
		getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutRes, null));
	}

	@Override
	public void setContentView(int layoutRes) {
		setContentView(getLayoutInflater().inflate(layoutRes, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, null);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		SlidingMenu menu = getSlidingMenu();
		menu.setContent(view, params);
		if (menu.getParent() == null) {
			super.setContentView(menu);
		}
	}
}
