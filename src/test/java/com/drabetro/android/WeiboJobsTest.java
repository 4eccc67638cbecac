/*
 * Checks the Weibo timeline, a post's page, its picture viewer, and sharing, reposting, commenting
 * and following through the app's Weibo code. WeiboSdk's shared instance records each call in
 * getSent(). Every test resets the server and nulls the static TokenStore instance and
 * ShareManager token by reflection, so it starts signed out, as a new process would. Recorded
 * calls are read by index from a size taken before each action, because the list lives as long as
 * the singleton. The Weibo screens are reached from home through the right menu's grid cell.
 */
package com.drabetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.model.CommentItem;
import com.drabetro.model.WeiboDetail;
import com.drabetro.nstv.R;
import com.drabetro.server.NewsServer;
import com.drabetro.share.ShareManager;
import com.drabetro.share.TokenStore;
import com.drabetro.share.weibo.sdk.WeiboSdk;
import com.drabetro.start.AppRunner;
import com.drabetro.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The weibo timeline and a post, sharing to Weibo, repost, comment and follow. */
@RunWith(RobolectricTestRunner.class)
public class WeiboJobsTest {

	/**
	 * Its sent list is not cleared in setUp, so tests count from a size taken first.
	 */
	private final WeiboSdk sina = WeiboSdk.getInstance();

	@Before
	public void setUp() throws Exception {
		NewsServer.start().reset();
		// a new process: no token in memory, a store for this run's app
		forget(TokenStore.class, "instance");
		// ShareManager.token holds the token in memory; clearing it alone, as the third test does
		// later, leaves the stored token in place.
		forget(ShareManager.class, "token");
	}

	@Test
	public void timelinePagesAndAPostShowsItsTextPicturesAndComments() throws Exception {
		JSONObject server = NewsServer.start().state();
		// Nine older posts and nine replies to post 601 are added so that each list needs a second
		// page. The times fall as i rises, so "Older 9" and "Reply 9" are the oldest.
		for (int i = 1; i <= 9; i++) {
			server.getJSONArray("weibo").put(new JSONObject().put("id", 610 + i).put("content", "Older " + i)
					.put("time", 1765700000 - i).put("user", new JSONObject().put("name", "NSTV News")));
			server.getJSONArray("weibocomments").put(new JSONObject().put("id", 10 + i).put("weiboid", 601)
					.put("content", "Reply " + i).put("time", 1765800000 - i));
		}
		DrabeTroWeibo timeline = AppRunner.start(openWeibo());
		ListView list = (ListView) timeline.findViewById(R.id.weibo_listview);
		// The three seeded posts plus nine added make twelve, and the first page holds ten.
		assertTrue(AppRunner.runUntil(() -> list.getCount() == 10, 10000));
		timeline.findViewById(R.id.weibo_more).performClick();
		assertTrue(AppRunner.runUntil(() -> list.getCount() == 12, 10000));
		// Once all twelve are loaded the more button hides, and the last row is the oldest added
		// post.
		assertEquals(View.GONE, timeline.findViewById(R.id.weibo_more).getVisibility());
		assertEquals("Older 9", ((WeiboDetail) list.getItemAtPosition(11)).getContent());

		// Row 0 is post 601, the one the added replies belong to.
		list.performItemClick(list.getChildAt(0), 0, 0);
		DrabeTroWeibo post = AppRunner.start(AppRunner.nextStarted(timeline, 5000));
		ListView comments = (ListView) post.findViewById(R.id.weibo_listview);
		// Replies page the same way: ten come first, and the eleventh arrives after more.
		assertTrue(AppRunner.runUntil(() -> comments.getCount() == 10, 10000));
		View block = post.findViewById(R.id.weibo_post);
		assertEquals(server.getJSONArray("weibo").getJSONObject(0).getString("content"),
				((TextView) block.findViewById(R.id.weibo_content)).getText().toString());
		// The first comment is a seeded one, ahead of the older added replies.
		assertEquals("Does it stop at the harbour?", ((CommentItem) comments.getItemAtPosition(0)).getContent());
		post.findViewById(R.id.weibo_more).performClick();
		assertTrue(AppRunner.runUntil(() -> comments.getCount() == 11, 10000));
		assertEquals("Reply 9", ((CommentItem) comments.getItemAtPosition(10)).getContent());

		GridView pics = (GridView) post.findViewById(R.id.weibo_pics);
		// The viewer's title counts pages from 1 out of the total and follows the pager, so
		// setting item 2 gives 3/3.
		assertEquals(3, pics.getCount());
		pics.getChildAt(1).performClick();
		DrabeTroWeiboPics viewer = AppRunner.start(AppRunner.nextStarted(post, 5000));
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.weibo_pics_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("1/3", ((TextView) viewer.findViewById(R.id.title_tv)).getText().toString());
		pager.setCurrentItem(2);
		assertEquals("3/3", ((TextView) viewer.findViewById(R.id.title_tv)).getText().toString());

		// a post the server no longer has
		server.put("weibo", new JSONArray().put(server.getJSONArray("weibo").get(0)));
		// Only the first post remains on the server, so row 1, still listed, opens a post that
		// can't be fetched and raises the wrong-data toast.
		list.performItemClick(list.getChildAt(1), 1, 1);
		AppRunner.start(AppRunner.nextStarted(timeline, 5000));
		assertTrue(AppRunner.runUntil(() -> timeline.getString(R.string.wrong_data_null)
				.equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	@Test
	public void weiboOpensOnlyWhenTheConfigEnablesIt() throws Exception {
		// With weibostate 0 in the served config the cell shows an alert instead of starting a
		// screen, so openWeibo returns null.
		NewsServer.start().state().getJSONObject("config").put("weibostate", 0);
		assertNull(openWeibo());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.WeiboNotCanUse),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void shareSignsInWithoutATokenOrWithAnExpiredOneAndUsesAKeptOne() throws Exception {
		Activity home = AppRunner.startFromLauncher();
		// no token: ShareManager signs in first, then posts what the editor holds
		DrabeTroShare editor = share(home, "Tram opens###http://api.news.example/t/101###Summary");
		// The editor joins the ###-separated parts with single spaces.
		assertEquals("Tram opens http://api.news.example/t/101 Summary", text(editor).getText().toString());
		int before = sina.getSent().size();
		send(editor);
		// A missing token is reported with the access-token error toast, and the post follows the
		// sign-in.
		assertTrue(ShadowToast.showedToast(home.getString(R.string.OAUTH_AccessToken_ERROR)));
		WeiboSdk.Sent sent = sina.getSent().get(before);
		assertEquals("update", sent.action);
		assertEquals("Tram opens http://api.news.example/t/101 Summary", sent.text);
		TokenStore store = TokenStore.getInstance(home);
		assertEquals(sent.token, store.getAccessToken());
		// The stored expiry is an absolute time in ms, checked with a 60 s margin; for example, if
		// EXPIRES_IN were 3600 it must exceed now plus 3,540,000 ms.
		assertTrue(store.getExpiresIn() > System.currentTimeMillis() + (WeiboSdk.EXPIRES_IN - 60) * 1000);

		// an expired token: signed in again, a new token
		store.saveToken(sent.token, store.getAccessSecret(), System.currentTimeMillis() - 1000, store.getUid());
		// With the expiry set a second in the past, this send reports the expired-token toast and
		// signs in again.
		send(share(home, "Second"));
		assertTrue(ShadowToast.showedToast(home.getString(R.string.OAUTH_AccessToken_SXPIRED)));
		String renewed = sina.getSent().get(before + 1).token;
		// The new sign-in gives a different token and replaces the stored one.
		assertNotEquals(sent.token, renewed);
		assertEquals(renewed, store.getAccessToken());

		// the kept token after a restart: posted at once, without signing in
		forget(ShareManager.class, "token");
		editor = share(home, "Third");
		// The stored token is still valid, so send posts at once and finishes the editor without
		// the sign-in wait that send() allows for.
		editor.findViewById(R.id.send_btn).performClick();
		assertTrue(editor.isFinishing());
		assertEquals(renewed, sina.getSent().get(before + 2).token);

		// refused: an empty text, and a platform without an SDK here
		share(home, " ").findViewById(R.id.send_btn).performClick();
		// A text of one space is refused with a toast, and nothing is recorded.
		assertEquals(home.getString(R.string.Weibo_Message_NULL), ShadowToast.getTextOfLatestToast());
		AppUtils.showShare(home, false, "qq", "Fourth", null, null, null);
		((Activity) AppRunner.start(AppRunner.nextStarted(home, 5000))).findViewById(R.id.send_btn).performClick();
		// Passing a platform name skips the sheet, and for qq the editor's send gives the
		// not-usable alert.
		assertEquals(home.getString(R.string.WeiboNotCanUse),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Only three calls were added since before, so the two refused sends recorded nothing.
		assertEquals(before + 3, sina.getSent().size());
	}

	@Test
	public void repostCommentAndFollowAPost() throws Exception {
		DrabeTroWeibo timeline = AppRunner.start(openWeibo());
		ListView list = (ListView) timeline.findViewById(R.id.weibo_listview);
		// The seeded timeline has three posts.
		assertTrue(AppRunner.runUntil(() -> list.getCount() == 3, 10000));
		list.performItemClick(list.getChildAt(0), 0, 0);
		DrabeTroWeibo post = AppRunner.start(AppRunner.nextStarted(timeline, 5000));
		// isShown waits for the post block to become visible, that is, for the post to load.
		assertTrue(AppRunner.runUntil(() -> post.findViewById(R.id.weibo_post).isShown(), 10000));

		// no token yet: the follow waits for the sign-in and is sent as a follow
		int before = sina.getSent().size();
		post.findViewById(R.id.weibo_follow).performClick();
		// The follow is recorded only after the sign-in completes, so the test waits on the count.
		assertTrue(AppRunner.runUntil(() -> sina.getSent().size() > before, 10000));
		assertEquals("follow", sina.getSent().get(before).action);
		// The follow goes out with id 5001, while the repost and the comment below carry the post
		// id 601.
		assertEquals("5001", sina.getSent().get(before).id);

		String[] actions = { "repost", "comment" };
		int[] buttons = { R.id.weibo_repost, R.id.weibo_comment };
		// Repost and comment each open the share editor and reuse the token from the follow's
		// sign-in, which the last assert checks.
		for (int i = 0; i < 2; i++) {
			post.findViewById(buttons[i]).performClick();
			DrabeTroShare editor = AppRunner.start(AppRunner.nextStarted(post, 5000));
			text(editor).setText("Nice " + i);
			editor.findViewById(R.id.send_btn).performClick();
			assertTrue(editor.isFinishing());
			// before+1 is the repost and before+2 the comment, after the follow at before.
			WeiboSdk.Sent sent = sina.getSent().get(before + 1 + i);
			assertEquals(actions[i], sent.action);
			assertEquals("601", sent.id);
			assertEquals("Nice " + i, sent.text);
			assertEquals(sina.getSent().get(before).token, sent.token);
		}
	}

	/** The share editor as the article and video toolbars open it (AppUtils.showShare, then Sina Weibo). */
	private static DrabeTroShare share(Activity home, String text) throws Exception {
		// With a null platform, showShare shows a chooser sheet, and the SinaWeibo item is tapped
		// by its index among the sheet's items.
		AppUtils.showShare(home, false, null, text, null, null, null);
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(sheet).clickOnItem(Arrays.asList(shadowOf(sheet).getItems()).indexOf("SinaWeibo"));
		return AppRunner.start(AppRunner.nextStarted(home, 5000));
	}

	/** Send, then wait for the sign-in (when needed), the post and its toast. */
	private void send(DrabeTroShare editor) {
		int before = sina.getSent().size();
		editor.findViewById(R.id.send_btn).performClick();
		// The test waits for both a new recorded call and the success toast, since a needed
		// sign-in delays the post.
		assertTrue(AppRunner.runUntil(() -> sina.getSent().size() > before
				&& editor.getString(R.string.Weibo_Share_Success).equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	private static EditText text(DrabeTroShare editor) {
		return (EditText) editor.findViewById(R.id.weibo_share_text);
	}

	private static void forget(Class<?> type, String field) throws Exception {
		// Nulls a static field by reflection; passing null as the target only works for a static
		// field.
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Home, the right menu, its Weibo cell: the screen it starts (null when none). */
	private static Intent openWeibo() throws Exception {
		Activity home = AppRunner.startFromLauncher();
		// As for the favourites tile, send_btn opens the right menu and the grid cell is then
		// found by its label.
		home.findViewById(R.id.send_btn).performClick();
		GridView grid = (GridView) DrabeTro.getSlidingMenu().getSecondaryMenu().findViewById(R.id.app_square_gridview);
		View[] cell = new View[1];
		assertTrue(AppRunner.runUntil(() -> {
			for (TextView name : AppRunner.find(grid, TextView.class)) {
				if ("Weibo".equals(name.getText().toString())) {
					cell[0] = (View) name.getParent();
				}
			}
			return cell[0] != null;
		}, 10000));
		cell[0].performClick();
		// This is null when the tap started no activity, as when the config disables Weibo.
		return shadowOf(home).getNextStartedActivity();
	}
}
