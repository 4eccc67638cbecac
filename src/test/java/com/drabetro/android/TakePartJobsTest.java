/*
 * Robolectric tests of votes, surveys and event sign-ups opened from the right sliding menu, run
 * against a NewsServer whose state is reset before each test and checked afterwards. openTile
 * finds the menu tile whose title the server's apps list gives for a type, and starts the list
 * screen it opens. tapRow then yields the detail screen's intent. choose, fields and submitRefused
 * drive that screen, while texts, checked and alert read back what it shows. logIn stores the seed
 * user as the logged-in user, so the server accepts the submission.
 */
package com.drabetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drabetro.adapter.VoteResultAdapter;
import com.drabetro.model.UserInfo;
import com.drabetro.model.VoteOption;
import com.drabetro.nstv.R;
import com.drabetro.server.NewsServer;
import com.drabetro.start.AppRunner;
import com.drabetro.util.AppUtils;
import com.drabetro.view.refresh.PullToRefreshListView;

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

/** Votes, surveys and events from the right menu: vote, answer, sign up. */
@RunWith(RobolectricTestRunner.class)
public class TakePartJobsTest {

	/**
	 * The launcher screen. It is the context for saving the login and reading strings, and the
	 * activity whose started intents openTile reads.
	 */
	private Activity home;
	/**
	 * The server's live JSON state. Tests read tallies, ballots, answers and sign-ups from it
	 * after submitting.
	 */
	private JSONObject state;

	@Before
	public void setUp() throws Exception {
		NewsServer.start().reset();
		state = NewsServer.start().state();
		home = AppRunner.startFromLauncher();
	}

	@Test
	public void voteInAPollAndSeeTheResults() throws Exception {
		// Logged in first, so the first submit goes to the server rather than the login screen.
		logIn();
		Activity votes = openTile("app:vote");
		assertEquals(Arrays.asList("Which park should get new benches?", "Which sports should the new hall host?",
				"Best stall at the winter market"), texts(votes, R.id.news_list_item_title));
		Activity vote = AppRunner.start(tapRow(votes, 0));
		// The first row opens vote 501.
		assertEquals(501, vote.getIntent().getIntExtra("contentid", 0));
		choose(vote, 1);
		vote.findViewById(R.id.send_btn).performClick();
		// 3 and 1 votes before, one more for the second option
		assertTrue(AppRunner.runUntil(() -> texts(vote, R.id.textShowProgress).size() == 2, 10000));
		// From 3 and 1 votes, one more for the second option gives 3 of 5 and 2 of 5, shown as 60%
		// and 40%.
		assertEquals(Arrays.asList("Riverside park", "Old harbour green"), texts(vote, R.id.column_name_show));
		assertEquals(Arrays.asList("60%", "40%"), texts(vote, R.id.textShowProgress));
		// Once the results are shown, the send button is hidden.
		assertEquals(View.GONE, vote.findViewById(R.id.send_btn).getVisibility());

		// the same user again: refused, the tallies stay
		Activity again = AppRunner.start(new Intent(vote.getIntent()));
		choose(again, 0);
		assertEquals("You have already voted", submitRefused(again));
		// The first option keeps its 3 votes, and only the one ballot is stored.
		assertEquals(3, item(501).getJSONArray("options").getJSONObject(0).getInt("votes"));
		assertEquals(1, state.getJSONArray("ballots").length());
	}

	@Test
	public void voteChoiceLimitsAndRefusals() throws Exception {
		Activity votes = openTile("app:vote");
		// Row 1 allows at most 2 of its 4 options.
		Activity vote = AppRunner.start(tapRow(votes, 1)); // up to 2 of 4
		choose(vote, 0);
		choose(vote, 2);
		choose(vote, 3);
		// The third pick is refused with an alert and left unchecked.
		assertEquals(home.getString(R.string.OverItemNumber), alert());
		assertEquals(Arrays.asList(true, false, true, false), checked(vote));
		// logged out, submit asks to log in
		vote.findViewById(R.id.send_btn).performClick();
		Intent login = shadowOf(vote).getNextStartedActivity();
		assertEquals(DrabeTroLoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is opened with isRegistActivity set to 0.
		assertEquals(0, login.getIntExtra("isRegistActivity", -1));
		logIn();
		vote.findViewById(R.id.send_btn).performClick();
		ListView results = (ListView) vote.findViewById(R.id.vote_list);
		// The adapter changes to VoteResultAdapter once the server accepts the vote and the
		// results replace the options.
		assertTrue(AppRunner.runUntil(() -> results.getAdapter() instanceof VoteResultAdapter, 10000));
		List<String> percents = new ArrayList<String>();
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			percents.add(((VoteOption) results.getAdapter().getItem(i)).getPercent());
		}
		assertEquals(Arrays.asList("50", "17", "33", "0"), percents);

		// the server, too, takes no more than the maximum, and only from a user
		assertEquals("Please log in first", DrabeTro.getDataManager().vote(502, "2", "token-2").getString("message"));
		// Once user 2 exists, the next call passes the login check and reaches the choice limit:
		// three options exceed this vote's maximum of 2.
		state.getJSONArray("users").put(new JSONObject().put("userid", 2).put("authtoken", "token-2"));
		assertEquals("Choose 1 to 2 of the options",
				DrabeTro.getDataManager().vote(502, "2,3,4", "token-2").getString("message"));

		// an ended vote takes no choice, and the server refuses it
		Activity ended = AppRunner.start(tapRow(votes, 2));
		choose(ended, 0);
		assertEquals(home.getString(R.string.HadStop), alert());
		assertEquals(Arrays.asList(false, false, false), checked(ended));
		assertEquals("This vote has ended", submitRefused(ended));
	}

	@Test
	public void answerASurvey() throws Exception {
		Activity surveys = openTile("app:survey");
		// The survey list is opened with isVote set to 0.
		assertEquals(0, surveys.getIntent().getIntExtra("isVote", -1));
		assertEquals(Arrays.asList("How do you get to work?", "Library opening hours"),
				texts(surveys, R.id.news_list_item_title));
		Activity survey = AppRunner.start(tapRow(surveys, 0));
		// Waits for the form's four radio buttons to load.
		assertTrue(AppRunner.runUntil(() -> AppRunner.find(survey.getWindow().getDecorView(), RadioButton.class).size() == 4, 10000));
		// the required question left empty is refused
		assertEquals("Please fill in: How do you usually travel?", submitRefused(survey));
		// The refused submit created no answers array on the server.
		assertFalse(state.has("answers"));

		// The third radio button is stored as "Bicycle" under "transport", and the text field is
		// stored under "wish".
		AppRunner.find(survey.getWindow().getDecorView(), RadioButton.class).get(2).performClick();
		AppRunner.find(survey.getWindow().getDecorView(), EditText.class).get(0).setText("More bike lanes");
		survey.findViewById(R.id.send_btn).performClick();
		// On success the form closes and shows the sent toast.
		assertTrue(AppRunner.runUntil(survey::isFinishing, 10000));
		assertEquals(home.getString(R.string.FormSent), ShadowToast.getTextOfLatestToast());
		JSONObject kept = state.getJSONArray("answers").getJSONObject(0);
		assertEquals(511, kept.getInt("contentid"));
		// No login happens in this test, and the answer is stored with userid 0.
		assertEquals(0, kept.getInt("userid"));
		assertEquals("Bicycle", kept.getJSONObject("answers").getString("transport"));
		assertEquals("More bike lanes", kept.getJSONObject("answers").getString("wish"));
	}

	@Test
	public void signUpForAnEvent() throws Exception {
		Activity events = openTile("app:activity");
		assertEquals(Arrays.asList("Riverside clean-up day", "Autumn harvest fair"), texts(events, R.id.action_title));
		Activity event = AppRunner.start(tapRow(events, 0));
		assertEquals(521, event.getIntent().getIntExtra("contentid", 0));
		// The sign-up form has three text fields, loaded from the server.
		assertTrue(AppRunner.runUntil(() -> fields(event).size() == 3, 10000));
		assertEquals("Riverside clean-up day", ((TextView) event.findViewById(R.id.form_title)).getText().toString());
		event.findViewById(R.id.send_btn).performClick();
		// Logged out, sending opens the login screen.
		assertEquals(DrabeTroLoginActivity.class.getName(), shadowOf(event).getNextStartedActivity().getComponent().getClassName());

		logIn();
		fields(event).get(0).setText("Ann Reader");
		// Only the name is filled, so the phone field is refused as missing.
		assertEquals("Please fill in: Phone", submitRefused(event));
		fields(event).get(1).setText("555 0100");
		event.findViewById(R.id.send_btn).performClick();
		assertTrue(AppRunner.runUntil(event::isFinishing, 10000));
		assertEquals(home.getString(R.string.FormSent), ShadowToast.getTextOfLatestToast());
		JSONObject kept = state.getJSONArray("signups").getJSONObject(0);
		assertEquals(1, kept.getInt("userid"));
		assertEquals("Ann Reader", kept.getJSONObject("answers").getString("realname"));
		assertEquals("555 0100", kept.getJSONObject("answers").getString("phone"));
		// The third field was left empty, so no "note" is stored.
		assertFalse(kept.getJSONObject("answers").has("note"));

		// an ended event is refused
		Activity ended = AppRunner.start(tapRow(events, 1));
		assertTrue(AppRunner.runUntil(() -> fields(ended).size() == 3, 10000));
		fields(ended).get(0).setText("Ann Reader");
		fields(ended).get(1).setText("555 0100");
		assertEquals("This has ended", submitRefused(ended));
		// The ended event's refusal stored nothing: there is still one sign-up.
		assertEquals(1, state.getJSONArray("signups").length());
	}

	@Test
	public void listsLoadTheNextPageAtTheirEnd() throws Exception {
		JSONArray news = state.getJSONArray("news");
		for (int i = 0; i < 10; i++) {
			// Ten more events, contentids 530 to 539, added to the two seed events.
			news.put(new JSONObject().put("contentid", 530 + i).put("catid", 0).put("modelid", 7)
					.put("title", "Event " + i).put("fields", new JSONArray()));
		}
		Activity events = openTile("app:activity");
		ListView list = ((PullToRefreshListView) events.findViewById(R.id.take_part_list)).getRefreshableView();
		// The adapter counts one item beyond the event rows, hence the minus one. The first page
		// shows 10 events.
		assertEquals(10, list.getAdapter().getCount() - 1);
		AppRunner.failNextPage(list); // then it is asked for again
		// The drags repeat until the failed page is asked for again and adds the remaining 2
		// events, for 12.
		assertTrue(AppRunner.runUntil(() -> {
			AppRunner.drag(list, 100, list.getHeight() - 10, 100, 10, 300);
			return list.getAdapter().getCount() - 1 == 12;
		}, 20000));
	}

	/** Saves the seed user as the login screen does. */
	private void logIn() throws Exception {
		// The seed user record is saved as is, so its authtoken matches the server's.
		AppUtils.saveUserInfo(home, new UserInfo(state.getJSONArray("users").getJSONObject(0)));
	}

	/** Taps the right menu's tile of that type and starts the list it opens, loaded. */
	private Activity openTile(String type) throws Exception {
		DrabeTro.getSlidingMenu().showSecondaryMenu();
		GridView grid = (GridView) DrabeTro.getSlidingMenu().getSecondaryMenu().findViewById(R.id.app_square_gridview);
		JSONArray apps = state.getJSONArray("apps");
		String title = null;
		// If several apps share the type, the last one's title is used.
		for (int i = 0; i < apps.length(); i++) {
			if (apps.getJSONObject(i).getString("type").equals(type)) {
				title = apps.getJSONObject(i).getString("title");
			}
		}
		// Waits until the grid shows more named tiles than the server lists apps.
		assertTrue(AppRunner.runUntil(() -> texts(grid, R.id.tvAppName).size() > apps.length(), 10000));
		// The title's index among the grid's name texts is used as the child index, so the tile
		// must be laid out in the same order.
		grid.getChildAt(texts(grid, R.id.tvAppName).indexOf(title)).findViewById(R.id.ivAppIcon_laytou).performClick();
		Activity list = AppRunner.start(AppRunner.nextStarted(home, 5000));
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.take_part_list);
		// More than one child means rows have loaded in the pull-to-refresh list.
		assertTrue(AppRunner.runUntil(() -> pull.getRefreshableView().getChildCount() > 1, 10000));
		return list;
	}

	private static Intent tapRow(Activity list, int row) {
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.take_part_list)).getRefreshableView();
		// The child index equals the row only while the list is scrolled to its top. Returns the
		// intent the tap starts, without starting it.
		rows.performItemClick(rows.getChildAt(row), row, row);
		return shadowOf(list).getNextStartedActivity();
	}

	/** Taps a vote's option row once the options are shown. */
	private static void choose(Activity vote, int row) {
		ListView options = (ListView) vote.findViewById(R.id.vote_list);
		// Waits until the option rows exist before clicking.
		assertTrue(AppRunner.runUntil(() -> options.getChildCount() > row, 10000));
		options.getChildAt(row).performClick();
		// Lets the click's effects, such as an alert, run before the caller checks them.
		AppRunner.runUntil(() -> false, 100);
	}

	private static List<Boolean> checked(Activity vote) {
		List<Boolean> out = new ArrayList<Boolean>();
		// One checkbox per option row, in the order AppRunner.find returns them.
		for (CheckBox box : AppRunner.find(vote.findViewById(R.id.vote_list), CheckBox.class)) {
			out.add(box.isChecked());
		}
		return out;
	}

	private static List<EditText> fields(Activity form) {
		return AppRunner.find(form.findViewById(R.id.form_view), EditText.class);
	}

	/** Taps submit and returns the message of the dialog that comes up. */
	private static String submitRefused(Activity screen) {
		// Comparing with the dialog shown before the tap means only a dialog raised by this submit
		// counts. The assert fails if none appears within ten seconds.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		screen.findViewById(R.id.send_btn).performClick();
		assertTrue(AppRunner.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 10000));
		return alert();
	}

	/**
	 * The server's record with that contentid, or null if there is none.
	 */
	private JSONObject item(int contentid) throws Exception {
		JSONArray news = state.getJSONArray("news");
		for (int i = 0; i < news.length(); i++) {
			if (news.getJSONObject(i).getInt("contentid") == contentid) {
				return news.getJSONObject(i);
			}
		}
		return null;
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static List<String> texts(Activity activity, int id) {
		return texts(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Collects the text of every TextView under the root with that id, in the order AppRunner.find
	 * returns them.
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
}
