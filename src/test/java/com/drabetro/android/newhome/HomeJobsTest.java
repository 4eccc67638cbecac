/*
 * Drives the home screen from the launcher. It checks that the column strip and its ViewPager stay
 * in step, that the column editor adds, removes and keeps the order of columns, that pages survive
 * a recreate, and that a double Back exits. Selection is read from the tabs' text colours and the
 * pager's current item. Page content is read from the shown list's adapter, whose row 0 is not a
 * news item. Swipes are simulated drags followed by idle waits, so the pager settles before the
 * asserts.
 */
package com.drabetro.android.newhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drabetro.model.NewsItem;
import com.drabetro.nstv.R;
import com.drabetro.server.NewsServer;
import com.drabetro.start.AppRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen's jobs: the column strip and pages, the column editor, leaving by Back. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * Text colour of the selected tab, compared exactly.
	 */
	private static final int RED = 0xFFD32F2F;

	@Before
	public void server() throws Exception {
		// Reset before each test, because the tests change the served state.
		NewsServer.start().reset();
	}

	@Test
	public void stripAndPagesFollowTapsAndSwipes() throws Exception {
		Activity home = AppRunner.startFromLauncher();
		ViewPager pager = (ViewPager) home.findViewById(R.id.newViewPager);
		// These are the seeded columns in strip order, with one pager page for each.
		assertEquals(Arrays.asList("Headlines", "City", "Sports", "Tech"), tabNames(home));
		assertEquals(4, pager.getAdapter().getCount());
		assertSelected(home, 0);

		tabs(home).get(2).performClick();
		// Tapping tab 2 moves the pager and loads the Sports news.
		assertShows(home, "Home team wins the cup final");
		assertSelected(home, 2);

		float y = pager.getHeight() / 2f;
		// A drag from 90% to 10% of the width moves one page forward. runUntil with a false
		// condition just runs the looper for the given time.
		AppRunner.drag(pager, pager.getWidth() * 0.9f, y, pager.getWidth() * 0.1f, y, 100);
		AppRunner.runUntil(() -> false, 1000);
		assertSelected(home, 3);
		AppRunner.drag(pager, pager.getWidth() * 0.1f, y, pager.getWidth() * 0.9f, y, 100);
		AppRunner.runUntil(() -> false, 1000);
		assertSelected(home, 2);
		// the title follows the column
		assertEquals("Sports", ((TextView) home.findViewById(R.id.title_tv)).getText().toString());
	}

	@Test
	public void columnEditorMovesColumnsAndKeepsTheOrder() throws Exception {
		Activity home = AppRunner.startFromLauncher();
		// The editor opens with an animation, so a short wait comes before the visibility check.
		home.findViewById(R.id.change_column_down).performClick();
		AppRunner.runUntil(() -> false, 300);
		assertEquals(View.VISIBLE, home.findViewById(R.id.column_change_layout).getVisibility());
		GridView used = (GridView) home.findViewById(R.id.gridview_use);
		GridView unused = (GridView) home.findViewById(R.id.gridview_unuse);

		tapCell(used, 0);
		// Tapping the first used column is refused with a toast instead of moving it.
		assertEquals("头条不可以删除", ShadowToast.getTextOfLatestToast());
		tapCell(unused, 0); // Culture joins the end
		tapCell(used, 1); // City leaves
		// Closing the editor applies the edits, and the wait covers the close and the rebuilding
		// of the pages.
		home.findViewById(R.id.change_column_up).performClick();
		AppRunner.runUntil(() -> false, 1000);

		assertEquals(View.GONE, home.findViewById(R.id.column_change_layout).getVisibility());
		List<String> order = Arrays.asList("Headlines", "Sports", "Tech", "Culture");
		assertEquals(order, tabNames(home));
		assertEquals(4, ((ViewPager) home.findViewById(R.id.newViewPager)).getAdapter().getCount());
		tabs(home).get(1).performClick();
		// Page 1 now holds the Sports news, so the pages are remapped to the new order, not just
		// renamed.
		assertShows(home, "Home team wins the cup final");
		tabs(home).get(3).performClick();
		assertShows(home, "Folk festival returns to the old harbour");

		// A new launch shows the saved order, and opening then closing the editor with no change
		// gives a different toast.
		Activity again = AppRunner.startFromLauncher();
		assertEquals(order, tabNames(again));
		again.findViewById(R.id.change_column_down).performClick();
		AppRunner.runUntil(() -> false, 300);
		again.findViewById(R.id.change_column_up).performClick();
		assertEquals("没有变化", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pagesKeepTheirColumnsWhenTheHomeIsMadeAgain() throws Exception {
		Intent next = AppRunner.nextStarted(AppRunner.launchSplash(), 30000);
		// Built with a controller instead of startFromLauncher so that recreate can be called on
		// it.
		ActivityController<DrabeTroHome> home = Robolectric.buildActivity(DrabeTroHome.class, next).setup();
		// Ten is the first page's size, as in NewsListJobsTest.
		assertTrue(AppRunner.runUntil(() -> NewsListJobsTest.titles(home.get()).size() == 10, 20000));
		List<String> shown = NewsListJobsTest.titles(home.get());
		home.recreate(); // as after a rotation: the pages are restored together
		assertTrue(AppRunner.runUntil(() -> NewsListJobsTest.titles(home.get()).equals(shown), 20000));
	}

	@Test
	public void doubleBackLeaves() throws Exception {
		Activity home = AppRunner.startFromLauncher();
		// keys other than Back, as the volume, go on to the system
		assertFalse(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		pressBack(home);
		assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// Waiting 2.5 s lets the exit window lapse, so the next press only gives the hint again,
		// and the press after that falls inside the new window.
		AppRunner.runUntil(() -> false, 2500);
		pressBack(home); // too late: only the hint again
		assertFalse(home.isFinishing());
		pressBack(home);
		assertTrue(home.isFinishing());
	}

	private static List<TextView> tabs(Activity home) {
		return AppRunner.find(home.findViewById(R.id.indicator), TextView.class);
	}

	private static List<String> tabNames(Activity home) {
		List<String> names = new ArrayList<String>();
		for (TextView tab : tabs(home)) {
			names.add(tab.getText().toString());
		}
		return names;
	}

	/** The shown page lists its column's news, newest first. */
	private static void assertShows(Activity home, String firstTitle) {
		// Row 0 of the adapter is the slides header, so the newest news is at index 1. Each poll
		// draws a frame so the pager lays out the newly shown page.
		assertTrue(firstTitle, AppRunner.runUntil(() -> {
			AppRunner.drawFrame(home);
			ListAdapter rows = AppRunner.shownList(home).getAdapter();
			return rows.getCount() > 1 && rows.getItem(1) instanceof NewsItem
					&& firstTitle.equals(((NewsItem) rows.getItem(1)).getTitle());
		}, 20000));
	}

	/** The strip highlights only tab i and the pager shows page i. */
	private static void assertSelected(Activity home, int i) {
		List<TextView> tabs = tabs(home);
		for (int t = 0; t < tabs.size(); t++) {
			// Each tab must be in the highlight colour exactly when its index is i.
			assertEquals("tab " + t, t == i, tabs.get(t).getCurrentTextColor() == RED);
		}
		assertEquals(i, ((ViewPager) home.findViewById(R.id.newViewPager)).getCurrentItem());
	}

	private static void tapCell(GridView grid, int position) {
		// Waits until the grid has laid out the cell, then clicks and lets the resulting toast or
		// move run.
		AppRunner.runUntil(() -> grid.getChildCount() > position, 1000);
		grid.performItemClick(grid.getChildAt(position), position, position);
		AppRunner.runUntil(() -> false, 200);
	}

	private static void pressBack(Activity activity) {
		// A press is sent as a down event followed by an up event.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
