package com.drabetro.android;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabetro.exception.ApiException;
import com.drabetro.exception.NetworkException;
import com.drabetro.exception.ServerException2;
import com.drabetro.model.LinkContent;
import com.drabetro.nstv.R;

/** A link item (model 3, "contentid"): the page it links to, in a WebView under its title. */
public class DrabeTroLinktoDetail extends DrabeTroContentDetail<LinkContent> {

	private WebView webView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_erweima_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.detail);
		findViewById(R.id.backbtn).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.news_content_webview);
		// the page's own links open here too
		webView.setWebViewClient(new WebViewClient());
		loadContent();
	}

	@Override
	protected LinkContent load(int contentId) throws ApiException, ServerException2, NetworkException {
		return DrabeTro.getDataManager().getLink(contentId);
	}

	@Override
	protected void show(LinkContent link) {
		titleView.setText(link.getTitle());
		webView.loadUrl(link.getUrl());
	}

	@Override
	public void onClick(View v) {
		// the back button below the page steps back through the page's history first
		if (v.getId() == R.id.backbtn && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
