package com.drabetro.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;

/** One picture of an article (extra "url": a web address, or the file path of an offline one). */
public class DrabeTroSingleImageShow extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_image);
		ImageView imageView = (ImageView) findViewById(R.id.single_image);
		String url = getIntent().getStringExtra("url");
		// the article hands offline pictures on as paths, without "file://"
		if (!url.contains("://")) {
			url = "file://" + url;
		}
		AppUtils.displayImage(AppUtils.getImageLoader(), url, imageView,
				AppUtils.getDisplayOptions(R.drawable.slide_default));
	}
}
