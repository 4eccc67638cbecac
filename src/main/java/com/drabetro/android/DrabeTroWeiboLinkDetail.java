/*
 * Opens the web address from the "vedioUrl" extra in a WebView with JavaScript on, under the title
 * the caller passes in "title". Only the back button is wired, and it closes the page with the
 * exit transition.
 */
package com.drabetro.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drabetro.nstv.R;
import com.drabetro.util.AppHelper;
import com.drabetro.util.UiStyles;

/** A web link (extra "vedioUrl") in a page under the title the caller gives (extra "title"). */
public class DrabeTroWeiboLinkDetail extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_link_detail);
		UiStyles.applyTitleBarColor(this);
		TextView backButton = (TextView) findViewById(R.id.cancel_btn);
		UiStyles.setIconText(this, backButton, R.string.txicon_goback_btn);
		backButton.setOnClickListener(this);
		// The send button is hidden; this page has only back.
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("title"));

		WebView webView = (WebView) findViewById(R.id.news_content_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// links on the page open in the page
		webView.setWebViewClient(new WebViewClient());
		// The extra is loaded as given, with no scheme added or checked.
		webView.loadUrl(getIntent().getStringExtra("vedioUrl"));
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener, so the view id is not checked.
		finish();
		AppHelper.applyPageTransition(this, 1);
	}
}
