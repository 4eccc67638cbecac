/*
 * Checks the look the app takes from the server's config and that the pictures in news rows and in
 * the slide gallery are the ones the server serves. NewsServer is reset before each test. Two
 * tests launch the app and inspect the home; one calls UiStyles.parseColor directly. A shown
 * picture counts as the server's when the pixel at (1, 1) of its bitmap equals that pixel of the
 * image downloaded from the item's thumb URL.
 */
package com.drabetro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.model.GalleryItem;
import com.drabetro.model.NewsItem;
import com.drabetro.nstv.R;
import com.drabetro.server.NewsServer;
import com.drabetro.start.AppRunner;
import com.drabetro.util.UiStyles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

import java.io.InputStream;
import java.net.URL;

/** The server-configured look and the pictures loaded from the server. */
@RunWith(RobolectricTestRunner.class)
public class LookJobsTest {

	@Before
	public void setUp() throws Exception {
		// The reset keeps a config change made by one test, such as the title-bar colour, from
		// carrying into the next.
		NewsServer.start().reset();
	}

	@Test
	public void titleBarTakesTheServerColourAndIconsTheIconFont() throws Exception {
		// The config is set before launch because the home reads it on starting; "12,34,56" is
		// read as red, green and blue, so the bar must be Color.rgb(12, 34, 56).
		NewsServer.start().state().getJSONObject("config").put("titlebarbackgroundcolor", "12,34,56");
		Activity home = AppRunner.startFromLauncher();
		Drawable bar = home.findViewById(R.id.titleBar).getBackground();
		assertEquals(Color.rgb(12, 34, 56), ((ColorDrawable) bar).getColor());
		TextView left = (TextView) home.findViewById(R.id.cancel_btn);
		assertEquals(home.getString(R.string.txicon_leftmenu_btn), left.getText().toString());
		// Robolectric's typeface shadow keeps the asset path the font was made from, which is how
		// the icon font is identified.
		ShadowTypeface face = Shadow.extract(left.getTypeface());
		assertEquals("iconfont/icomoon.ttf", face.getFontDescription().getFamilyName());
	}

	@Test
	public void newsRowsAndSlidesShowTheServerPictures() throws Exception {
		Activity home = AppRunner.startFromLauncher();
		AdapterView<?> list = AppRunner.shownList(home);
		// Pictures load in the background, so each check polls for up to 20 s; at least two news
		// rows and at least one slide must show a picture.
		assertTrue(AppRunner.runUntil(() -> allShowServerPictures(list, R.id.news_content_header, 2), 20000));
		AdapterView<?> slides = (AdapterView<?>) list.findViewById(R.id.image_wall_gallery);
		assertTrue(AppRunner.runUntil(() -> allShowServerPictures(slides, R.id.pagegallery_item_image, 1), 20000));
	}

	@Test
	public void titleBarColourIsReadAsRgbWithTheAppsOwnWhenNoneCame() {
		assertEquals(Color.rgb(200, 40, 40), UiStyles.parseColor("200,40,40"));
		// An empty string and null both give the same built-in colour, rgb(10, 120, 255).
		assertEquals(Color.rgb(10, 120, 255), UiStyles.parseColor(""));
		assertEquals(Color.rgb(10, 120, 255), UiStyles.parseColor(null));
	}

	/** True when at least min rows show pictures and each shows its item's server picture. */
	private static boolean allShowServerPictures(AdapterView<?> rows, int imageId, int min) {
		// Only rows that have both the image view and a thumb URL are counted; any other row is
		// skipped.
		int shown = 0;
		for (int i = 0; i < rows.getChildCount(); i++) {
			ImageView image = (ImageView) rows.getChildAt(i).findViewById(imageId);
			// Children are recycled, so child i is mapped back to its adapter position rather than
			// assuming that i is the item's position.
			Object item = rows.getItemAtPosition(rows.getPositionForView(rows.getChildAt(i)));
			String url = item instanceof NewsItem ? ((NewsItem) item).getThumb()
					: item instanceof GalleryItem ? ((GalleryItem) item).getThumb() : null;
			if (image == null || url == null) {
				continue;
			}
			// A placeholder that is not a bitmap, or a bitmap whose pixel differs from the
			// server's, makes the whole check false for now; runUntil then polls again.
			if (!(image.getDrawable() instanceof BitmapDrawable)
					|| ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1) != serverColour(url)) {
				return false;
			}
			shown++;
		}
		return shown >= min;
	}

	/**
	 * Downloads the picture again on each call; any failure to read or decode it becomes an
	 * AssertionError carrying the URL.
	 */
	private static int serverColour(String url) {
		try (InputStream in = new URL(url).openStream()) {
			Bitmap picture = BitmapFactory.decodeStream(in);
			return picture.getPixel(1, 1);
		} catch (Exception e) {
			throw new AssertionError(url, e);
		}
	}
}
