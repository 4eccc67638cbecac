package com.drabetro.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.android.SplashActivity;
import com.drabetro.model.NewsItem;
import com.drabetro.nstv.R;
import com.drabetro.server.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start under Robolectric, its host here (README: mvn -B test -Dtest=AppStart). It does the
 * host's part: starts the news server's stand-in, launches SplashActivity as the launcher does, runs
 * the main looper and the app's background work until the next screen is started, starts it, prints
 * what the home screen shows and saves a screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		NewsServer.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		AppRunner.runUntil(() -> false, 300);
		View intro = splash.findViewById(R.id.introduction_layout);
		if (intro.getVisibility() == View.VISIBLE) {
			// First launch: the user swipes to the last intro page and taps its button.
			ViewPager pages = (ViewPager) splash.findViewById(R.id.viewpage);
			pages.setCurrentItem(pages.getAdapter().getCount() - 1);
			TextView button = (TextView) splash.findViewById(R.id.welcomebtn);
			System.out.println("Intro pages: " + pages.getAdapter().getCount() + ", tapped \"" + button.getText() + "\"");
			button.performClick();
		}
		Intent next = AppRunner.nextStarted(splash, 30000);
		assertNotNull("the splash started no screen", next);
		Activity home = AppRunner.start(next);
		System.out.println("Screen: " + home.getClass().getName());
		assertTrue("no news arrived", AppRunner.runUntil(() -> newsTitles(home).size() > 1, 30000));
		AppRunner.runUntil(() -> false, 1000);

		System.out.println("Title: " + ((TextView) home.findViewById(R.id.title_tv)).getText());
		List<String> columns = new ArrayList<String>();
		for (TextView tab : AppRunner.find(home.findViewById(R.id.indicator), TextView.class)) {
			columns.add(tab.getText().toString());
		}
		System.out.println("Columns: " + columns);
		System.out.println("News of the first column:");
		for (String title : newsTitles(home)) {
			System.out.println("  " + title);
		}
		File shot = new File("target/home.png");
		AppRunner.screenshot(home, shot);
		System.out.println("Screenshot: " + shot.getAbsolutePath());
	}

	/** The news titles the shown column's list holds. */
	static List<String> newsTitles(Activity home) {
		List<String> titles = new ArrayList<String>();
		ViewPager pager = (ViewPager) home.findViewById(R.id.newViewPager);
		for (ListView list : AppRunner.find(pager, ListView.class)) {
			if (!list.isShown()) {
				continue;
			}
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				if (adapter.getItem(i) instanceof NewsItem) {
					titles.add(((NewsItem) adapter.getItem(i)).getTitle());
				}
			}
		}
		return titles;
	}
}
