/*
 * Exercises the jobs reached from the home's right menu, and a few linked screens, against
 * NewsServer. These are login, registration and password recovery, avatar upload, the app grid and
 * its cache, weather, search, push messages, QR scanning, the more-apps download and feedback.
 * setUp resets the server, passes the splash, builds DrabeTroHome through a kept controller, opens
 * the right menu and waits for the grid. backHome pauses and resumes that controller so that the
 * menu refreshes, as on a return. newHomeOffline drops the network and starts a fresh home, so
 * that cached data can be checked. Started screens are taken from Robolectric's record of started
 * intents and then started with AppRunner.start.
 */
package com.drabetro.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroAboutUs;
import com.drabetro.android.DrabeTroArticaleDetail;
import com.drabetro.android.DrabeTroActions;
import com.drabetro.android.DrabeTroBaoLiao;
import com.drabetro.android.DrabeTroFavNews;
import com.drabetro.android.DrabeTroLinkErWeiMa;
import com.drabetro.android.DrabeTroLives;
import com.drabetro.android.DrabeTroLoginActivity;
import com.drabetro.android.DrabeTroMessage;
import com.drabetro.android.DrabeTroSearchNews;
import com.drabetro.android.DrabeTroSpTopic;
import com.drabetro.android.DrabeTroVideos;
import com.drabetro.android.DrabeTroVideosDetail;
import com.drabetro.android.DrabeTroVoteAndSurveys;
import com.drabetro.android.DrabeTroWeibo;
import com.drabetro.android.newhome.DrabeTroHome;
import com.drabetro.android.newhome.DrabeTroWeatherActivity;
import com.drabetro.database.DbOperations;
import com.drabetro.model.AppItem;
import com.drabetro.model.NewsItem;
import com.drabetro.model.UploadResult;
import com.drabetro.model.UserInfo;
import com.drabetro.nstv.R;
import com.drabetro.picture.pull.PullToRefreshSampleActivity;
import com.drabetro.server.NewsServer;
import com.drabetro.start.AppRunner;
import com.drabetro.util.AppUtils;
import com.drabetro.util.UiStyles;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.zbar.lib.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The right menu's account, avatar, app grid and weather; search, messages, QR code, more apps. */
@RunWith(RobolectricTestRunner.class)
public class RightMenuJobsTest {
	/**
	 * The server is reset in setUp, so users, apps and weather changed by one test do not reach
	 * the next.
	 */
	private NewsServer server;
	/**
	 * Kept so that backHome can pause and resume this same home; startFromLauncher would return
	 * the activity but not its controller.
	 */
	private ActivityController<DrabeTroHome> homeController;
	private DrabeTroHome home;
	/**
	 * The right menu's view; newHomeOffline replaces it, because a new home builds a new menu.
	 */
	private View right;

	@Before
	public void setUp() throws Exception {
		server = NewsServer.start();
		server.reset();
		// from the launcher, keeping the home's controller so that it can resume as on a return
		Intent next = AppRunner.nextStarted(AppRunner.launchSplash(), 30000);
		homeController = Robolectric.buildActivity(DrabeTroHome.class, next).setup();
		home = homeController.get();
		home.findViewById(R.id.send_btn).performClick();
		right = DrabeTro.getSlidingMenu().getSecondaryMenu();
		// the grid is built (the server's apps and four built-in tiles) before anything is tapped
		int apps = server.state().getJSONArray("apps").length();
		// Waiting for the server's apps plus four tiles keeps the tests from tapping a grid that
		// is half built.
		assertTrue(AppRunner.runUntil(() -> tiles().size() == apps + 4, 10000));
	}

	/** J1: log in, the header shows the member; log out. */
	@Test
	public void logInAndOut() throws Exception {
		right.findViewById(R.id.user_login_tv).performClick();
		// startNext checks the isRegistActivity extra: 0 opens the form as login, 1 as
		// registration.
		DrabeTroLoginActivity login = startNext(home, 0);
		// A null e-mail leaves that field alone; on success the login screen finishes, which is
		// what the wait polls for.
		fill(login, "reader", null, "secret1");
		assertTrue(AppRunner.runUntil(login::isFinishing, 10000));
		// The server's token for the seeded member "reader" is stored through AppUtils.
		assertEquals("token-reader-1", AppUtils.getUserInfo(home).getAuthToken());
		// The header takes the new member only when the home resumes.
		backHome();
		assertEquals("reader", text(right, R.id.user_login_tv));
		// Once a member is logged in, the name field shows the user name and the register field
		// takes a different fixed label; both are compared as literal strings.
		assertEquals("注销", text(right, R.id.user_register_tv));

		right.findViewById(R.id.user_login_tv).performClick();
		// With a member logged in, tapping the name asks for confirmation instead of opening the
		// login screen.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.app_suretogout), shadowOf(confirm).getMessage());
		// Confirming logs out: a user id of 0 is read as no member, and both labels go back to
		// their texts for a visitor.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.runUntil(() -> false, 200);
		assertEquals(0, AppUtils.getUserInfo(home).getUserId());
		assertEquals("点击登录", text(right, R.id.user_login_tv));
		assertEquals("立即注册", text(right, R.id.user_register_tv));
	}

	/** J1: register a new member, who can log in; recover a password by mail. */
	@Test
	public void registerAndRecoverPassword() throws Exception {
		right.findViewById(R.id.user_register_tv).performClick();
		DrabeTroLoginActivity register = startNext(home, 1);
		fill(register, "newreader", "new@news.example", "secret2");
		assertTrue(AppRunner.runUntil(register::isFinishing, 10000));
		// The server appends new members, so the last entry is the member just registered.
		JSONArray users = server.state().getJSONArray("users");
		JSONObject added = users.getJSONObject(users.length() - 1);
		assertEquals("newreader", added.getString("username"));
		UserInfo stored = AppUtils.getUserInfo(home);
		// Registering also logs the new member in: the stored id and token equal the server's
		// record.
		assertEquals(added.getInt("userid"), stored.getUserId());
		assertEquals(added.getString("authtoken"), stored.getAuthToken());
		backHome();
		assertEquals("newreader", text(right, R.id.user_login_tv));

		// Saving an empty UserInfo logs out without the dialog; after the resume, tapping the
		// avatar opens the login screen.
		AppUtils.saveUserInfo(home, new UserInfo());
		backHome();
		right.findViewById(R.id.user_header_image).performClick();
		DrabeTroLoginActivity login = startNext(home, 0);
		// Forget mode hides the password field, so the form below sends only the name and the
		// e-mail.
		login.findViewById(R.id.login_forget_tv).performClick();
		assertEquals(View.GONE, login.findViewById(R.id.login_password_et).getVisibility());
		fill(login, "newreader", "new@news.example", null);
		assertToast("Your password was sent to new@news.example");
		// Once the mail is sent, the form is back in login mode with its password field shown.
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_password_et).getVisibility());
	}

	/** Rules of J1: fields are checked before any call; a refusal shows the server's message. */
	@Test
	public void loginFieldChecksAndRefusals() throws Exception {
		right.findViewById(R.id.user_register_tv).performClick();
		DrabeTroLoginActivity register = startNext(home, 1);
		// Each row leaves out or spoils one field; messages[i] is the toast expected for row i.
		String[][] refused = { { "", "a@news.example", "pw" }, { "someone", "", "pw" },
				{ "someone", "not-a-mail", "pw" }, { "someone", "a@news.example", "" } };
		int[] messages = { R.string.userNameNotNull, R.string.userEmailNotNull, R.string.userEmailNotIllegal,
				R.string.passwordNotNull };
		for (int i = 0; i < refused.length; i++) {
			fill(register, refused[i][0], refused[i][1], refused[i][2]);
			// These checks raise their toast without any call; the looper runs briefly before the
			// latest toast is compared.
			AppRunner.runUntil(() -> false, 300);
			assertEquals(home.getString(messages[i]), ShadowToast.getTextOfLatestToast());
		}
		// Only the seeded member exists, so none of the refused forms reached the server.
		assertEquals(1, server.state().getJSONArray("users").length());
		fill(register, "reader", "other@news.example", "pw");
		// The form is valid but the name is taken: the server's refusal text is shown as it came.
		assertToast("This user name is taken");

		AppUtils.saveUserInfo(home, new UserInfo());
		right.findViewById(R.id.user_login_tv).performClick();
		DrabeTroLoginActivity login = startNext(home, 0);
		fill(login, "reader", null, "wrong");
		assertToast("Wrong user name or password");
		// A wrong password leaves the login screen open and stores no member.
		assertFalse(login.isFinishing());
		assertEquals(0, AppUtils.getUserInfo(login).getUserId());
		login.findViewById(R.id.login_forget_tv).performClick();
		// The recovery form with an e-mail that does not match the name is refused with the
		// server's message.
		fill(login, "reader", "someone@news.example", null);
		assertToast("No member with this user name and e-mail");
	}

	/** J2: a picked photo is uploaded as the avatar and shown in the header. */
	@Test
	public void avatarIsUploadedAndShown() throws Exception {
		JSONObject reader = server.state().getJSONArray("users").getJSONObject(0);
		// Logged in directly as the first seeded member, without the login screen.
		AppUtils.saveUserInfo(home, new UserInfo(reader));
		backHome();
		File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
		// A blank 160×120 PNG on external storage serves as the picked photo.
		ImageIO.write(new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB), "png", photo);

		right.findViewById(R.id.user_header_image).performClick();
		// Item 1 of the avatar dialog starts a chooser for a result, which the assertion checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
		// the gallery's part: it hands back the chosen file
		shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertToast(home.getString(R.string.UpLoadHeadImageSuccess));

		// The first upload after the reset gets id 1; the server sets the member's avatarurl to it
		// and keeps the file's exact bytes.
		assertEquals("http://api.news.example/uploads/1", reader.getString("avatarurl"));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), server.upload(1));
		UserInfo user = AppUtils.getUserInfo(home);
		assertEquals(reader.getString("avatarurl"), user.getAvatarUrl());
		assertEquals(photo.getAbsolutePath(), user.getAvatarPath());
		ImageView header = (ImageView) right.findViewById(R.id.user_header_image);
		// The header shows the picture at 80 px wide, half the 160 px photo.
		assertEquals(80, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());

		// clearing forgets the local file; the header then shows the server's copy
		header.performClick();
		// Item 2, then the dialog's positive button, clears the local avatar.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.runUntil(() -> false, 200);
		assertEquals("", AppUtils.getUserInfo(home).getAvatarPath());
		// After clearing, the header's bitmap is null until the home resumes and loads the
		// server's copy.
		assertNull(((BitmapDrawable) header.getDrawable()).getBitmap());
		backHome();
		assertTrue(AppRunner.runUntil(() -> ((BitmapDrawable) header.getDrawable()).getBitmap() != null, 10000));
	}

	/** J3: server apps first, then the built-in tiles; each opens its screen; offline from the cache. */
	@Test
	public void appGridOpensItsScreens() throws Exception {
		// The added app has a URL as its type; backHome makes the grid load it.
		server.state().getJSONArray("apps").put(new JSONObject().put("title", "Web").put("type", "http://www.vendor.example/app"));
		backHome();
		Map<String, Class<?>> screens = new LinkedHashMap<String, Class<?>>();
		screens.put("Videos", DrabeTroVideos.class);
		screens.put("Pictures", PullToRefreshSampleActivity.class);
		screens.put("Topics", DrabeTroSpTopic.class);
		screens.put("Votes", DrabeTroVoteAndSurveys.class);
		screens.put("Tips", DrabeTroBaoLiao.class);
		screens.put("Surveys", DrabeTroVoteAndSurveys.class);
		screens.put("Events", DrabeTroActions.class);
		screens.put("Weibo", DrabeTroWeibo.class);
		screens.put("Live", DrabeTroLives.class);
		screens.put("Web", DrabeTroLinkErWeiMa.class);
		screens.put("8-12°C", DrabeTroWeatherActivity.class);
		screens.put("收藏", DrabeTroFavNews.class);
		screens.put("搜索", DrabeTroSearchNews.class);
		screens.put("消息", DrabeTroMessage.class);
		// screens has one entry for each tile except Scan, hence the + 1.
		assertTrue(AppRunner.runUntil(() -> tiles().size() == screens.size() + 1, 10000));
		List<String> all = tiles();
		List<String> titles = new ArrayList<String>(all);
		// Scan sits at position 5; it is tapped in its own test, since it starts nothing without a
		// camera.
		assertEquals("Scan", titles.remove(5));
		assertEquals(new ArrayList<String>(screens.keySet()), titles);
		for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
			Intent next = tapTile(screen.getKey());
			assertEquals(screen.getValue().getName(), next.getComponent().getClassName());
			// Screens opened from the grid get isTab false; the default of true makes a missing
			// extra fail.
			assertFalse(next.getBooleanExtra("isTab", true));
		}
		// Votes and Surveys open the same screen and are told apart by isVote, 1 or 0.
		assertEquals(1, tapTile("Votes").getIntExtra("isVote", -1));
		assertEquals(0, tapTile("Surveys").getIntExtra("isVote", -1));
		assertEquals("http://www.vendor.example/app", tapTile("Web").getStringExtra("content"));

		// offline, a new home's grid comes from the cached list
		server.state().put("apps", new JSONArray());
		// The server now serves no apps, so a grid equal to the earlier one can only come from
		// what was stored.
		newHomeOffline();
		assertTrue(AppRunner.runUntil(() -> tiles().equals(all), 10000));
	}

	/** J3: scrolled down and back, a cell that showed a text icon shows a server app's icon. */
	@Test
	public void aTileShowsItsOwnIconAfterTheGridScrolls() throws Exception {
		for (int i = 0; i < 3; i++) { // more rows than the grid shows
			server.state().getJSONArray("apps").put(new JSONObject().put("title", "Web " + i).put("type", "http://www.vendor.example/" + i));
		}
		backHome();
		int count = server.state().getJSONArray("apps").length() + 4;
		// Three more apps than before; the grid must hold them all before it is scrolled.
		assertTrue(AppRunner.runUntil(() -> tiles().size() == count, 10000));
		GridView grid = (GridView) right.findViewById(R.id.app_square_gridview);
		// Drags 190 px up over 2 s and then back, so cells are recycled for other tiles.
		AppRunner.drag(grid, 100, grid.getHeight() - 10, 100, grid.getHeight() - 200, 2000);
		AppRunner.runUntil(() -> false, 500);
		AppRunner.drag(grid, 100, grid.getHeight() - 200, 100, grid.getHeight() - 10, 2000);
		AppRunner.runUntil(() -> false, 500);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Child i holds the item at the first visible position plus i; an item with icon 0
			// must have its image view shown, even in a recycled cell.
			if (((AppItem) grid.getItemAtPosition(grid.getFirstVisiblePosition() + i)).getIcon() == 0) {
				assertEquals(View.VISIBLE, grid.getChildAt(i).findViewById(R.id.ivAppIcon).getVisibility());
			}
		}
	}

	/** J4: choosing a city shows its weather, and the tile asks for that city again (cached offline). */
	@Test
	public void weatherOfTheChosenCity() throws Exception {
		// The weather tile's title is the temperature it shows.
		DrabeTroWeatherActivity weather = AppRunner.start(tapTile("8-12°C"));
		View screen = weather.getWindow().getDecorView();
		ListView cities = (ListView) weather.findViewById(R.id.weather_city_list);
		// The three cities come from the server; row 1 is Lakeside.
		assertTrue(AppRunner.runUntil(() -> cities.getChildCount() == 3, 10000));
		assertEquals("Lakeside", ((TextView) cities.getChildAt(1)).getText().toString());
		cities.performItemClick(cities.getChildAt(1), 1, 1);
		// Polls until Lakeside's weather arrives; its icon text is the resource that
		// UiStyles.getWeatherIconRes gives for 7.
		assertTrue(AppRunner.runUntil(() -> "5-11°C".equals(text(screen, R.id.weather_temperature_tv)), 10000));
		assertEquals("Lakeside", text(screen, R.id.weather_city_tv));
		assertEquals(home.getString(UiStyles.getWeatherIconRes(7)), text(screen, R.id.weather_icon_tv));
		backHome();
		assertTrue(AppRunner.runUntil(() -> tiles().contains("5-11°C"), 10000));
		// The tile's text icon is found in the same cell as its title.
		TextView icon = (TextView) ((View) tile("5-11°C").getParent()).findViewById(R.id.ivAppIcon_tv);
		assertEquals(home.getString(UiStyles.getWeatherIconRes(7)), icon.getText().toString());

		JSONObject lakeside = server.state().getJSONArray("weather").getJSONObject(1);
		// Changed on the server, the temperature shows on the next resume, so the tile asks for
		// the chosen city again.
		lakeside.put("temperature", "6-12°C");
		backHome();
		assertTrue(AppRunner.runUntil(() -> tiles().contains("6-12°C"), 10000));
		// offline, a new home's tile shows the cached weather
		lakeside.put("temperature", "7-13°C");
		newHomeOffline();
		assertTrue(AppRunner.runUntil(() -> tiles().contains("6-12°C"), 10000));
	}

	/** J5: keyword search over every column, page after page; an empty keyword is refused. */
	@Test
	public void searchFindsNewsAndOpensThem() throws Exception {
		DrabeTroSearchNews search = AppRunner.start(tapTile("搜索"));
		ListView results = (ListView) search.findViewById(R.id.search_result_list);
		search.findViewById(R.id.search_btn).performClick();
		// An empty keyword gives a toast, and no adapter is set, so no search ran.
		assertEquals(search.getString(R.string.KeywordNotNull), ShadowToast.getTextOfLatestToast());
		assertNull(results.getAdapter());

		List<String> expected = new ArrayList<String>();
		JSONArray news = server.state().getJSONArray("news");
		for (int i = 0; i < news.length(); i++) {
			// The expected results are news with a non-zero catid whose title contains "e", in the
			// server's order; there must be more of them than one page.
			if (news.getJSONObject(i).optInt("catid") != 0 && news.getJSONObject(i).getString("title").contains("e")) {
				expected.add(news.getJSONObject(i).getString("title"));
			}
		}
		assertTrue(expected.size() > NewsServer.PAGE_SIZE);
		((EditText) search.findViewById(R.id.search_keyword_et)).setText("e");
		search.findViewById(R.id.search_btn).performClick();
		assertTrue(AppRunner.runUntil(() -> results.getChildCount() > 0, 10000));
		// The first answer holds exactly one page.
		assertEquals(NewsServer.PAGE_SIZE, results.getAdapter().getCount());
		// The server's news is taken away while the list scrolls, so that page request fails, and
		// it is put back afterwards.
		AppRunner.failNextPage(results); // then it is asked for again
		// Back at the top, so the drags below reach the end again and make the list ask once more.
		results.setSelection(0); // scrolled back up, then to the end again
		// scrolled to its end, the list loads the next page
		assertTrue(AppRunner.runUntil(() -> {
			// Drags until every page is in; a count equal to expected.size() also shows that the
			// failed page was not added twice.
			AppRunner.drag(results, 100, results.getHeight() - 10, 100, 10, 300);
			return results.getAdapter().getCount() == expected.size();
		}, 10000));
		for (int i = 0; i < expected.size(); i++) {
			assertEquals(expected.get(i), ((NewsItem) results.getAdapter().getItem(i)).getTitle());
		}
		// The first result opens the article screen with its content id, which must be that of the
		// server's first news.
		results.performItemClick(results.getChildAt(0), 0, 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(DrabeTroArticaleDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(news.getJSONObject(0).getInt("contentid"), open.getIntExtra("contentid", 0));
	}

	/** J6: a push the service delivers is notified once and stored; its notification and the message centre open it. */
	@Test
	public void pushMessagesAreNotifiedStoredAndOpened() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The text is parsed as a payload; its title and alert become the notification's title and
		// text.
		push(app, "{contentid:103,modelid:1,title:'Phone shipped',alert:'Read on'}");
		Notification shown = shadowOf(notifications).getNotification(0);
		assertEquals("Phone shipped", shadowOf(shown).getContentTitle().toString());
		assertEquals("Read on", shadowOf(shown).getContentText().toString());
		// Sending the notification's PendingIntent starts the article screen for content 103,
		// recorded on the application.
		shown.contentIntent.send();
		AppRunner.runUntil(() -> false, 300);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(DrabeTroArticaleDetail.class.getName(), opened.getComponent().getClassName());
		assertEquals(103, opened.getIntExtra("contentid", 0));
		// the same content again is not notified
		notifications.cancelAll();
		push(app, "{contentid:103,modelid:1,title:'Phone shipped',alert:'Read on'}");
		assertEquals(0, shadowOf(notifications).size());
		// This message has modelid 4; clicking it below opens the video detail screen.
		push(app, "{contentid:105,modelid:4,title:'Marathon',alert:'Watch'}");

		DrabeTroMessage messages = AppRunner.start(tapTile("消息"));
		ListView list = (ListView) messages.findViewById(R.id.message_list);
		// Listed newest first: Marathon, then Phone shipped.
		AppRunner.runUntil(() -> list.getChildCount() == 2, 5000);
		assertEquals("Marathon", text(list.getChildAt(0), R.id.news_list_item_title));
		assertEquals("Phone shipped", text(list.getChildAt(1), R.id.news_list_item_title));
		int read = messages.getResources().getColor(R.color.text_secondtext_color);
		int unread = messages.getResources().getColor(R.color.black);
		// 103 was opened from its notification, so it shows the read colour; 105 stays unread
		// until it is clicked.
		assertEquals(read, titleColor(list, 1));
		assertEquals(unread, titleColor(list, 0));
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppRunner.runUntil(() -> false, 200);
		assertEquals(read, titleColor(list, 0));
		// The stored copy agrees: 105, the first row of page 1, is now marked read.
		assertEquals(1, DbOperations.getMessages(app, 1, DrabeTroMessage.PAGE_SIZE).get(0).getIsRead());
		Intent video = shadowOf(messages).getNextStartedActivity();
		assertEquals(DrabeTroVideosDetail.class.getName(), video.getComponent().getClassName());
		assertEquals(105, video.getIntExtra("contentid", 0));

		// a payload that does not parse opens the home screen
		push(app, "not a payload");
		Notification fallback = shadowOf(notifications).getNotification(0);
		assertTrue(shadowOf(fallback.contentIntent).isActivityIntent());
		assertEquals(DrabeTroHome.class.getName(),
				shadowOf(fallback.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** Delivers a message as the push service does: its broadcast to the app's manifest receiver. */
	private static void push(Context app, String text) {
		// Sent to the application, so the manifest's receiver gets it as it would from the
		// service.
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra(XGPushBaseReceiver.EXTRA_CONTENT, text));
		// Idling the main looper runs the receiver before push returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** J7: no camera, the app's message; the scanned text opens the link page. */
	@Test
	public void qrCodeOpensTheScannedLink() throws Exception {
		// Without a camera feature, Scan starts nothing and shows a toast; the feature is then
		// turned on through the package manager's shadow.
		assertNull(tapTile("Scan"));
		assertEquals(home.getString(R.string.msg_check_camera), ShadowToast.getTextOfLatestToast());

		shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		CaptureActivity scanner = AppRunner.start(tapTile("Scan"));
		// The scanner's first text field takes the scanned text, and its first button submits it.
		AppRunner.find(scanner.getWindow().getDecorView(), EditText.class).get(0).setText("http://www.vendor.example/qr");
		AppRunner.find(scanner.getWindow().getDecorView(), android.widget.Button.class).get(0).performClick();
		DrabeTroLinkErWeiMa link = AppRunner.start(shadowOf(scanner).getNextStartedActivity());
		WebView page = (WebView) link.findViewById(R.id.news_content_webview);
		// Only the start is compared, since the link screen may add to the scanned URL.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://www.vendor.example/qr"));
	}

	/** J8: a download link of the more-apps page saves the served file and opens it. */
	@Test
	public void moreAppsDownloadsTheServedFile() throws Exception {
		home.findViewById(R.id.cancel_btn).performClick();
		ListView left = AppRunner.find(DrabeTro.getSlidingMenu().getMenu(), ListView.class).get(0);
		// The more-apps row comes after the channels and two other rows (aboutType 2).
		int row = DrabeTro.getChannelList().size() + 2;
		left.performItemClick(left.getChildAt(row), row, row);
		DrabeTroAboutUs about = AppRunner.start(shadowOf(home).getNextStartedActivity());
		WebView page = (WebView) about.findViewById(R.id.news_content_webview);
		String body = new String(read(shadowOf(page).getLastLoadedUrl()), "UTF-8");
		// The download link is the text between the first href=" and the first "> of the page.
		String link = body.substring(body.indexOf("href=\"") + 6, body.indexOf("\">"));

		// External storage is mounted so that the download can be saved.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The page's download listener is called directly, with the APK MIME type, as the WebView
		// would call it for that link.
		shadowOf(page).getDownloadListener().onDownloadStart(link, "", "", "application/vnd.android.package-archive", 0);
		Intent open = AppRunner.nextStarted(about, 10000);
		// The file is saved under external storage, named after the link's last path segment.
		File saved = new File(Environment.getExternalStorageDirectory(), link.substring(link.lastIndexOf('/') + 1));
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(saved), open.getData());
		assertEquals("application/vnd.android.package-archive", open.getType());
		// The saved bytes must equal a fresh download of the same link.
		assertArrayEquals(read(link), Files.readAllBytes(saved.toPath()));
	}

	/** J9: feedback reaches the server, which keeps it and answers; empty feedback is refused. */
	@Test
	public void feedbackReachesTheServer() throws Exception {
		// Called on the data manager directly, with no screen; the seeded member's token is kept
		// under user id 1.
		UploadResult sent = DrabeTro.getDataManager().submitFeedback("token-reader-1", "Nice app", "reader@news.example", "");
		assertTrue(sent.isSuccess());
		assertEquals("Thank you for your feedback", sent.getMessage());
		JSONObject kept = server.state().getJSONArray("feedback").getJSONObject(0);
		assertEquals(1, kept.getInt("userid"));
		assertEquals("Nice app", kept.getString("content"));
		UploadResult empty = DrabeTro.getDataManager().submitFeedback("", "", "", "");
		assertFalse(empty.isSuccess());
		assertEquals("Please write your feedback", empty.getMessage());
		// The refused, empty feedback adds nothing to the server's list.
		assertEquals(1, server.state().getJSONArray("feedback").length());
	}

	/** The home comes back to the front (the user returns to it): its menu resumes. */
	private void backHome() {
		// Pausing and then resuming the kept controller is what makes the menu reload its header
		// and grid.
		homeController.pause().resume();
		// Gives the loads started by the resume time to run.
		AppRunner.runUntil(() -> false, 300);
	}

	private <T extends Activity> T startNext(Activity from, int registMode) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		// The form's mode is checked before the screen is started.
		assertEquals(registMode, next.getIntExtra("isRegistActivity", -1));
		return AppRunner.start(next);
	}

	/** Fills the login form's shown fields (null leaves one as it is) and submits it. */
	private static void fill(Activity login, String name, String email, String password) {
		((EditText) login.findViewById(R.id.login_username_et)).setText(name);
		if (email != null) {
			((EditText) login.findViewById(R.id.login_email_et)).setText(email);
		}
		if (password != null) {
			((EditText) login.findViewById(R.id.login_password_et)).setText(password);
		}
		// Cleared so that a toast from an earlier step with the same text cannot satisfy
		// assertToast.
		ShadowToast.reset();
		login.findViewById(R.id.login_submit_btn).performClick();
	}

	private static void assertToast(String text) {
		// Polls for up to 10 s, since server replies arrive in the background.
		assertTrue(text, AppRunner.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	/** The network goes; the home is started again and its right menu opened. */
	private void newHomeOffline() throws Exception {
		ConnectivityManager net = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the offline state is set here.
		shadowOf(net).setActiveNetworkInfo(null);
		// A new home is started from the same intent; right is read again from its menu.
		home = AppRunner.start(new Intent(home.getIntent()).setClass(home, DrabeTroHome.class));
		home.findViewById(R.id.send_btn).performClick();
		right = DrabeTro.getSlidingMenu().getSecondaryMenu();
	}

	/** The grid's tile titles, those scrolled out of view too. */
	private List<String> tiles() {
		List<String> out = new ArrayList<String>();
		// Read from the adapter, so tiles out of view count too; a grid with no adapter yet gives
		// an empty list.
		ListAdapter apps = ((GridView) right.findViewById(R.id.app_square_gridview)).getAdapter();
		for (int i = 0; apps != null && i < apps.getCount(); i++) {
			out.add(((AppItem) apps.getItem(i)).getTitle());
		}
		return out;
	}

	/** The shown tile of this title, once the grid is scrolled to it. */
	private TextView tile(String title) {
		GridView grid = (GridView) right.findViewById(R.id.app_square_gridview);
		// Scrolls so that the tile is laid out; an unknown title gives -1, which is clamped to 0
		// and then matches nothing.
		grid.setSelection(Math.max(tiles().indexOf(title), 0));
		for (TextView name : AppRunner.find(grid, TextView.class)) {
			if (name.getId() == R.id.tvAppName && title.equals(name.getText().toString())) {
				return name;
			}
		}
		// Null until the tile is laid out; tapTile polls for it.
		return null;
	}

	private Intent tapTile(String title) {
		assertTrue(title, AppRunner.runUntil(() -> tile(title) != null, 10000));
		((View) tile(title).getParent()).performClick();
		// Null when the tap started nothing, as Scan does without a camera.
		return shadowOf(home).getNextStartedActivity();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int titleColor(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.news_list_item_title)).getCurrentTextColor();
	}

	private static byte[] read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
