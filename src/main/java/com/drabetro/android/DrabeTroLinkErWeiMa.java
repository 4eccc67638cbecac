/*
 * Shows the page behind a scanned QR code in a WebView. onCreate reads the "isTab" and "content"
 * extras: the tab flag chooses between menu buttons and a go-back button, and the content URL is
 * loaded through uiHandler message 1 only if it is http or https and the network is up, otherwise
 * a toast is shown through message 4 or 3. The first page and each followed link get
 * Constants.URL_SUFFIX appended and load through WebviewInstrumentation, and the chrome client
 * copies page titles into the header. A mostly horizontal rightward swipe over the page closes the
 * activity with a slide animation.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.config.Constants;
import com.drabetro.nstv.R;
import com.drabetro.util.ActivityTracker;
import com.drabetro.util.AppUtils;
import com.drabetro.util.UiStyles;
import com.drabetro.util.WebViewHelper;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

// 扫描二维码 对应二维码详情页

public class DrabeTroLinkErWeiMa extends DrabeTroAbstractActivity implements OnClickListener,OnTouchListener {
	private Activity activity;
	private TextView titleView;
	String contentUrl = "";
	/**
	 * True when started with the "isTab" extra; cancel and back then open the left sliding menu
	 * instead of finishing.
	 */
	boolean isFromTab = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_erweima_detail;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			if (isFromTab) {
				DrabeTro.getSlidingMenu().showMenu();
			} else {
				finish();
			}

			break;
		case R.id.backbtn:
			// Back steps through web history first and only leaves, as cancel does, when there is
			// none.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				if (isFromTab) {
					DrabeTro.getSlidingMenu().showMenu();
				} else {
					finish();
				}
			}

			break;
		case R.id.send_btn:
			DrabeTro.getSlidingMenu().showSecondaryMenu();
			break;
		}

	}

	private ProgressBar progressBar;

	private WebView webView;
	private WebSettings webSettings;
	private float touchStartX;
	private float touchStartY;
	private Button backButton;

	class TitleChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {

			if (!AppUtils.isEmpty(title)) {
				titleView.setText(title);
			}
			super.onReceivedTitle(view, title);
		}

	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.addActivity(this);
		activity = this;
		
		UiStyles.applyTitleBarColor(activity);
		
		TextView send_btn = (TextView) this.findViewById(R.id.send_btn);
		TextView cancel_btn = (TextView) this.findViewById(R.id.cancel_btn);
		// Hidden by default and shown again below only in tab mode.
		send_btn.setVisibility(View.GONE);
		cancel_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);

		
		
		backButton = (Button) this.findViewById(R.id.backbtn);
		backButton.setOnClickListener(this);
		
		Intent i = getIntent();
		
		isFromTab = i.getBooleanExtra("isTab", false);
		if(isFromTab){
			send_btn.setVisibility(View.VISIBLE);
			UiStyles.setIconText(activity, cancel_btn, R.string.txicon_leftmenu_btn);
			UiStyles.setIconText(activity, send_btn, R.string.txicon_rightmenu_btn);
		}else{
			send_btn.setVisibility(View.GONE);
			UiStyles.setIconText(activity, cancel_btn, R.string.txicon_goback_btn);
		}
		
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar_up);

		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText(getString(R.string.detail));
		
		
		contentUrl = i.getStringExtra("content");
		webView = (WebView) this.findViewById(R.id.news_content_webview);
		webView.setVisibility(View.VISIBLE);
		webView.setOnClickListener(this);
		webView.setOnTouchListener(this);
		webView.clearCache(true);
		WebViewHelper.init(activity);
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		// Online, pages are always fetched fresh; offline, cached copies are used when present.
		if (AppUtils.isNetworkAvailable(activity)) {
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webView.setWebViewClient(new DetailWebViewClient());
		webView.setWebChromeClient(new TitleChromeClient());

		// The load is queued as a message, so it runs after onCreate returns; an empty or non-web
		// URL gives message 3, and no network gives message 4.
		if (!AppUtils.isEmpty(contentUrl) && isWebUrl(contentUrl)) {
			if (AppUtils.isNetworkAvailable(activity)) {

				AppUtils.sendMessage(uiHandler, 1);
			} else {
				AppUtils.sendMessage(uiHandler, 4);
			}
		} else {
			AppUtils.sendMessage(uiHandler, 3);
		}

    }

	@Instrumented
	class DetailWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url == null || !isWebUrl(url)) {
				return true;
			}
			String newUrl = url + Constants.URL_SUFFIX;

			if (!(view instanceof WebView)) {
				view.loadUrl(newUrl);
			} else {
				WebviewInstrumentation.loadUrl(view, newUrl);
			}

			return true;
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend,
				Message resend) {

			// Form data is re-sent straight away, without asking the user.
			resend.sendToTarget();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the progress bar that message 1 showed.
			progressBar.setVisibility(View.INVISIBLE);
			webView.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
		}

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.removeActivity(this);
		System.gc();
		super.onDestroy();
	}


	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				AppUtils.showToast(activity, activity.getString(R.string.wrong_data_null));
				break;
			case 4:
				AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
				break;
			case 1: {
				progressBar.setVisibility(View.VISIBLE);
				String url = contentUrl + Constants.URL_SUFFIX;
				if (!(webView instanceof WebView)) {
					webView.loadUrl(url);
				} else {
					WebviewInstrumentation.loadUrl(webView, url);
				}
				break;
			}
			}
		}
	};

	float downX;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The activity's own touch result is the default; only a closing swipe forces true.
		boolean res = super.onTouchEvent(event);
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartX = event.getX();
			touchStartY = event.getY();
			downX = event.getX();

			isMoving = false;
			break;
		case MotionEvent.ACTION_MOVE:
			isMoving = isHorizontalSwipe(event);

			break;

		case MotionEvent.ACTION_UP:
			float directionX = event.getX();
			float diffX = Math.abs(downX - directionX);
			float diffY = Math.abs(touchStartY - event.getY());

			// Example: down at (100,300), up at (350,360) gives diffX 250 > 200 and diffY 60 < 100
			// with x rising, so the page closes; leftward swipes or ones drifting 100 px or more
			// vertically never close it.
			if (downX < directionX && diffX > 200 && diffY < 100) {
				res = true;
				finish();
				// 结束动画
				overridePendingTransition(R.anim.base_slide_left_in,
						R.anim.base_slide_right_out);
			}
		}
		return res;
	}

	private boolean isMoving = false;

	private static boolean isWebUrl(String url) {
		String scheme = Uri.parse(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/**
	 * Becomes true once the finger moves more than 10 px horizontally from the down point, and
	 * stays true until the next ACTION_DOWN resets isMoving.
	 */
	private boolean isHorizontalSwipe(MotionEvent event) {
		if (isMoving
				|| (Math.abs(event.getX() - touchStartX) > 10)) {

			return true;

		} else {

			return false;
		}
	}
}
