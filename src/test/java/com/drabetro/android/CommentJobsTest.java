/*
 * Robolectric tests that drive an article's comments screen against a NewsServer reset before each
 * test: reading pages of comments with quoted replies, posting and replying, and liking and
 * reporting. Each test reaches the screen through openComments, which starts from the launcher and
 * follows the article's comment button. Helpers then poll the UI with AppRunner.runUntil, read the
 * list's CommentItem contents, and return the toast that a tap raises. Tests read and change the
 * server's seed data directly through NewsServer.start().state().
 */
package com.drabetro.android;

import static com.drabetro.android.ArticleJobsTest.html;
import static com.drabetro.android.ArticleJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.cmsview.SubCommentView;
import com.drabetro.model.CommentItem;
import com.drabetro.model.UserInfo;
import com.drabetro.nstv.R;
import com.drabetro.server.NewsServer;
import com.drabetro.start.AppRunner;
import com.drabetro.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The comments of an article (its topic 1104 holds three: 6 replies to 5, which replies to 4). */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

	@Before
	public void server() throws Exception {
		// The tests add comments and swap users, so each one needs the same seed data to begin
		// with.
		NewsServer.start().reset();
	}

	@Test
	public void commentsAreReadWithTheirRepliesAPageAtATime() throws Exception {
		// Each new id is the array's current length plus one, and the array grows on every put.
		// With the 18 seed comments that the posting test counts, the ten new ones get ids 19 to
		// 28.
		JSONArray all = NewsServer.start().state().getJSONArray("comments");
		for (int i = 0; i < 10; i++) {
			all.put(new JSONObject().put("commentid", all.length() + 1).put("topicid", 1104)
					.put("nickname", "Guest").put("location", "Kiel").put("content", "Comment " + i));
		}
		DrabeTroComment screen = openComments();
		ListView list = list(screen);
		// The first page holds ten comments, newest first, so the last one added is on top.
		assertTrue(AppRunner.runUntil(() -> contents(list).size() == 10, 20000));
		assertEquals("Comment 9", contents(list).get(0));
		// Each drag scrolls to the end of the list until the next page adds the three seed
		// comments of this topic, for 13 in all.
		assertTrue(AppRunner.runUntil(() -> {
			AppRunner.drag(list, 100, list.getHeight() - 10, 100, 10, 1000);
			return contents(list).size() == 13;
		}, 20000));

		// the oldest reply quotes the comments it follows, the first one on top
		ViewGroup quotes = (ViewGroup) row(list, 10).findViewById(R.id.sub_item);
		assertEquals(2, quotes.getChildCount());
		assertEquals(all.getJSONObject(3).getString("content"), quoted(quotes, 0));
		assertEquals(all.getJSONObject(4).getString("content"), quoted(quotes, 1));
		assertTrue(quotes.getChildAt(0) instanceof SubCommentView);
	}

	@Test
	public void postingWantsALoginAndTextAndListsTheCommentAndReplies() throws Exception {
		DrabeTroComment screen = openComments();
		ListView list = list(screen);
		// The topic's three seed comments.
		assertTrue(AppRunner.runUntil(() -> contents(list).size() == 3, 20000));
		EditText edit = (EditText) screen.findViewById(R.id.comment_edit);

		// No user is saved yet, so sending opens the login screen instead of posting.
		edit.setText("Sundays too, please");
		screen.findViewById(R.id.comment_send_btn).performClick();
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals(DrabeTroLoginActivity.class.getName(), login.getComponent().getClassName());

		JSONObject reader = NewsServer.start().state().getJSONArray("users").getJSONObject(0);
		// The copy has a changed authtoken, so the server refuses the post. Copying through
		// toString leaves the server's own user record untouched.
		AppUtils.saveUserInfo(screen, new UserInfo(new JSONObject(reader.toString()).put("authtoken", "old")));
		assertEquals("Please log in first", send(screen, "Sundays too, please"));
		AppUtils.saveUserInfo(screen, new UserInfo(reader));
		assertEquals(screen.getString(R.string.Weibo_Message_NULL), send(screen, "  "));
		// Still 18 comments, so neither refused send reached the server.
		assertEquals(0, NewsServer.start().state().getJSONArray("comments").length() - 18);

		assertEquals(screen.getString(R.string.Weibo_Comment_Success), send(screen, "Sundays too, please"));
		assertTrue(AppRunner.runUntil(() -> contents(list).size() == 4, 20000));
		assertEquals("Sundays too, please", contents(list).get(0));
		assertEquals("reader[]", ((TextView) list.getChildAt(0).findViewById(R.id.comment_list_item_name))
				.getText().toString());

		// Reply sets the edit hint to the reply prefix plus the comment's nickname.
		tapAction(list, 0, 0); // reply
		assertEquals(screen.getString(R.string.comment_reply_to) + "reader", edit.getHint().toString());
		assertEquals(screen.getString(R.string.Weibo_Comment_Success), send(screen, "Agreed"));
		assertTrue(AppRunner.runUntil(() -> contents(list).size() == 5, 20000));
		// The reply is listed first and carries the comment it answers as its first reply. After
		// sending, the hint goes back to the plain comment hint.
		CommentItem reply = (CommentItem) list.getItemAtPosition(0);
		assertEquals("Agreed", reply.getContent());
		assertEquals("Sundays too, please", reply.getReplies().get(0).getContent());
		assertEquals(screen.getString(R.string.comment_hint), edit.getHint().toString());
	}

	@Test
	public void aCommentIsLikedOnceAndReported() throws Exception {
		DrabeTroComment screen = openComments();
		JSONObject reader = NewsServer.start().state().getJSONArray("users").getJSONObject(0);
		AppUtils.saveUserInfo(screen, new UserInfo(reader));
		ListView list = list(screen);
		assertTrue(AppRunner.runUntil(() -> contents(list).size() == 3, 20000));

		assertEquals(screen.getString(R.string.comment_liked), tapAction(list, 2, 1));
		String liked = "3 " + screen.getString(R.string.Surport);
		assertTrue(AppRunner.runUntil(() -> contents(list).size() == 3 && liked.equals(((TextView) row(list, 2)
				.findViewById(R.id.news_list_item_ding)).getText().toString()), 20000));
		// A second like and a second report each come back as a refusal toast from the server's
		// message.
		assertEquals("You have already liked this comment", tapAction(list, 2, 1));
		assertEquals(screen.getString(R.string.comment_reported), tapAction(list, 2, 2));
		assertEquals("You have already reported this comment", tapAction(list, 2, 2));
	}

	/** The library article's comment button, from the home row. */
	private static DrabeTroComment openComments() throws Exception {
		DrabeTroArticaleDetail article = open(AppRunner.startFromLauncher(), 4);
		html(article);
		article.findViewById(R.id.tool_comment_imgBtn).performClick();
		Intent comments = shadowOf(article).getNextStartedActivity();
		// 1104 is the topic that the seed comments belong to.
		assertEquals(1104, comments.getIntExtra("topicid", 0));
		return AppRunner.start(comments);
	}

	private static String send(DrabeTroComment screen, String text) {
		((EditText) screen.findViewById(R.id.comment_edit)).setText(text);
		// Returns the toast that the send raises, or null if none comes within ten seconds.
		return toastAfter(() -> screen.findViewById(R.id.comment_send_btn).performClick());
	}

	/** Taps the row, picks the action (0 reply, 1 like, 2 report); returns the toast it brings. */
	private static String tapAction(ListView list, int row, int action) {
		// The item click opens a dialog of actions, and the action index picks its item.
		list.performItemClick(row(list, row), row, row);
		return toastAfter(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action));
	}

	/** The list's row at position, scrolled into view. */
	private static View row(ListView list, int position) {
		// setSelection alone may not lay the row out yet, so the loop waits up to two seconds
		// until it is visible. The child index is relative to the first visible row: for position
		// 10 with row 8 first visible, the result is child 2.
		list.setSelection(position);
		AppRunner.runUntil(() -> list.getFirstVisiblePosition() <= position
				&& list.getLastVisiblePosition() >= position, 2000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String toastAfter(Runnable tap) {
		// Counting toasts before the tap means only a toast that the tap itself raises is
		// returned.
		int before = ShadowToast.shownToastCount();
		tap.run();
		AppRunner.runUntil(() -> ShadowToast.shownToastCount() > before, 10000);
		return ShadowToast.shownToastCount() > before ? ShadowToast.getTextOfLatestToast() : null;
	}

	private static ListView list(Activity screen) {
		// The first ListView found under the window's decor view.
		return AppRunner.find(screen.getWindow().getDecorView(), ListView.class).get(0);
	}

	private static List<String> contents(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Items that are not CommentItems are skipped, so list rows of other types do not
			// count.
			if (list.getItemAtPosition(i) instanceof CommentItem) {
				out.add(((CommentItem) list.getItemAtPosition(i)).getContent());
			}
		}
		return out;
	}

	private static String quoted(ViewGroup quotes, int i) {
		// The second child of each quote view holds the quoted text.
		return ((TextView) ((ViewGroup) quotes.getChildAt(i)).getChildAt(1)).getText().toString();
	}
}
