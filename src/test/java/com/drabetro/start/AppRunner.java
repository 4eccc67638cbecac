package com.drabetro.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drabetro.android.SplashActivity;
import com.drabetro.nstv.R;
import com.drabetro.server.NewsServer;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part under Robolectric: starts screens from intents and runs the main looper. */
public final class AppRunner {
	private AppRunner() {
	}

	/** Runs the main looper (and lets the app's own threads work) until done or the time is up. */
	public static boolean runUntil(BooleanSupplier done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/** Waits for the activity to start another screen and returns that intent (null on time-out). */
	public static Intent nextStarted(Activity activity, long timeoutMs) {
		Intent[] next = new Intent[1];
		runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, timeoutMs);
		return next[0];
	}

	/** Starts the screen an intent names, as Android does, and returns it resumed and visible. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Launches SplashActivity as the launcher does (the intro pages, when shown, are passed as a user
	 * would: last page, then its button) and starts the screen it hands on to.
	 */
	public static Activity startFromLauncher() throws ClassNotFoundException {
		Intent next = nextStarted(launchSplash(), 30000);
		if (next == null) {
			throw new AssertionError("the splash started no screen");
		}
		return start(next);
	}

	/** Launches SplashActivity as the launcher does and passes the intro pages, when shown, as a user. */
	public static SplashActivity launchSplash() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		runUntil(() -> false, 300);
		if (splash.findViewById(R.id.introduction_layout).getVisibility() == View.VISIBLE) {
			ViewPager pages = (ViewPager) splash.findViewById(R.id.viewpage);
			pages.setCurrentItem(pages.getAdapter().getCount() - 1);
			splash.findViewById(R.id.welcomebtn).performClick();
		}
		return splash;
	}

	/** The list of the home's column page that is shown (once the pager has stopped between pages). */
	public static ListView shownList(Activity home) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.newViewPager);
		View[] shown = new View[1];
		runUntil(() -> {
			drawFrame(home);
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
					shown[0] = pager.getChildAt(i);
				}
			}
			return shown[0] != null;
		}, 5000);
		if (shown[0] == null) {
			throw new AssertionError("no column page shown");
		}
		return find(shown[0], ListView.class).get(0);
	}

	/** Every view of a type under a root, in layout order. */
	public static <V extends View> List<V> find(View root, Class<V> type) {
		List<V> out = new ArrayList<V>();
		if (type.isInstance(root)) {
			out.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(find(group.getChildAt(i), type));
			}
		}
		return out;
	}

	/** Draws the activity's window once, as a device draws a frame: views' scroll animations advance. */
	public static void drawFrame(Activity activity) {
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	/** A finger drawn across the view from (x0, y0) to (x1, y1), in its own coordinates, in ms. */
	public static void drag(View view, float x0, float y0, float x1, float y1, long ms) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + ms * step / 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * step / 10, y0 + (y1 - y0) * step / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Drags the list up until its end shows, where a list that loads on scrolling asks for its next page. */
	public static void scrollToEnd(ListView list) {
		runUntil(() -> {
			drag(list, 100, list.getHeight() - 10, 100, 10, 1000);
			return !list.canScrollVertically(1);
		}, 20000);
	}

	/** Scrolls the list to its end while the server can't read its news: the next page fails once. */
	public static void failNextPage(ListView list) throws Exception {
		JSONObject state = NewsServer.start().state();
		Object news = state.remove("news");
		scrollToEnd(list);
		runUntil(() -> false, 1000);
		state.put("news", news);
	}

	/** Draws the screen to a PNG file. */
	public static void screenshot(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
