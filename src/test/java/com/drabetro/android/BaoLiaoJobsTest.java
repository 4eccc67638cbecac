/*
 * Robolectric tests of the news-tip screen. Each test opens the screen from the launcher through
 * the right menu's Tips tile, fills the form, attaches photos and videos through the pickers the
 * screen starts, and taps send. It then checks toasts, started screens and what the NewsServer
 * kept: tips under baoliao, video entries under videos56, and raw uploads by file id. setUp resets
 * the server, mounts external storage and registers MediaScanner under the MediaStore authority
 * for the camera flow. The helpers all read the tip field, which only open sets, so open must run
 * first in each test.
 */
package com.drabetro.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

/** Sending a news tip with photos and a video. */
@RunWith(RobolectricTestRunner.class)
public class BaoLiaoJobsTest {
	private NewsServer server;
	/**
	 * The tip screen started by open; every form helper reads it.
	 */
	private DrabeTroBaoLiao tip;

	@Before
	public void setUp() throws Exception {
		server = NewsServer.start();
		server.reset();
		// Code that checks for mounted external storage finds it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Calls to the media store's authority now reach MediaScanner.call.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	@Test
	public void tipWithTwoPhotosAndAVideoIsKeptWithItsFiles() throws Exception {
		// open(true) saves the server's first user beforehand, so the name field starts filled
		// with "reader".
		open(true);
		assertEquals("reader", text(R.id.baoliao_name_et));
		type(R.id.baoliao_title, "Flooded underpass");
		type(R.id.baoliao_content, "Water stands on Main Street.");
		type(R.id.baoliao_phone_et, "0123 456789");
		// the camera writes its photo where the screen asks
		shadowOf(tip.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		// Entry 0 of the photo dialog starts the camera for a result.
		IntentForResult camera = choose(R.id.take_photos, 0);
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes a 40x40 PNG where the camera was told to write, then answers RESULT_OK
		// with no data, as a camera given EXTRA_OUTPUT does.
		byte[] photo1 = image(new File(output.getPath()), 40);
		shadowOf(tip).receiveResult(camera.intent, Activity.RESULT_OK, null);
		File gallery = new File(tip.getCacheDir(), "gallery.png");
		byte[] photo2 = image(gallery, 50);
		pick(R.id.take_photos, gallery);
		// Two photos give an adapter count of three, one more than the photos.
		assertEquals(3, grid().getAdapter().getCount());
		File clip = new File(tip.getCacheDir(), "clip.mp4");
		// 300000 seeded random bytes, so the upload can be compared byte for byte.
		byte[] video = new byte[300000];
		new Random(1).nextBytes(video);
		Files.write(clip.toPath(), video);
		pick(R.id.take_videos, clip);

		send();
		assertTrue(AppRunner.runUntil(tip::isFinishing, 20000));
		assertEquals("Uploaded 100%", text(R.id.textShowProgress));
		assertEquals("Tip 1 received: Flooded underpass", ShadowToast.getTextOfLatestToast());
		JSONObject kept = tips().getJSONObject(0);
		assertEquals("Water stands on Main Street.", kept.getString("content"));
		// The email is never typed; it comes from the saved user.
		assertEquals("reader@news.example", kept.getString("email"));
		assertEquals("0123 456789", kept.getString("phone"));
		JSONObject sent = server.state().getJSONArray("videos56").getJSONObject(0);
		// The tip's video field holds the videoid of the entry the video service made for the
		// upload.
		assertEquals(sent.getString("videoid"), kept.getString("video"));
		// server.upload returns the bytes stored under a file id.
		assertArrayEquals(video, server.upload(sent.getInt("fileid")));
		JSONArray images = kept.getJSONArray("images");
		assertEquals(2, images.length());
		// Image ids follow the order in which the photos were added: the camera shot first, then
		// the gallery pick.
		assertArrayEquals(photo1, server.upload(images.getInt(0)));
		assertArrayEquals(photo2, server.upload(images.getInt(1)));
		// the video went up first, then the photos
		assertTrue(sent.getInt("fileid") < images.getInt(0));
	}

	@Test
	public void formRefusesWhatItLacksAndWhatTheConfigForbids() throws Exception {
		open(false);
		send();
		// Each send stops at the first failed check: title, then content, then the sender's data.
		assertToast(R.string.BaolliaoAppTitleNotNull);
		type(R.id.baoliao_title, "Title");
		send();
		assertToast(R.string.BaolliaoAppContentNotNull);
		type(R.id.baoliao_content, "Content");
		// the config asks for the sender's data: a logged-out user is sent to log in
		send();
		assertToast(R.string.BaolliaoAppNameNotNull);
		// Being logged out, the screen also starts the login screen with isRegistActivity 0.
		Intent login = shadowOf(tip).getNextStartedActivity();
		assertEquals(DrabeTroLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(0, login.getIntExtra("isRegistActivity", -1));

		// After the user is saved, the same sends go on to the email and phone checks.
		AppUtils.saveUserInfo(tip, seedUser());
		type(R.id.baoliao_name_et, "reader");
		// When user data is required, a malformed address gives userEmailNotNull; the
		// optional-data test below expects userEmailNotIllegal for the same input.
		type(R.id.baoliao_email_et, "reader@");
		send();
		assertToast(R.string.userEmailNotNull);
		type(R.id.baoliao_email_et, "reader@news.example");
		// "12" fails the phone check.
		type(R.id.baoliao_phone_et, "12");
		send();
		assertToast(R.string.BaolliaoAppPhoneNotillegal);
		type(R.id.baoliao_phone_et, "0123 456789");

		// four photos at most (maximagecount); a photo is removed from its cell
		File photo = new File(tip.getCacheDir(), "p.png");
		image(photo, 20);
		// The same file is picked five times. The fifth pick is refused with HadEnoughImages,
		// leaving four photos and five cells.
		for (int i = 0; i < 5; i++) {
			pick(R.id.take_photos, photo);
		}
		assertToast(R.string.HadEnoughImages);
		assertEquals(5, grid().getAdapter().getCount());
		// Tapping cell 0 opens its dialog. Entry 2 and the positive button remove that photo, and
		// after a short wait the grid holds four cells.
		grid().performItemClick(grid().getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.runUntil(() -> false, 100);
		assertEquals(4, grid().getAdapter().getCount());

		// a video of the size limit (videosizelimit, MB) is too big
		File clip = new File(tip.getCacheDir(), "big.mp4");
		// Exactly 2 MiB, equal to the limit named in the toast, is still refused.
		Files.write(clip.toPath(), new byte[2 * 1024 * 1024]);
		pick(R.id.take_videos, clip);
		send();
		// The toast adds the configured limit in megabytes plus "M" to the message.
		assertEquals(tip.getString(R.string.VideoCantBigger) + "2M", ShadowToast.getTextOfLatestToast());
		AppRunner.runUntil(() -> false, 500);
		// After the refusal, the screen stays open and no tip reaches the server.
		assertFalse(tip.isFinishing());
		assertEquals(0, tips().length());
	}

	@Test
	public void personalDataIsOptionalWhenTheConfigAsksNoneButChecked() throws Exception {
		// With requireuserinfo at 0, no login is asked for, but anything typed is still checked.
		server.state().getJSONObject("config").put("requireuserinfo", 0);
		open(false);
		type(R.id.baoliao_title, "Title");
		type(R.id.baoliao_content, "Content");
		type(R.id.baoliao_email_et, "reader@");
		send();
		assertToast(R.string.userEmailNotIllegal);
		type(R.id.baoliao_email_et, "reader@news.example");
		type(R.id.baoliao_phone_et, "0123 456789");
		send();
		// Once an email and phone are given, a name is required, yet the login screen is not
		// started.
		assertToast(R.string.BaolliaoAppNameNotNull);
		assertNull(shadowOf(tip).getNextStartedActivity());
		// Clearing both fields lets the tip go with no name; its email is then stored as "".
		type(R.id.baoliao_email_et, "");
		type(R.id.baoliao_phone_et, "");
		send();
		assertTrue(AppRunner.runUntil(tip::isFinishing, 20000));
		assertEquals("", tips().getJSONObject(0).getString("email"));
	}

	@Test
	public void withoutAVideoOnlyPhotosWithinTheSizeLimitAreSent() throws Exception {
		open(true);
		type(R.id.baoliao_title, "Title");
		type(R.id.baoliao_content, "Content");
		type(R.id.baoliao_phone_et, "0123 456789");
		File small = new File(tip.getCacheDir(), "small.png");
		// 30x30 random pixels stay far under the limit.
		byte[] kept = image(small, 30);
		File large = new File(tip.getCacheDir(), "large.png");
		// 700x700 random RGB pixels barely compress, so the PNG passes 1 MiB.
		assertTrue(image(large, 700).length > 1024 * 1024); // over imagesizelimit (MB)
		// The large photo is picked first, but only the small one is uploaded. With no video, no
		// videos56 entry is made either.
		pick(R.id.take_photos, large);
		pick(R.id.take_photos, small);
		send();
		assertTrue(AppRunner.runUntil(tip::isFinishing, 20000));
		JSONObject tipKept = tips().getJSONObject(0);
		assertEquals("", tipKept.getString("video"));
		assertEquals(1, tipKept.getJSONArray("images").length());
		assertArrayEquals(kept, server.upload(tipKept.getJSONArray("images").getInt(0)));
		assertEquals(0, server.state().getJSONArray("videos56").length());
	}

	@Test
	public void aFailedUploadOrSubmitIsToldAndTheTipCanBeSentAgain() throws Exception {
		open(true);
		type(R.id.baoliao_title, "Title");
		type(R.id.baoliao_content, "Content");
		type(R.id.baoliao_phone_et, "0123 456789");
		File clip = new File(tip.getCacheDir(), "clip.mp4");
		Files.write(clip.toPath(), new byte[1000]);
		pick(R.id.take_videos, clip);
		Object videos = server.state().remove("videos56"); // the video service fails
		send();
		// A failed video upload shows net_not_response and leaves the send button clickable for
		// another try.
		assertTrue(AppRunner.runUntil(() -> ShadowToast.showedToast(tip.getString(R.string.net_not_response)), 10000));
		assertTrue(tip.findViewById(R.id.send_btn).isClickable());
		server.state().put("videos56", videos);
		Object kept = server.state().remove("baoliao"); // now the tip's submit fails
		send();
		// A failed submit shows the HTTP status line of the 500 reply.
		assertTrue(AppRunner.runUntil(() -> ShadowToast.showedToast("status code: 500, reason phrase: Internal Server Error"), 10000));
		assertTrue(tip.findViewById(R.id.send_btn).isClickable());

		server.state().put("baoliao", kept);
		// After both services are restored, the third send goes through and only one tip is
		// stored.
		send();
		assertTrue(AppRunner.runUntil(tip::isFinishing, 20000));
		assertEquals(1, tips().length());
	}

	@Test
	public void aDoubleTapOnSendSendsOneTip() throws Exception {
		open(true);
		type(R.id.baoliao_title, "Title");
		type(R.id.baoliao_content, "Content");
		type(R.id.baoliao_phone_et, "0123 456789");
		View button = tip.findViewById(R.id.send_btn);
		synchronized (server) { // the server holds the first tip until both taps are in
			// A drag that starts and ends at the same point acts as a tap. Idling the main looper
			// after each drag lets both taps be handled while the server is held.
			AppRunner.drag(button, 5, 5, 5, 5, 50);
			shadowOf(Looper.getMainLooper()).idle();
			AppRunner.drag(button, 5, 5, 5, 5, 50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(AppRunner.runUntil(tip::isFinishing, 20000));
		// An extra second gives any second submit time to arrive before the count is checked.
		AppRunner.runUntil(() -> false, 1000);
		assertEquals(1, tips().length());
	}

	@Test
	public void uploadFileReturnsTheServersNewFileId() throws Exception {
		AppRunner.startFromLauncher();
		File file = File.createTempFile("note", ".txt");
		Files.write(file.toPath(), "a note".getBytes("UTF-8"));
		// uploadFile returns the server's new file id, and server.upload gives back the same bytes
		// under that id.
		int id = DrabeTro.getDataManager().uploadFile(file).getFileId();
		assertArrayEquals("a note".getBytes("UTF-8"), server.upload(id));
	}

	/** From the launcher: home, right menu, the tip tile. */
	private void open(boolean loggedIn) throws Exception {
		Activity home = AppRunner.startFromLauncher();
		if (loggedIn) {
			// The user is saved before the screen opens, so the form can read it when it starts.
			AppUtils.saveUserInfo(home, seedUser());
		}
		// Per the javadoc, home's send_btn is the path to the right menu that holds the tip tile.
		home.findViewById(R.id.send_btn).performClick();
		View menu = DrabeTro.getSlidingMenu().getSecondaryMenu();
		// A one-element array lets the lambda store the tile it finds.
		View[] tile = new View[1];
		// Searches the menu's TextViews for the label "Tips" and takes the icon beside it,
		// retrying for up to 10 s until the menu is filled.
		AppRunner.runUntil(() -> {
			for (TextView name : AppRunner.find(menu, TextView.class)) {
				if ("Tips".equals(name.getText().toString())) {
					tile[0] = ((View) name.getParent()).findViewById(R.id.ivAppIcon_laytou);
				}
			}
			return tile[0] != null;
		}, 10000);
		tile[0].performClick();
		// Waits up to 5 s for the tile's tap to start a screen, then starts it.
		tip = AppRunner.start(AppRunner.nextStarted(home, 5000));
	}

	private UserInfo seedUser() throws Exception {
		// The first user in the server's data; both open(true) and the logged-out test save this
		// user.
		return new UserInfo(server.state().getJSONArray("users").getJSONObject(0));
	}

	/** Taps the button and the dialog's entry; returns the picker the screen started. */
	private IntentForResult choose(int button, int which) {
		tip.findViewById(button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return shadowOf(tip).getNextStartedActivityForResult();
	}

	/** The gallery or the file picker hands back the file, as Android does. */
	private void pick(int button, File file) {
		// Entry 1 of the button's dialog starts the gallery or file picker.
		IntentForResult picker = choose(button, 1);
		shadowOf(tip).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// The short wait lets the screen add the file before the next step.
		AppRunner.runUntil(() -> false, 100);
	}

	private void send() {
		tip.findViewById(R.id.send_btn).performClick();
	}

	private JSONArray tips() throws Exception {
		return server.state().getJSONArray("baoliao");
	}

	private GridView grid() {
		return (GridView) tip.findViewById(R.id.baoliao_pics_gridview);
	}

	private void type(int id, String text) {
		((EditText) tip.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) tip.findViewById(id)).getText().toString();
	}

	private void assertToast(int message) {
		assertEquals(tip.getString(message), ShadowToast.getTextOfLatestToast());
	}

	/** The device's media store, as far as the camera's output file needs it: a scan gives its uri. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * For any method, returns the path's file URI under EXTRA_STREAM; the other members do
		 * nothing and return null, 0 or true.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A PNG of random pixels, side x side; returns its bytes. */
	private static byte[] image(File file, int side) throws Exception {
		BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
		// The random generator is seeded with the side, so the same size always gives the same
		// bytes.
		Random random = new Random(side);
		for (int x = 0; x < side; x++) {
			for (int y = 0; y < side; y++) {
				img.setRGB(x, y, random.nextInt());
			}
		}
		// Makes the parent folder so that ImageIO can write into the cache directory.
		file.getParentFile().mkdirs();
		ImageIO.write(img, "png", file);
		return Files.readAllBytes(file.toPath());
	}
}
