/*
 * Pages through the pictures of a weibo post, passed as a serialized list in "listItem", one
 * ImageView per page loaded through the app's image loader. The title shows the current picture as
 * "n/total", set for page 0 at start and updated on each page change.
 */
package com.drabetro.android;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.model.WeiboPic;
import com.drabetro.nstv.R;
import com.drabetro.util.ActivityTracker;
import com.drabetro.util.AppHelper;
import com.drabetro.util.AppUtils;
import com.drabetro.util.UiStyles;

import java.util.ArrayList;

/** The pictures of a weibo post (listItem), one page each; the title tells which one is shown. */
public class DrabeTroWeiboPics extends Activity implements OnClickListener {

	private ArrayList<WeiboPic> pics;
	private TextView title;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_weibo_pics);
		ActivityTracker.addActivity(this);
		UiStyles.applyTitleBarColor(this);
		// The title, getCount and instantiateItem all read this list, so it is expected to be
		// present.
		pics = (ArrayList<WeiboPic>) getIntent().getSerializableExtra("listItem");

		TextView backBtn = (TextView) findViewById(R.id.cancel_btn);
		UiStyles.setIconText(this, backBtn, R.string.txicon_goback_btn);
		backBtn.setOnClickListener(this);
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.title_tv);
		// Set for page 0 before the pager is attached, since onPageSelected fires only on a
		// change; with four pictures it reads "1/4".
		showPosition(0);

		ViewPager pager = (ViewPager) findViewById(R.id.weibo_pics_pager);
		pager.setAdapter(new PicsAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition(position);
			}
		});
	}

	private void showPosition(int position) {
		// Positions are 0-based and shown 1-based: position 2 of 5 reads "3/5".
		title.setText((position + 1) + "/" + pics.size());
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener, so any click closes the page.
		finish();
		AppHelper.applyPageTransition(this, 1);
	}

	private class PicsAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key returned by instantiateItem is the ImageView itself, so the identity test
			// matches a page to its view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fresh ImageView per page; destroyItem removes it when the pager drops that page.
			ImageView image = new ImageView(DrabeTroWeiboPics.this);
			AppUtils.displayImage(AppUtils.getImageLoader(), pics.get(position).getUrl(), image,
					AppUtils.getDisplayOptions(R.drawable.weibo_default_pic));
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.removeActivity(this);
		super.onDestroy();
	}
}
