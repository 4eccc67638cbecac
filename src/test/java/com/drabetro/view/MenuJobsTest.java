/*
 * Drives the home's two sliding menus with touch events and the left menu's list with item clicks,
 * checking which screen each choice starts. setUp resets NewsServer, passes the splash to reach
 * the home and keeps the SlidingMenu that DrabeTro exposes statically. The expected titles, pages
 * and apps are read from the server's state JSON. Pages opened in a WebView are fetched over HTTP,
 * so their bodies can be checked.
 */
package com.drabetro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroAboutUs;
import com.drabetro.android.DrabeTroSpTopic;
import com.drabetro.android.DrabeTroVideos;
import com.drabetro.model.Channel;
import com.drabetro.nstv.R;
import com.drabetro.picture.pull.PullToRefreshSampleActivity;
import com.drabetro.server.NewsServer;
import com.drabetro.start.AppRunner;
import com.slidingmenu.lib.SlidingMenu;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The side menus of the home and the left menu's routing. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

	private Activity home;
	/**
	 * Held from DrabeTro's static accessor, so a test that starts a new home reads it again.
	 */
	private SlidingMenu menu;

	@Before
	public void setUp() throws Exception {
		NewsServer.start().reset();
		home = AppRunner.startFromLauncher();
		menu = DrabeTro.getSlidingMenu();
	}

	@Test
	public void titleBarButtonsOpenTheSideMenusAndATapGoesBack() throws Exception {
		// The same title-bar button opens the left menu and, tapped again, closes it; the right
		// menu stays closed meanwhile.
		tap(R.id.cancel_btn);
		assertTrue(menu.getMenu().isShown());
		assertFalse(menu.getSecondaryMenu().isShown());
		tap(R.id.cancel_btn);
		assertFalse(menu.getMenu().isShown());

		tap(R.id.send_btn);
		assertTrue(menu.getSecondaryMenu().isShown());
		// the grid starts with the server's apps, in its order
		GridView grid = (GridView) menu.getSecondaryMenu().findViewById(R.id.app_square_gridview);
		// The expected titles and their order come from the server's apps array.
		JSONArray apps = NewsServer.start().state().getJSONArray("apps");
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < apps.length(); i++) {
			expected.add(apps.getJSONObject(i).getString("title"));
		}
		// Built-in tiles follow the server's apps, so the wait is for more tiles than apps; the
		// first apps.length() titles must then match in order.
		assertTrue(AppRunner.runUntil(() -> texts(grid, R.id.tvAppName).size() > apps.length(), 10000));
		assertEquals(expected, texts(grid, R.id.tvAppName).subList(0, apps.length()));
		tap(R.id.send_btn);
		assertFalse(menu.getSecondaryMenu().isShown());
	}

	@Test
	public void leftMenuOpensChannelsAndAboutPages() throws Exception {
		tap(R.id.cancel_btn);
		ListView list = AppRunner.find(menu.getMenu(), ListView.class).get(0);
		List<Channel> channels = DrabeTro.getChannelList();
		// the news channel is the home itself; the others open the right menu's screens
		Map<String, Class<?>> screens = new HashMap<String, Class<?>>();
		// A null screen marks the channel that is the home itself. Removing each type in the loop
		// and checking that the map is empty afterwards proves that all four types were met.
		screens.put("app:news", null);
		screens.put("app:picture", PullToRefreshSampleActivity.class);
		screens.put("app:video", DrabeTroVideos.class);
		screens.put("app:special", DrabeTroSpTopic.class);
		for (int i = 0; i < channels.size(); i++) {
			// Picking the news channel closes the menu, so it is reopened before the next row.
			if (!menu.getMenu().isShown()) {
				tap(R.id.cancel_btn);
			}
			// The channel rows come first in the list, so child i holds channel i.
			assertEquals(channels.get(i).getTitle(), ((TextView) list.getChildAt(i)).getText().toString());
			list.performItemClick(list.getChildAt(i), i, i);
			// getNextStartedActivity takes the intent off Robolectric's record, so each pass sees
			// only what its own click started.
			Intent next = shadowOf(home).getNextStartedActivity();
			Class<?> screen = screens.remove(channels.get(i).getType());
			// The news channel must start nothing and must close the menu.
			if (screen == null) {
				assertNull(next);
				assertFalse(menu.getMenu().isShown());
			} else {
				assertEquals(screen.getName(), next.getComponent().getClassName());
			}
		}
		assertTrue(screens.isEmpty());

		JSONObject state = NewsServer.start().state();
		// The texts are indexed by aboutType: the about page, the declaration and the first
		// more-app's apk.
		String[] shown = { state.getJSONObject("pages").getString("about"),
				state.getJSONObject("pages").getString("declare"),
				state.getJSONArray("moreapps").getJSONObject(0).getString("apk") };
		for (int type = 0; type < 3; type++) {
			// The three extra rows follow the channels, in aboutType order 0, 1, 2.
			int row = channels.size() + type;
			list.performItemClick(list.getChildAt(row), row, row);
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(type, next.getIntExtra("aboutType", -1));
			DrabeTroAboutUs about = AppRunner.start(next);
			WebView page = (WebView) about.findViewById(R.id.news_content_webview);
			// The WebView loads nothing under Robolectric, so the URL it was given is fetched
			// here, and the body must hold the server's text.
			String body = fetch(shadowOf(page).getLastLoadedUrl());
			assertTrue(body, body.contains(shown[type]));
		}
	}

	@Test
	public void leftMenuTellsOfAChannelItCannotOpen() throws Exception {
		// A channel of a type with no screen is appended to the static list, and a new home is
		// started from the same intent so that its left menu is built with that row.
		DrabeTro.getChannelList().add(new Channel("Live", "app:live"));
		home = AppRunner.start(new Intent(home.getIntent()).setClass(home, home.getClass()));
		menu = DrabeTro.getSlidingMenu();
		tap(R.id.cancel_btn);
		ListView list = AppRunner.find(menu.getMenu(), ListView.class).get(0);
		// The appended channel is the last row.
		int row = DrabeTro.getChannelList().size() - 1;
		list.performItemClick(list.getChildAt(row), row, row);
		// Nothing starts; instead an alert shows the NotCanUse message, and the menu stays open.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(home.getString(R.string.NotCanUse),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(menu.getMenu().isShown());
	}

	/** A finger's tap at the middle of the home's view, as the screen shows it now. */
	private void tap(int id) {
		// The down and up events go through the activity at the view's window position, so the
		// sliding menu's own touch handling sees them as it would a finger.
		View view = home.findViewById(id);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Centre of the view: its window position plus half its size.
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		home.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Lets the click handlers and the menu's movement run before the caller checks what is
		// shown.
		AppRunner.runUntil(() -> false, 200);
	}

	/**
	 * Collects in layout order, keeping only TextViews with the given id.
	 */
	private static List<String> texts(View root, int id) {
		List<String> out = new ArrayList<String>();
		for (TextView text : AppRunner.find(root, TextView.class)) {
			if (text.getId() == id) {
				out.add(text.getText().toString());
			}
		}
		return out;
	}

	private static String fetch(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// A missing page fails on its status code before any body check.
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
