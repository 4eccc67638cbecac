/*
 * Robolectric tests of the right menu's app screens (pictures, videos, special topics, lives) and
 * the detail screens their rows open. Each test runs against a freshly reset NewsServer with the
 * home screen already started. grow adds copies of an item to the server's data so a list needs
 * more than one page. openApp finds the grid cell by the order of the apps array and starts its
 * screen, and pageToEnd drags the list until every expected title has loaded and the footer shows
 * the end text. The last test drops the network through the connectivity shadow and checks each
 * screen's toast and cached rows.
 */
package com.drabetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.model.NewsItem;
import com.drabetro.model.PictureItem;
import com.drabetro.nstv.R;
import com.drabetro.server.NewsServer;
import com.drabetro.start.AppRunner;
import com.drabetro.view.refresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Pictures, videos, special topics and lives from the menus, and the items they open. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	/**
	 * The home screen started in setUp; openApp reads the screens it starts.
	 */
	private Activity home;

	@Before
	public void setUp() throws Exception {
		NewsServer.start().reset();
		home = AppRunner.startFromLauncher();
	}

	@Test
	public void picturesPageAndAGroupShowsItsPicturesOneAtATime() throws Exception {
		// The first page holds 10 titles; pageToEnd must load the rest.
		List<String> all = grow("news", 401, 9);
		Activity pictures = openApp("app:picture");
		ListView list = list(pictures);
		assertTrue(AppRunner.runUntil(() -> titles(list).size() == 10, 20000));
		assertEquals(all.subList(0, 10), titles(list));
		pageToEnd(list, all);

		// A null view is enough to make the list report a click at position 0.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(pictures).getNextStartedActivity();
		assertEquals(DrabeTroGroupPicsDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(401, next.getIntExtra("contentid", 0));
		Activity group = AppRunner.start(next);
		JSONArray shown = item("news", 401).getJSONArray("pictures");
		ImageView image = (ImageView) group.findViewById(R.id.group_pic_image);
		TextView text = (TextView) group.findViewById(R.id.group_pic_text);
		assertTrue(AppRunner.runUntil(() -> shows(image, shown.optJSONObject(0).optString("thumb")), 20000));
		// Item 401 has three pictures. The text reads index/count, two spaces, then the
		// description.
		assertEquals("1/3  " + shown.getJSONObject(0).getString("description"), text.getText().toString());
		assertEquals(item("news", 401).getString("title"), title(group));
		((Gallery) group.findViewById(R.id.group_pic_gallery)).setSelection(2);
		// Selecting the gallery's third entry moves both the image and the text to that picture.
		assertTrue(AppRunner.runUntil(() -> shows(image, shown.optJSONObject(2).optString("thumb")), 20000));
		assertEquals("3/3  " + shown.getJSONObject(2).getString("description"), text.getText().toString());
	}

	@Test
	public void videosPageAndARowOpensItsVideo() throws Exception {
		List<String> all = grow("news", 411, 9);
		Activity videos = openApp("app:video");
		ListView list = list(videos);
		assertTrue(AppRunner.runUntil(() -> titles(list).size() == 10, 20000));
		assertEquals(all.subList(0, 10), titles(list));
		// The next page request fails. Scrolling to the end then meets that failure, and pageToEnd
		// checks that the page is still fetched.
		AppRunner.failNextPage(list); // then it is asked for again
		AppRunner.scrollToEnd(list);
		pageToEnd(list, all);

		// Rows follow the server's order, so a title's index in all is also its row.
		int row = all.indexOf(item("news", 411).getString("title"));
		list.performItemClick(null, row, row);
		Intent next = shadowOf(videos).getNextStartedActivity();
		assertEquals(DrabeTroVideosDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(411, next.getIntExtra("contentid", 0));
	}

	@Test
	public void topicsShowTheirSlidesPageAndOpen() throws Exception {
		List<String> all = grow("news", 432, 9);
		Activity topics = openApp("app:special");
		ListView list = list(topics);
		assertTrue(AppRunner.runUntil(() -> titles(list).size() == 10, 20000));
		assertEquals(all.subList(0, 10), titles(list));
		Gallery slides = (Gallery) topics.findViewById(R.id.image_wall_gallery);
		// The slide gallery holds every topic, not just the first page.
		assertEquals(all.size(), slides.getCount()); // every topic here is a slide
		TextView slideTitle = (TextView) topics.findViewById(R.id.gallery_title);
		assertTrue(AppRunner.runUntil(() -> all.get(0).equals(slideTitle.getText().toString()), 5000));
		pageToEnd(list, all);

		// Slide 1 opens contentid 432 in the topic screen.
		slides.performItemClick(null, 1, 1);
		Intent next = shadowOf(topics).getNextStartedActivity();
		assertEquals(DrabeTroSpTopicDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(432, next.getIntExtra("contentid", 0));
		list.performItemClick(null, 1, 1); // row 0 is the slides
		// List row 1 is the first topic, 431.
		assertEquals(431, shadowOf(topics).getNextStartedActivity().getIntExtra("contentid", 0));
	}

	@Test
	public void aTopicShowsItsGroupsOfNewsAndTheyOpenTheirItems() throws Exception {
		Activity topics = openApp("app:special");
		assertTrue(AppRunner.runUntil(() -> titles(list(topics)).size() > 0, 20000));
		list(topics).performItemClick(null, 1, 1);
		Activity topic = AppRunner.start(shadowOf(topics).getNextStartedActivity());
		ExpandableListView groups = (ExpandableListView) topic.findViewById(R.id.special_list);
		// Waits up to 20 s for the topic screen to get its adapter.
		assertTrue(AppRunner.runUntil(() -> groups.getExpandableListAdapter() != null, 20000));
		JSONArray expected = item("news", 431).getJSONArray("groups");
		assertEquals(item("news", 431).getString("title"), title(topic));
		assertEquals(expected.length(), groups.getExpandableListAdapter().getGroupCount());
		for (int g = 0; g < expected.length(); g++) {
			JSONArray ids = expected.getJSONObject(g).getJSONArray("contentids");
			// Group titles come back as plain strings; children are NewsItems in the order of
			// their contentids.
			assertEquals(expected.getJSONObject(g).getString("title"),
					groups.getExpandableListAdapter().getGroup(g));
			for (int c = 0; c < ids.length(); c++) {
				NewsItem child = (NewsItem) groups.getExpandableListAdapter().getChild(g, c);
				assertEquals(item("news", ids.getInt(c)).getString("title"), child.getTitle());
			}
		}

		// Item 401 is a picture group, so its row opens the group picture screen.
		tapRow(groups, item("news", 401).getString("title"));
		Intent pictures = shadowOf(topic).getNextStartedActivity();
		assertEquals(DrabeTroGroupPicsDetail.class.getName(), pictures.getComponent().getClassName());
		Gallery strip = (Gallery) AppRunner.start(pictures).findViewById(R.id.group_pic_gallery);
		assertTrue(AppRunner.runUntil(() -> strip.getCount() > 0, 20000));
		// the group's gallery leaves the topics' slides theirs
		Gallery slides = (Gallery) topics.findViewById(R.id.image_wall_gallery);
		// Slide 0 is still 431 after the group's gallery has loaded, so the two galleries do not
		// share items.
		assertEquals(431, ((NewsItem) slides.getItemAtPosition(0)).getContentId());
		tapRow(groups, item("news", 421).getString("title"));
		Intent next = shadowOf(topic).getNextStartedActivity();
		assertEquals(DrabeTroLinktoDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(421, next.getIntExtra("contentid", 0));
		Activity link = AppRunner.start(next);
		WebView page = (WebView) link.findViewById(R.id.news_content_webview);
		String url = item("news", 421).getString("url");
		// The link screen loads the item's url itself.
		assertTrue(AppRunner.runUntil(() -> url.equals(shadowOf(page).getLastLoadedUrl()), 20000));
		assertEquals(item("news", 421).getString("title"), title(link));
	}

	@Test
	public void livesPageAndALiveIsServed() throws Exception {
		// The lives array is grown with 10 copies, one more than the other lists.
		List<String> all = grow("lives", 451, 10);
		Activity lives = openApp("app:live");
		ListView list = list(lives);
		assertTrue(AppRunner.runUntil(() -> titles(list).size() == 10, 20000));
		assertEquals(all.subList(0, 10), titles(list));
		pageToEnd(list, all);
		// getLive returns an item for a known id and null for an unknown one, here 999.
		assertNotNull(DrabeTro.getDataManager().getLive(452));
		assertNull(DrabeTro.getDataManager().getLive(999));
	}

	@Test
	public void offlineTheScreensSayTheNetworkIsOffAndPicturesShowTheirCache() throws Exception {
		Activity pictures = openApp("app:picture");
		// With the original data, the pictures list holds three rows.
		assertTrue(AppRunner.runUntil(() -> titles(list(pictures)).size() == 3, 20000));
		list(pictures).performItemClick(null, 0, 0);
		// The group's intent is taken while online and started only after the network is gone.
		Intent group = shadowOf(pictures).getNextStartedActivity();
		List<String> cached = titles(list(pictures));
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports being offline.
		shadowOf(net).setActiveNetworkInfo(null);
		String offline = home.getString(R.string.net_isnot_response);

		for (String type : new String[] { "app:picture", "app:video", "app:special", "app:live" }) {
			ShadowToast.reset();
			Activity screen = openApp(type);
			AppRunner.runUntil(() -> false, 300);
			// Passing type as the message names the failing screen.
			assertEquals(type, offline, ShadowToast.getTextOfLatestToast());
			// Only the pictures screen shows its cached rows; the others stay empty.
			assertEquals(type, type.equals("app:picture") ? cached : new ArrayList<String>(), titles(list(screen)));
		}
		list(pictures).performItemClick(null, 0, 0);
		// Offline, tapping a row starts nothing.
		assertNull(shadowOf(pictures).getNextStartedActivity());
		// the network gone between the tap and the group: the group says so
		ShadowToast.reset();
		Activity shown = AppRunner.start(group);
		AppRunner.runUntil(() -> false, 300);
		assertEquals(offline, ShadowToast.getTextOfLatestToast());
		// The group screen shows the offline toast and an empty gallery.
		assertEquals(0, ((Gallery) shown.findViewById(R.id.group_pic_gallery)).getCount());
	}

	/** Adds copies of the item (as an operator would) and returns the titles its list then serves. */
	private static List<String> grow(String array, int like, int copies) throws Exception {
		JSONObject model = item(array, like);
		JSONArray items = NewsServer.start().state().getJSONArray(array);
		for (int i = 0; i < copies; i++) {
			// The toString round trip makes each copy independent. With copies 9, the ids run from
			// 460 to 468 and the titles end in " 0" to " 8".
			items.put(new JSONObject(model.toString()).put("contentid", 460 + i)
					.put("title", model.getString("title") + " " + i));
		}
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.length(); i++) {
			// Every item with the model's modelid counts, the originals included, in array order.
			if (items.getJSONObject(i).optInt("modelid") == model.optInt("modelid")) {
				titles.add(items.getJSONObject(i).getString("title"));
			}
		}
		return titles;
	}

	private static JSONObject item(String array, int contentid) throws Exception {
		JSONArray items = NewsServer.start().state().getJSONArray(array);
		for (int i = 0; i < items.length(); i++) {
			// getInt is used, so every item in the array must carry a contentid.
			if (items.getJSONObject(i).getInt("contentid") == contentid) {
				return items.getJSONObject(i);
			}
		}
		throw new AssertionError("no item " + contentid);
	}

	/** Taps the right menu's grid cell of the app type and starts the screen it opens. */
	private Activity openApp(String type) throws Exception {
		DrabeTro.getSlidingMenu().showSecondaryMenu();
		GridView grid = (GridView) DrabeTro.getSlidingMenu().getSecondaryMenu()
				.findViewById(R.id.app_square_gridview);
		JSONArray apps = NewsServer.start().state().getJSONArray("apps");
		int cell = 0;
		// The cell index is the position of the first app of that type; with no such app, reading
		// past the array's end throws.
		while (!apps.getJSONObject(cell).getString("type").equals(type)) {
			cell++;
		}
		int at = cell;
		// Waits up to 10 s for the grid to lay out that cell.
		assertTrue(AppRunner.runUntil(() -> grid.getChildCount() > at, 10000));
		grid.getChildAt(at).performClick();
		return AppRunner.start(shadowOf(home).getNextStartedActivity());
	}

	private static ListView list(Activity screen) {
		// paged_list is a PullToRefreshListView; its rows live in the inner ListView.
		return ((PullToRefreshListView) screen.findViewById(R.id.paged_list)).getRefreshableView();
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.title_tv)).getText().toString();
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			Object row = rows.getItem(i);
			// Rows that are neither NewsItem nor PictureItem, such as the slides row or the
			// footer, are skipped.
			if (row instanceof NewsItem || row instanceof PictureItem) {
				titles.add(row instanceof NewsItem ? ((NewsItem) row).getTitle() : ((PictureItem) row).getTitle());
			}
		}
		return titles;
	}

	/** Scrolls to the list's end until all rows are there; the footer then says there are no more. */
	private static void pageToEnd(ListView list, List<String> all) {
		assertTrue(AppRunner.runUntil(() -> {
			if (list.canScrollVertically(1)) {
				// Drags from near the bottom to near the top over 3000 ms, and only while the list
				// can still scroll down. The load fires when the scroll comes to rest at the end,
				// through PullToRefreshListView.onScrollStateChanged.
				AppRunner.drag(list, 100, list.getHeight() - 10, 100, 10, 3000);
			}
			return titles(list).size() == all.size();
		}, 20000));
		assertEquals(all, titles(list));
		// The short wait lets the footer change its text before it is read.
		AppRunner.runUntil(() -> false, 300);
		View last = list.getChildAt(list.getChildCount() - 1);
		// The last laid-out child is the footer TextView, now showing the end-of-data text.
		assertEquals("没有更多数据", ((TextView) last).getText().toString());
	}

	private static void tapRow(View list, String title) {
		for (TextView text : AppRunner.find(list, TextView.class)) {
			// Rows are found by their title view's id and text, and the tap goes to the row
			// holding that view; if none matches, an AssertionError is thrown.
			if (text.getId() == R.id.news_list_item_title && text.getText().toString().equals(title)) {
				((View) text.getParent()).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** True when the image shows the server's picture of the url. */
	private static boolean shows(ImageView image, String url) {
		// False until the view holds a bitmap; the comparison then looks only at pixel (1,1).
		if (!(image.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		try (InputStream in = new URL(url).openStream()) {
			return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1)
					== BitmapFactory.decodeStream(in).getPixel(1, 1);
		} catch (Exception e) {
			// A failed fetch or decode becomes an AssertionError that names the url.
			throw new AssertionError(url, e);
		}
	}
}
