package com.drabetro.start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drabetro.model.NewsItem;
import com.drabetro.nstv.R;
import com.drabetro.server.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		Activity home = AppRunner.startFromLauncher();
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
		ListAdapter adapter = AppRunner.shownList(home).getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof NewsItem) {
				titles.add(((NewsItem) adapter.getItem(i)).getTitle());
			}
		}
		return titles;
	}
}
