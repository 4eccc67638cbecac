/*
 * Drives the app under Robolectric, starting from the launcher, to check the video detail screen
 * and the favourites list against the fake news server's JSON. Each test opens a detail screen
 * through ArticleJobsTest.open and then reads back views, recorded intents and toasts. The objects
 * that news() returns are edited in place between steps, so a later open of the same row sees the
 * changed data. The favourites test depends on call order: items favourited on the detail screens
 * appear in the list, and an unfavourite made there shows only when the list is opened again.
 */
package com.drabetro.android;

import static com.drabetro.android.ArticleJobsTest.html;
import static com.drabetro.android.ArticleJobsTest.news;
import static com.drabetro.android.ArticleJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.database.ContentDao;
import com.drabetro.model.FavoriteItem;
import com.drabetro.nstv.R;
import com.drabetro.server.NewsServer;
import com.drabetro.start.AppRunner;
import com.drabetro.util.DateUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Watching a video from a home row, favourites of articles and videos, read items. */
@RunWith(RobolectricTestRunner.class)
public class VideoAndFavouriteJobsTest {

	@Before
	public void server() throws Exception {
		// Reset before each test, because the tests below change the served items in place.
		NewsServer.start().reset();
	}

	@Test
	public void videoShowsItsDetailsPlaysIsReadAndShares() throws Exception {
		// news(105) is the server's own item object, so this put changes what later requests
		// return.
		JSONObject item = news(105).put("commentcount", 120);
		Activity home = AppRunner.startFromLauncher();
		// Home row 5 is item 105, the video, the same row NewsListJobsTest taps for a video.
		DrabeTroVideosDetail video = open(home, 5);
		TextView title = (TextView) video.findViewById(R.id.video_detail_title);
		// The detail fills asynchronously, so waiting on the title keeps the reads below from
		// running before the fields are set.
		assertTrue(AppRunner.runUntil(() -> item.optString("title").equals(title.getText().toString()), 20000));
		// published is in seconds, hence the times 1000 for Date, and the source follows after
		// three spaces.
		assertEquals(DateUtil.formatDate(new Date(item.getLong("published") * 1000)) + "   " + item.getString("source"),
				text(video, R.id.video_from_title));
		assertEquals(item.getString("description"), text(video, R.id.description_tv));
		// A count of 120 is shown as 99+, so any count above 99 is capped in the toolbar.
		assertEquals("99+", text(video, R.id.tool_comment_number));
		assertTrue(ArticleJobsTest.shows((ImageView) video.findViewById(R.id.surfaceView), item.getString("thumb")));
		ContentDao read = new ContentDao(video);
		// Only opening the detail has happened so far, and that alone marks 105 read in the local
		// database.
		assertTrue(read.isRead(105));
		read.close();

		video.findViewById(R.id.vedio_play_btn).performClick();
		Intent play = shadowOf(video).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.parse(item.getString("videourl")), play.getData());
		assertEquals("video/*", play.getType());

		// The sms body joins the title, the share URL and the description with ### between them.
		Intent sms = ArticleJobsTest.share(video, "sms");
		assertEquals(Uri.parse("smsto:"), sms.getData());
		assertEquals(item.getString("title") + "###" + item.getString("shareurl") + "###" + item.getString("description"),
				sms.getStringExtra("sms_body"));

		// The screen is opened again so that the empty videourl is fetched, and play then gives an
		// alert and starts nothing.
		item.put("videourl", "");
		video = open(home, 5);
		TextView again = (TextView) video.findViewById(R.id.video_detail_title);
		assertTrue(AppRunner.runUntil(() -> again.getText().length() > 0, 20000));
		video.findViewById(R.id.vedio_play_btn).performClick();
		assertEquals(video.getString(R.string.wrong_data_null),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(video).getNextStartedActivity());

		// The wait is on the toast because the screen fills none of its fields in this case.
		item.put("modelid", 2); // the server no longer has the video
		DrabeTroVideosDetail gone = open(home, 5);
		assertTrue(AppRunner.runUntil(() -> gone.getString(R.string.wrong_data_null)
				.equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	@Test
	public void favouritesAreListedReadOpenAndUnfavourited() throws Exception {
		Activity home = AppRunner.startFromLauncher();
		DrabeTroArticaleDetail article = open(home, 4);
		html(article);
		// Each toggle reports its direction only through a toast, and the first press gives ToFav.
		assertEquals(home.getString(R.string.ToFav), favourite(article));
		DrabeTroVideosDetail video = open(home, 5);
		TextView title = (TextView) video.findViewById(R.id.video_detail_title);
		assertTrue(AppRunner.runUntil(() -> title.getText().length() > 0, 20000));
		assertEquals(home.getString(R.string.ToFav), favourite(video));

		DrabeTroFavNews favourites = openFavourites(home);
		ListView list = AppRunner.find(favourites.getWindow().getDecorView(), ListView.class).get(0);
		// The article comes before the video, which is the order they were favourited above.
		assertEquals(Arrays.asList(news(104).getString("title"), news(105).getString("title")), titles(list));
		for (int i = 0; i < 2; i++) { // both were read
			// 0xFF888888 is the grey used for read titles.
			assertEquals(0xFF888888, ((TextView) list.getChildAt(i).findViewById(R.id.news_list_item_title))
					.getCurrentTextColor());
		}

		// Row 1 is the video, and the recorded intent names the detail class and carries contentid
		// 105.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent opened = shadowOf(favourites).getNextStartedActivity();
		assertEquals(DrabeTroVideosDetail.class.getName(), opened.getComponent().getClassName());
		assertEquals(105, opened.getIntExtra("contentid", 0));
		// The favourited icon is checked before the content has loaded, so the favourite state
		// does not wait on the server.
		video = AppRunner.start(opened);
		assertEquals(home.getString(R.string.txicon_favorited), text(video, R.id.tool_favorite_imgBtn));
		TextView loaded = (TextView) video.findViewById(R.id.video_detail_title);
		assertTrue(AppRunner.runUntil(() -> loaded.getText().length() > 0, 20000));
		// The second press unfavourites: the toast is UnFav and the icon text goes back.
		assertEquals(home.getString(R.string.UnFav), favourite(video));
		assertEquals(home.getString(R.string.txicon_to_favorite), text(video, R.id.tool_favorite_imgBtn));

		// A new favourites screen is opened, so the removal shows without refreshing the old one.
		list = AppRunner.find(openFavourites(home).getWindow().getDecorView(), ListView.class).get(0);
		assertEquals(Arrays.asList(news(104).getString("title")), titles(list));
	}

	/**
	 * Returns the latest toast, which tells which way the toggle went.
	 */
	private static String favourite(Activity screen) {
		screen.findViewById(R.id.tool_favorite_imgBtn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The right menu's favourites tile, tapped. */
	private static DrabeTroFavNews openFavourites(Activity home) throws Exception {
		// send_btn on home opens the secondary sliding menu, whose grid fills asynchronously.
		home.findViewById(R.id.send_btn).performClick();
		View grid = DrabeTro.getSlidingMenu().getSecondaryMenu().findViewById(R.id.app_square_gridview);
		// One-slot array so that the lambda can hand out the matched tile.
		View[] tile = new View[1];
		assertTrue(AppRunner.runUntil(() -> {
			for (TextView name : AppRunner.find(grid, TextView.class)) {
				if ("收藏".equals(name.getText().toString())) {
					// The tile is matched by its exact label text, and the label's parent is taken
					// as the clickable cell.
					tile[0] = (View) name.getParent();
				}
			}
			return tile[0] != null;
		}, 10000));
		tile[0].performClick();
		// The tap only records an intent, and AppRunner.start builds the favourites activity from
		// it.
		return AppRunner.start(shadowOf(home).getNextStartedActivity());
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Entries that are not FavoriteItem are skipped, so only favourite titles are
			// compared.
			if (list.getItemAtPosition(i) instanceof FavoriteItem) {
				titles.add(((FavoriteItem) list.getItemAtPosition(i)).getTitle());
			}
		}
		return titles;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
