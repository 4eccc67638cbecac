/*
 * Robolectric tests that start the app from the launcher against a local NewsServer, tap a
 * home-list row to open the article screen, and check what it shows, links to and shares. The
 * static helpers work in a chain: open waits for the list, taps a row and starts the screen that
 * the tap launched; html waits for the article's WebView to get its HTML; share drives the
 * toolbar's share list. news returns the live item from the server's state, which the tests edit
 * so that the server drops items or fails.
 */
package com.drabetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.model.NewsItem;
import com.drabetro.nstv.R;
import com.drabetro.server.NewsServer;
import com.drabetro.start.AppRunner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reading an article from a home row: its page, the offline copy, its links, sharing it. */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

	@Before
	public void server() throws Exception {
		// Resets the server so that removals and edits made by one test do not carry into the
		// next.
		NewsServer.start().reset();
	}

	@Test
	public void articleShowsWithItsCommentCountAndIsKeptForOffline() throws Exception {
		Activity home = AppRunner.startFromLauncher();
		// In the server's data, home row 4 is the item with contentid 104, just as row 1 is 101
		// and row 2 is 102.
		String content = news(104).getString("content");
		DrabeTroArticaleDetail article = open(home, 4);
		assertEquals(content, html(article));
		assertEquals("3", ((TextView) article.findViewById(R.id.tool_comment_number)).getText().toString());

		NewsServer.start().state().remove("news"); // the server fails: the kept copy shows, as offline
		article = open(home, 4);
		assertEquals(content, html(article));
		assertEquals(article.getString(R.string.net_isnot_response), ShadowToast.getTextOfLatestToast());
		// Clearing the toast makes the next check see only what the third open shows.
		ShadowToast.reset();

		// A null active network is how the connectivity shadow reports being offline. The same
		// kept HTML and toast are still expected.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		article = open(home, 4);
		assertEquals(content, html(article));
		assertEquals(article.getString(R.string.net_isnot_response), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noContentIdOrNoArticleGivesNoData() throws Exception {
		news(101).remove("contentid"); // a row the server sent without its id
		Activity home = AppRunner.startFromLauncher();
		open(home, 1);
		// A condition that never holds turns this into a plain wait of up to 500 ms, so the screen
		// has time to show its toast.
		AppRunner.runUntil(() -> false, 500);
		assertEquals(home.getString(R.string.wrong_data_null), ShadowToast.getTextOfLatestToast());

		NewsServer.start().state().getJSONArray("news").remove(1); // 102 is gone from the server
		DrabeTroArticaleDetail gone = open(home, 2);
		// Without its item the screen finishes itself; the test waits up to 10 s for that.
		assertTrue(AppRunner.runUntil(gone::isFinishing, 10000));
		assertEquals(home.getString(R.string.wrong_data_null), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linksOpenTheItemThePictureTheVideoOrTheLinkPage() throws Exception {
		DrabeTroArticaleDetail article = open(AppRunner.startFromLauncher(), 1);
		List<String> links = new ArrayList<String>();
		// Links are collected in page order. &amp; is unescaped because the HTML attribute holds
		// the escaped form, while a tapped link reaches the client as the plain URL.
		Matcher href = Pattern.compile("href=\"([^\"]*)\"").matcher(html(article));
		while (href.find()) {
			links.add(href.group(1).replace("&amp;", "&"));
		}
		WebView web = (WebView) article.findViewById(R.id.news_content_webview);
		// Calling shouldOverrideUrlLoading directly plays a tap on a link in the page.
		WebViewClient client = shadowOf(web).getWebViewClient();

		client.shouldOverrideUrlLoading(web, links.get(0)); // nstv://105,4
		Intent item = shadowOf(article).getNextStartedActivity();
		assertEquals(DrabeTroVideosDetail.class.getName(), item.getComponent().getClassName());
		// The first number of the nstv link becomes the contentid extra.
		assertEquals(105, item.getIntExtra("contentid", 0));

		client.shouldOverrideUrlLoading(web, links.get(1)); // pic:http://...
		DrabeTroSingleImageShow picture = AppRunner.start(shadowOf(article).getNextStartedActivity());
		// substring(4) strips the "pic:" prefix, leaving the http URL whose picture the image
		// screen must show.
		assertTrue(shows((ImageView) picture.findViewById(R.id.single_image), links.get(1).substring(4)));

		client.shouldOverrideUrlLoading(web, links.get(2)); // .mp4
		Intent play = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.parse(links.get(2)), play.getData());
		assertEquals("video/*", play.getType());

		client.shouldOverrideUrlLoading(web, links.get(3)); // any other link
		DrabeTroWeiboLinkDetail page = AppRunner.start(shadowOf(article).getNextStartedActivity());
		assertEquals("内部跳转", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
		assertEquals(links.get(3), shadowOf((WebView) page.findViewById(R.id.news_content_webview)).getLastLoadedUrl());
	}

	@Test
	public void shareGivesTitleTextLinkAndImageToTheMailApp() throws Exception {
		JSONObject item = news(104);
		DrabeTroArticaleDetail article = open(AppRunner.startFromLauncher(), 4);
		// html is called here only for its wait, so the article has loaded before share is tapped.
		html(article);
		Intent mail = share(article, "email");
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(item.getString("title"), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// EXTRA_TEXT joins title, description and shareurl with "###" between them.
		assertEquals(item.getString("title") + "###" + item.getString("description") + "###"
				+ item.getString("shareurl"), mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse(item.getString("thumbnail")), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Taps the toolbar's share, picks the platform in the share list and returns what it started. */
	static Intent share(Activity screen, String platform) {
		// Entries are matched by their shown label, so platform must equal a list entry exactly.
		screen.findViewById(R.id.tool_free_imgBtn).performClick();
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(sheet).clickOnItem(Arrays.asList(shadowOf(sheet).getItems()).indexOf(platform));
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The server's item. */
	static JSONObject news(int contentid) throws Exception {
		// Returns the server's own object, not a copy, so a test that edits it changes what the
		// server sends. If no item matches, it throws an AssertionError carrying the id.
		JSONArray news = NewsServer.start().state().getJSONArray("news");
		for (int i = 0; i < news.length(); i++) {
			// optInt gives 0 for a missing contentid, so an item without one matches only a
			// request for 0.
			if (news.getJSONObject(i).optInt("contentid") == contentid) {
				return news.getJSONObject(i);
			}
		}
		throw new AssertionError(contentid);
	}

	/** Taps the home list's row (1: the first news) and starts the screen it opens. */
	static <T extends Activity> T open(Activity home, int position) throws Exception {
		ListView list = AppRunner.shownList(home);
		// For position 4, the list must hold at least 6 rows and row 4 must be a NewsItem before
		// the tap, which waits up to 20 s.
		assertTrue(AppRunner.runUntil(() -> list.getCount() > position + 1
				&& list.getItemAtPosition(position) instanceof NewsItem, 20000));
		list.setSelection(position);
		AppRunner.runUntil(() -> list.getLastVisiblePosition() >= position, 2000);
		// getChildAt counts only laid-out rows, so the child index is the position minus the first
		// visible one: if row 2 is the first visible, position 4 is child 2.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		return AppRunner.start(shadowOf(home).getNextStartedActivity());
	}

	/** The HTML the article's page shows, once there is one. */
	static String html(DrabeTroArticaleDetail article) {
		WebView web = (WebView) article.findViewById(R.id.news_content_webview);
		// Waits up to 20 s for the page to receive its HTML through loadDataWithBaseURL.
		assertTrue(AppRunner.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 20000));
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** Waits until the view shows the server's picture at url. */
	static boolean shows(ImageView image, String url) throws Exception {
		Bitmap served;
		// Fetches the same URL so that the served picture can be compared with the shown one.
		try (InputStream in = new URL(url).openStream()) {
			served = BitmapFactory.decodeStream(in);
		}
		// Only the pixel at (1,1) is compared, so the two pictures count as the same when that
		// pixel matches.
		return AppRunner.runUntil(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1) == served.getPixel(1, 1), 20000);
	}
}
