package com.drabetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.drabetro.android.newhome.DrabeTroHome;
import com.drabetro.database.ChannelDatabase;
import com.drabetro.model.ColumnItem;
import com.drabetro.nstv.R;
import com.drabetro.server.NewsServer;
import com.drabetro.start.AppRunner;
import com.drabetro.util.ApkDownloader;
import com.drabetro.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The splash (config, column sync), intro pages, no network, and the update check. */
@RunWith(RobolectricTestRunner.class)
public class SplashJobsTest {
	private NewsServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = NewsServer.start();
		server.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/** J01: config saved, columns stored; a new column version merges the server's columns. */
	@Test
	public void splashSavesConfigAndSyncsColumns() throws Exception {
		assertHome(launch());
		assertEquals(config().toString(), AppUtils.getAppConfig(app).toJson().toString());
		assertEquals(Arrays.asList("11 City", "12 Sports", "13 Tech", "14 Culture"), storedColumns());

		config().put("columnsversion", 2);
		server.state().put("columns", new JSONArray("[{id:15,name:Music},{id:13,name:Science},{id:11,name:Town}]"));
		assertHome(launch());
		// local order kept, new names taken, 12 and 14 dropped, 15 appended
		assertEquals(Arrays.asList("11 Town", "13 Science", "15 Music"), storedColumns());
	}

	/** Rule of J01: without a new column version the stored columns stay as they are. */
	@Test
	public void unchangedColumnVersionKeepsColumns() throws Exception {
		assertHome(launch());
		server.state().put("columns", new JSONArray("[{id:15,name:Music}]"));
		assertHome(launch());
		assertEquals(Arrays.asList("11 City", "12 Sports", "13 Tech", "14 Culture"), storedColumns());
	}

	/** J02: three intro pages, the button on the last one only; the splash path runs once. */
	@Test
	public void introPagesOnFirstLaunchOnly() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
		AppRunner.runUntil(() -> false, 300);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.introduction_layout).getVisibility());
		ViewPager pages = (ViewPager) splash.findViewById(R.id.viewpage);
		View button = splash.findViewById(R.id.welcomebtn);
		assertEquals(3, pages.getAdapter().getCount());
		List<Integer> shown = new ArrayList<Integer>();
		for (int i = 0; i < 3; i++) {
			pages.setCurrentItem(i);
			shown.add(button.getVisibility());
		}
		assertEquals(Arrays.asList(View.INVISIBLE, View.INVISIBLE, View.VISIBLE), shown);
		assertNull("splash went on behind the intro", AppRunner.nextStarted(splash, 1500));

		button.performClick();
		assertHome(AppRunner.nextStarted(splash, 30000));
		assertNull("the splash path ran twice", AppRunner.nextStarted(splash, 1500));

		SplashActivity second = AppRunner.launchSplash();
		assertEquals(View.GONE, second.findViewById(R.id.introduction_layout).getVisibility());
		assertHome(AppRunner.nextStarted(second, 30000));
	}

	/** J03: no network, then an unreachable server: the dialog; Cancel, the settings or Back go home. */
	@Test
	public void networkDialogGoesHome() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = AppRunner.launchSplash();
		AlertDialog dialog = nextDialog(null);
		assertEquals(app.getString(R.string.setnetwork), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertHome(AppRunner.nextStarted(splash, 5000));

		shadowOf(cm).setActiveNetworkInfo(network);
		NewsServer.stop();
		splash = AppRunner.launchSplash();
		dialog = nextDialog(dialog);
		assertEquals(app.getString(R.string.netState), shadowOf(dialog).getTitle());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertHome(AppRunner.nextStarted(splash, 5000));

		// OK opens the settings; back with the network on, the server check keeps off the UI thread
		server = NewsServer.start();
		shadowOf(cm).setActiveNetworkInfo(null);
		splash = AppRunner.launchSplash();
		dialog = nextDialog(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent settings = AppRunner.nextStarted(splash, 5000);
		shadowOf(cm).setActiveNetworkInfo(network);
		long start = System.currentTimeMillis();
		synchronized (server) { // the server holds its answer to the check meanwhile
			shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
			assertTrue(System.currentTimeMillis() - start < 3000);
		}
		assertHome(AppRunner.nextStarted(splash, 20000));
	}

	/**
	 * J04: below the minimum version the update is forced: OK downloads the served APK. Without this
	 * app's signatures nothing is installed, the file is deleted and the splash closes.
	 */
	@Test
	public void mandatoryUpdateDownloadsAndRejectsForeignApk() throws Exception {
		SplashActivity splash = acceptForcedUpdate();
		assertTrue("the splash did not close", AppRunner.runUntil(splash::isFinishing, 15000));
		assertNull("an install or the home started", shadowOf(splash).getNextStartedActivity());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "nstv/1.5.apk").exists());
	}

	/**
	 * J04: an APK of this package with this app's signatures is installed. Robolectric's package
	 * manager (the device here) reads no signatures, so it is told the installed app's and the
	 * archive's, as a device would read them.
	 */
	@Test
	public void matchingApkIsInstalled() throws Exception {
		Signature signature = new Signature("0a0b0c");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {signature};
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] {signature};
		File apk = new File(Environment.getExternalStorageDirectory(), "nstv/1.5.apk");
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
		SplashActivity splash = acceptForcedUpdate();
		Intent install = AppRunner.nextStarted(splash, 15000);
		assertNotNull("no install started", install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	/** Second launch with a version below the server's minimum: the forced dialog, then OK. */
	private SplashActivity acceptForcedUpdate() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server.setApkFile(new File("target/resources.ap_"));
		assertHome(launch());
		config().put("version", "1.5").put("minversion", "1.5");
		SplashActivity splash = AppRunner.launchSplash();
		AlertDialog forced = nextDialog(null);
		assertEquals(app.getString(R.string.NewVersiong), shadowOf(forced).getTitle());
		assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(app.getString(R.string.downAndInstall), shadowOf(nextDialog(forced)).getMessage());
		return splash;
	}

	/** J04: a newer version is offered with the server's text; Cancel goes home. */
	@Test
	public void optionalUpdateCancelGoesHome() throws Exception {
		assertHome(launch());
		config().put("version", "1.1");
		SplashActivity splash = AppRunner.launchSplash();
		AlertDialog offer = nextDialog(null);
		assertEquals(config().getString("updatemessage"), shadowOf(offer).getMessage());
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertHome(AppRunner.nextStarted(splash, 5000));
	}

	/** J04: the APK is saved where the splash looks for it, <external>/nstv/<version>.apk. */
	@Test
	public void apkDownloadsWhereSplashLooks() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File served = new File("target/resources.ap_");
		server.setApkFile(served);
		File apk = ApkDownloader.downloadApk(config().getString("apkurl"), "1.5");
		assertEquals(new File(Environment.getExternalStorageDirectory(), "nstv/1.5.apk"), apk);
		assertTrue(Arrays.equals(Files.readAllBytes(served.toPath()), Files.readAllBytes(apk.toPath())));
	}

	@Test
	public void versionComparison() {
		assertTrue(AppUtils.isNewerVersion("1.0", "1.0.1"));
		assertTrue(AppUtils.isNewerVersion("1.9", "1.10"));
		assertFalse(AppUtils.isNewerVersion("1.10", "1.9"));
		assertFalse(AppUtils.isNewerVersion("1.0", "1.0"));
		assertFalse(AppUtils.isNewerVersion("1.0", ""));
		assertTrue(AppUtils.isNewerVersion("", "1.0"));
	}

	private JSONObject config() throws Exception {
		return server.state().getJSONObject("config");
	}

	private Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, SplashActivity.class.getName());
	}

	/** The screen the splash starts. */
	private Intent launch() {
		return AppRunner.nextStarted(AppRunner.launchSplash(), 30000);
	}

	private static void assertHome(Intent next) {
		assertNotNull("the splash started no screen", next);
		assertEquals(DrabeTroHome.class.getName(), next.getComponent().getClassName());
	}

	/** Waits for a dialog other than the one given to be shown. */
	private static AlertDialog nextDialog(AlertDialog before) {
		AlertDialog[] shown = new AlertDialog[1];
		AppRunner.runUntil(() -> (shown[0] = ShadowAlertDialog.getLatestAlertDialog()) != before
				&& shown[0].isShowing(), 15000);
		assertTrue("no dialog shown", shown[0] != before && shown[0].isShowing());
		return shown[0];
	}

	/** The stored columns in their local order, as "id name". */
	private List<String> storedColumns() {
		ChannelDatabase db = new ChannelDatabase(app);
		List<String> out = new ArrayList<String>();
		for (ColumnItem column : db.query("localsort asc")) {
			out.add(column.getId() + " " + column.getName());
		}
		db.close();
		return out;
	}
}
