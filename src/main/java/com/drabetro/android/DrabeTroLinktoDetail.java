package com.drabetro.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drabetro.exception.ApiException;
import com.drabetro.exception.NetworkException;
import com.drabetro.exception.ServerException2;
import com.drabetro.model.LinkContent;
import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;
import com.drabetro.util.UiStyles;

/** A link item (model 3, "contentid"): the page it links to, in a WebView under its title. */
public class DrabeTroLinktoDetail extends DrabeTroAbscractActivity implements View.OnClickListener {

	private Activity activity;
	private int contentId;
	private LinkContent link;
	private String error;
	private TextView titleView;
	private WebView webView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_erweima_detail;
	}

	/** 1: the link came; 2: there is no such link; 3: it could not be loaded (error). */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				titleView.setText(link.getTitle());
				webView.loadUrl(link.getUrl());
				break;
			case 2:
				AppUtils.showToast(activity, getString(R.string.wrong_data_null));
				break;
			case 3:
				AppUtils.showToast(activity, error);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		UiStyles.applyTitleBarColor(activity);
		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText(R.string.detail);
		TextView backButton = (TextView) findViewById(R.id.cancel_btn);
		UiStyles.setIconText(activity, backButton, R.string.txicon_goback_btn);
		backButton.setOnClickListener(this);
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		findViewById(R.id.backbtn).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.news_content_webview);
		// the page's own links open here too
		webView.setWebViewClient(new WebViewClient());

		contentId = getIntent().getIntExtra("contentid", 0);
		if (AppUtils.isNetworkAvailable(activity)) {
			new Thread() {
				@Override
				public void run() {
					try {
						link = DrabeTro.getDataManager().getLink(contentId);
						AppUtils.sendMessage(handler, link != null ? 1 : 2);
						return;
					} catch (ApiException e) {
						error = e.getMessage();
					} catch (ServerException2 e) {
						error = e.getMessage();
					} catch (NetworkException e) {
						error = e.getMessage();
					}
					AppUtils.sendMessage(handler, 3);
				}
			}.start();
		} else {
			error = getString(R.string.net_isnot_response);
			AppUtils.sendMessage(handler, 3);
		}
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
