/*
 * Tests a column's page on the home screen. This covers the news list's cached first page,
 * pull-to-refresh, paging at the end with its footer, the reload button when offline, read marking
 * of tapped rows, and the slide gallery with its dots. The shown page comes from
 * AppRunner.shownList, and the gallery and reload views are found through the list's grandparent.
 * Titles are read from the adapter, skipping rows that are not NewsItem, and titles() is shared
 * with HomeJobsTest. Timed behaviour runs either through runUntil, which idles the looper for a
 * time, or through runTimed, which steps the clock 1 ms per message.
 */
package com.drabetro.android.newhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.android.DrabeTroArticaleDetail;
import com.drabetro.android.DrabeTroVideosDetail;
import com.drabetro.database.ContentDao;
import com.drabetro.model.NewsItem;
import com.drabetro.nstv.R;
import com.drabetro.server.NewsServer;
import com.drabetro.start.AppRunner;
import com.drabetro.view.PageIndicatorView;
import com.drabetro.view.refresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A column's page: its news list (cache, refresh, paging, reload), its slides, opening items. */
@RunWith(RobolectricTestRunner.class)
public class NewsListJobsTest {
	/**
	 * Colour of the selected dot, compared exactly.
	 */
	private static final int RED = 0xFFD32F2F;
	/**
	 * Text colour of read titles; unread titles are 0xFF000000.
	 */
	private static final int GREY = 0xFF888888;

	@Before
	public void server() throws Exception {
		NewsServer.start().reset();
	}

	@Test
	public void listShowsCacheThenRefreshesAndPages() throws Exception {
		Activity first = AppRunner.startFromLauncher();
		// The first launch fetches the first page of ten.
		assertTrue(AppRunner.runUntil(() -> titles(first).size() == 10, 20000));
		List<String> served = titles(first);

		Activity again = AppRunner.startFromLauncher();
		// The server stops right after the second launch, so titles seen now came from the cache.
		// The 2 s idle that follows lets the refresh fail.
		NewsServer.stop();
		assertEquals(served, titles(again)); // at once, from the cache
		AppRunner.runUntil(() -> false, 2000);
		assertEquals(served, titles(again)); // the failed refresh keeps them

		// A new item is put ahead of all served news, so a refresh must show it first.
		JSONObject fresh = new JSONObject().put("contentid", 120).put("catid", 13).put("modelid", 1)
				.put("title", "Late news: the comet is back").put("thumb", "");
		JSONObject state = NewsServer.start().state();
		JSONArray news = new JSONArray().put(fresh);
		for (int i = 0; i < state.getJSONArray("news").length(); i++) {
			news.put(state.getJSONArray("news").get(i));
		}
		state.put("news", news);
		PullToRefreshListView pull = (PullToRefreshListView) AppRunner.shownList(again).getParent();
		// A drag down the list's full height over 1 s triggers the pull refresh.
		AppRunner.drag(pull, 100, 10, 100, pull.getHeight() - 10, 1000);
		assertTrue(AppRunner.runUntil(() -> titles(again).get(0).equals("Late news: the comet is back"), 20000));
		// The refresh gives the first ten again instead of adding the new item to the old ten.
		assertEquals(10, titles(again).size());

		ListView list = AppRunner.shownList(again);
		// With the next page request set to fail, the count must stay at ten.
		AppRunner.failNextPage(list); // then it is asked for again
		assertEquals(10, titles(again).size());
		AppRunner.scrollToEnd(list);
		// Dragging up while the list can still scroll reaches the end and asks again for the page.
		// Thirteen is every served item: ten plus the three left.
		assertTrue(AppRunner.runUntil(() -> {
			if (list.canScrollVertically(1)) {
				AppRunner.drag(list, 100, list.getHeight() - 10, 100, 10, 3000);
			}
			return titles(again).size() == 13;
		}, 20000));
		// the server said no more: the footer says so and the end loads nothing
		AppRunner.runUntil(() -> false, 500);
		// A further drag at the end must not request another page.
		AppRunner.drag(list, 100, list.getHeight() - 10, 100, 10, 3000);
		AppRunner.runUntil(() -> false, 1000);
		assertEquals(13, titles(again).size());
		// The footer's text is checked verbatim once the server has nothing more.
		assertEquals("没有更多数据", footer(list));
	}

	@Test
	public void reloadButtonWhenNothingCouldBeLoaded() throws Exception {
		Activity home = AppRunner.startFromLauncher();
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// With no active network, the page shows the reload button and a toast, and lists nothing.
		shadowOf(net).setActiveNetworkInfo(null);
		View page = (View) AppRunner.shownList(home).getParent().getParent();
		View reload = page.findViewById(R.id.reload_imageView);
		assertTrue(AppRunner.runUntil(() -> reload.getVisibility() == View.VISIBLE, 5000));
		assertEquals(0, titles(home).size());
		assertEquals(home.getString(R.string.net_isnot_response), ShadowToast.getTextOfLatestToast());

		shadowOf(net).setActiveNetworkInfo(online);
		// With the network restored, reload fetches the first page and hides the button.
		reload.performClick();
		assertTrue(AppRunner.runUntil(() -> titles(home).size() == 10, 20000));
		assertEquals(View.GONE, reload.getVisibility());
	}

	@Test
	public void tappedRowOpensItsScreenAndIsShownRead() throws Exception {
		Activity home = AppRunner.startFromLauncher();
		assertTrue(AppRunner.runUntil(() -> titles(home).size() == 10, 20000));
		ListView list = AppRunner.shownList(home);

		// The title is grey straight after the tap, before the article screen has started.
		TextView title = tapRow(list, 2); // 102, an article
		assertEquals(GREY, title.getCurrentTextColor());
		Intent article = shadowOf(home).getNextStartedActivity();
		assertEquals(DrabeTroArticaleDetail.class.getName(), article.getComponent().getClassName());
		assertEquals(102, article.getIntExtra("contentid", 0));
		// The read flag is checked in the database after the article screen has been started.
		AppRunner.start(article);
		ContentDao read = new ContentDao(home);
		assertTrue(read.isRead(102));
		read.close();

		tapRow(list, 5); // 105, a video
		Intent video = shadowOf(home).getNextStartedActivity();
		assertEquals(DrabeTroVideosDetail.class.getName(), video.getComponent().getClassName());
		assertEquals(105, video.getIntExtra("contentid", 0));

		// the Sports page, made now, shows 102 read and the rest not
		AppRunner.find(home.findViewById(R.id.indicator), TextView.class).get(2).performClick();
		// Sports lists four items, and a frame is drawn on each poll so that the new page is laid
		// out.
		assertTrue(AppRunner.runUntil(() -> {
			AppRunner.drawFrame(home);
			return titles(home).size() == 4;
		}, 20000));
		ListView sports = AppRunner.shownList(home);
		AppRunner.runUntil(() -> sports.getChildCount() > 2, 2000);
		// Row 1 of Sports is item 102, shown grey from the stored read flag, and row 2 is unread
		// black.
		assertEquals(GREY, rowTitle(sports, 1).getCurrentTextColor());
		assertEquals(0xFF000000, rowTitle(sports, 2).getCurrentTextColor());
	}

	@Test
	public void slidesAreTitledFollowedByTheDotsAndOpen() throws Exception {
		Activity home = AppRunner.startFromLauncher();
		View page = (View) AppRunner.shownList(home).getParent().getParent();
		Gallery gallery = (Gallery) page.findViewById(R.id.image_wall_gallery);
		TextView title = (TextView) page.findViewById(R.id.gallery_title);
		PageIndicatorView dots = (PageIndicatorView) page.findViewById(R.id.pageIndicatorView);
		// The first slide's title is awaited because it arrives with the page data.
		assertTrue(AppRunner.runUntil(() -> "Tram line opens".equals(title.getText().toString()), 20000));
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(3, gallery.getCount());
		// Of the three dots, dot 0 is drawn red.
		assertEquals(0, redDot(dots, 3));

		float y = gallery.getHeight() / 2f;
		// A drag from 80% to 20% of the width moves to the next slide. runTimed lets the gallery's
		// self-posting scroll run to its end.
		AppRunner.drag(gallery, gallery.getWidth() * 0.8f, y, gallery.getWidth() * 0.2f, y, 100);
		runTimed(2000);
		assertEquals("Cup final won", title.getText().toString());
		assertEquals(1, redDot(dots, 3));

		// The selected slide is index 1, and its intent opens item 102 as an article.
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		Intent slide = shadowOf(home).getNextStartedActivity();
		assertEquals(DrabeTroArticaleDetail.class.getName(), slide.getComponent().getClassName());
		assertEquals(102, slide.getIntExtra("contentid", 0));
	}

	/** The news titles the home's shown page lists. */
	static List<String> titles(Activity home) {
		List<String> titles = new ArrayList<String>();
		ListAdapter rows = AppRunner.shownList(home).getAdapter();
		// rows is null until the page has an adapter, which gives an empty list.
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof NewsItem) {
				titles.add(((NewsItem) rows.getItem(i)).getTitle());
			}
		}
		return titles;
	}

	private static String footer(ListView list) {
		// The footer is the last laid-out child, so the list must already be scrolled to its end.
		View last = list.getChildAt(list.getChildCount() - 1);
		return ((TextView) last).getText().toString();
	}

	private static TextView rowTitle(ListView list, int position) {
		// Children are counted from the first visible position, so for position 5 with first
		// visible 3 the child index is 2.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return (TextView) row.findViewById(R.id.news_list_item_title);
	}

	/** Taps the list's row at position (0 is the slides' header) and returns its title view. */
	private static TextView tapRow(ListView list, int position) {
		// setSelection scrolls the row into view, and the wait lets layout place it before the
		// child lookup.
		list.setSelection(position);
		AppRunner.runUntil(() -> list.getFirstVisiblePosition() <= position
				&& list.getLastVisiblePosition() >= position, 2000);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, position);
		return (TextView) row.findViewById(R.id.news_list_item_title);
	}

	/**
	 * Runs the main looper a message at a time while the clock moves on 1 ms per message, as time
	 * passes on a device (the slides' scroll posts itself again at once until its time is up).
	 */
	private static void runTimed(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The loop ends on the clock and not on the queue: each pass moves 1 ms and runs at most
		// one task, so 2000 ms gives 2000 passes.
		for (long end = SystemClock.uptimeMillis() + ms; SystemClock.uptimeMillis() < end; ) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
			// A task runs only when one is queued, so time still passes while the queue is idle.
			if (!looper.isIdle()) {
				looper.runOneTask();
			}
		}
	}

	/** Which of the indicator's dots, left to right, is drawn red (-1: none). */
	private static int redDot(PageIndicatorView dots, int total) {
		List<Integer> colors = new ArrayList<Integer>();
		// This canvas records only each circle's paint colour, in draw order.
		dots.draw(new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				colors.add(paint.getColor());
			}
		});
		// Each dot is one drawCircle, so the count must equal total, and indexOf gives -1 when no
		// dot is red.
		assertEquals(total, colors.size());
		return colors.indexOf(RED);
	}
}
