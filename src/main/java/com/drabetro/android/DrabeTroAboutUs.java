/*
 * Shows one of three web pages chosen by the "aboutType" intent extra (0 about, 1 disclaimer, 2
 * more apps). The user can leave by the cancel button, the back key or a rightward swipe. Only on
 * the more-apps page are WebView downloads routed to ApkDownloadListener, which checks storage and
 * network before starting ApkDownloadTask. That task saves the file under the external storage
 * root on a background thread, then on the UI thread opens it with a VIEW intent whose type comes
 * from getMimeType.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.config.Constants;
import com.drabetro.util.ActivityTracker;
import com.drabetro.util.AppHelper;
import com.drabetro.util.AppUtils;
import com.drabetro.util.BitmapUtils;
import com.drabetro.util.UiStyles;
import com.drabetro.nstv.R;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.HttpInstrumentation;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@Instrumented
public class DrabeTroAboutUs extends DrabeTroAbstractActivity implements
		OnClickListener, OnTouchListener {

	private Activity activity;
	private WebView contentWebView;
	/**
	 * moved, downX and downY describe the current gesture. ACTION_DOWN resets them and onTouch
	 * reads them.
	 */
	private boolean moved = false;
	private int aboutType;
	private float downX;
	private float downY;
	private String moreAppUrl;

	/**
	 * Once a gesture counts as moved it stays moved until the next ACTION_DOWN. Otherwise only
	 * horizontal travel over 10 px counts, e.g. down at x=50 and now x=65 gives 15 > 10.
	 */
	private boolean isMoved(MotionEvent event) {
		return moved || Math.abs(event.getX() - downX) > 10;
	}

	@Instrumented
	class AboutWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every followed link gets Constants.URL_SUFFIX appended and is loaded in this same
			// view. Returning true tells the WebView the navigation is handled here, so it does
			// not also load the bare URL.
			String fullUrl = url + Constants.URL_SUFFIX;
			if(!(view instanceof WebView)){
				view.loadUrl(fullUrl);
			}else{
				WebviewInstrumentation.loadUrl(view, fullUrl);
			}
			return true;
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/*
		 * 加载资源出错时回调，404 时记录错误
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Only 404 is logged; every error still goes on to the default handling.
			if (errorCode == 404) {
				AppUtils.log("error");
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			contentWebView.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
		}
	}

	private String getMimeType(File f) {
		String type = "";
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();
		/* 根据扩展名的类型决定MimeType */
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else if(end.equals("pdf")){
			type = "application/pdf";
		}else{
			type = "*";
		}
		/* 如果无法直接打开，就跳出软件列表给用户选择 */
		if (!end.equals("apk") && !end.equals("pdf")) {
			type += "/*";
		}
		return type;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_about;
	}

	public Intent createOpenFileIntent(File file) {
		Uri uri = Uri.fromFile(file);

		String type = getMimeType(file);
		Log.i("tag", "type=" + type);
		Intent openFile = new Intent(Intent.ACTION_VIEW);
		openFile.addCategory(Intent.CATEGORY_DEFAULT);
		openFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		openFile.setDataAndType(uri, type);
		return openFile;
	}

	/** Returns whether the whole stream was written to the file. */
	public boolean saveStreamToSdcard(String filePath, InputStream inputStream) {
		// Returns false without writing when external storage is unavailable or any read or write
		// throws. An existing file with the same name is overwritten, and inputStream is left open
		// for the caller to close.
		if (BitmapUtils.isSdCardAvailable()) {
			File root = Environment.getExternalStorageDirectory();
			File file = new File(root, filePath);
			try (FileOutputStream outStream = new FileOutputStream(file)) {
				// Copies in 2048-byte chunks until read returns -1. Try-with-resources closes the
				// output stream on every path.
				byte[] buff = new byte[2048];
				int len;
				while ((len = inputStream.read(buff)) != -1) {
					outStream.write(buff, 0, len);
				}
				outStream.flush();
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Instrumented
	private class ApkDownloadTask extends AsyncTask<String, Void, String> {

		public ApkDownloadTask() {
		}

		@Override
		protected String doInBackground(String... params) {
			return downloadFile(params);
		}

		protected String downloadFile(String... params) {
			String downUrl = params[0];
			// filePath stays null unless the server answers 200 and the whole body is saved. A
			// null result therefore tells showResult that the download failed.
			String filePath = null;
			// 只保留文件名，防止路径穿越到存储根目录之外
			String fileName = new File(URLDecoder.decode(downUrl.substring(downUrl
					.lastIndexOf("/") + 1))).getName();
			// Any earlier file with the same name is deleted so the new download replaces it.
			File root = Environment.getExternalStorageDirectory();
			File checkFile = new File(root, fileName);
			if (checkFile.exists()) {
				Log.i("tag", "The file has already exists.");
				checkFile.delete();
			}
			HttpClient client = new DefaultHttpClient();
			try {
				HttpGet get = new HttpGet(downUrl);
				HttpResponse response = null;
				if(!(client instanceof HttpClient) ){
					response = client.execute(get);
				}else{
					response = HttpInstrumentation.execute(client,get);
				}
				if (HttpStatus.SC_OK == response.getStatusLine()
						.getStatusCode()) {
					HttpEntity entity = response.getEntity();
					InputStream input = entity.getContent();
					if (saveStreamToSdcard(fileName, input)) {
						filePath = fileName;
					}
					// saveStreamToSdcard does not close the entity stream, so it is closed here.
					input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shutting down the connection manager in finally releases the client's
				// connections whether or not the request succeeded.
				client.getConnectionManager().shutdown();
			}
			return filePath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// onPreExecute runs on the UI thread before doInBackground, so this toast appears as
			// soon as the download is queued.
			Toast toast = Toast.makeText(activity, "下载中，下载完毕会自动安装",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			handleProgress(values);
		}

		protected void handleProgress(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		protected void showResult(String result) {
			super.onPostExecute(result);
			// A null result covers every failure in downloadFile, from a non-200 status to an
			// exception or a failed write.
			if (result == null) {
				Toast toast = Toast.makeText(activity, "连接错误！请稍后再试！",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				File root = Environment.getExternalStorageDirectory();
				// downloadFile returns a name relative to the external storage root. The full path
				// is rebuilt here before the file is handed to createOpenFileIntent.
				File path = new File(root, result);
				Log.i("tag", "Path=" + path.getAbsolutePath());
				Intent newIntent = createOpenFileIntent(path);
				startActivity(newIntent);
			}
		}
	}

	private class ApkDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Storage is checked before the network, and either failure shows a toast and starts
			// no task. Each download gets a fresh ApkDownloadTask, since an AsyncTask instance can
			// execute only once.
			if (!BitmapUtils.isSdCardAvailable()) {
				AppUtils.showToast(activity, activity.getString(R.string.InsertSD));
				return;
			} else if (!AppUtils.isNetworkAvailable((Context) activity)) {
				AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
				return;
			} else {
				new ApkDownloadTask().execute(url);
			}
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel_btn:
			finish();
			AppHelper.applyPageTransition(activity, 1);
			break;
		default:
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering with ActivityTracker here pairs with the removal in onDestroy.
		ActivityTracker.addActivity(this);
		activity = this;
		UiStyles.applyTitleBarColor(activity);
		TextView backBtn = (TextView) findViewById(R.id.cancel_btn);
		TextView sendBtn = (TextView) findViewById(R.id.send_btn);
		sendBtn.setVisibility(View.GONE);
		backBtn.setOnClickListener(this);

		UiStyles.setIconText(activity, backBtn, R.string.txicon_goback_btn);
		UiStyles.setIconText(activity, sendBtn, R.string.txicon_rightmenu_btn);
		TextView title = (TextView) findViewById(R.id.title_tv);
		contentWebView = (WebView) findViewById(R.id.news_content_webview);
		contentWebView.setWebViewClient(new AboutWebViewClient());
		contentWebView.setOnTouchListener(this);
		aboutType = getIntent().getIntExtra("aboutType", 0);
		switch (aboutType) {
		case 0:
			// float_gray is hidden on the about page. Its click listener opens DrabeTroLinkErWeiMa
			// with a "content" extra and transition argument 0.
			findViewById(R.id.float_gray).setVisibility(View.GONE);
			findViewById(R.id.float_gray).setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("content", "http://www.vendor.example");
							intent.setClass(activity,
									DrabeTroLinkErWeiMa.class);
							activity.startActivity(intent);
							AppHelper.applyPageTransition(activity, 0);
						}
					});
			title.setText(getString(R.string.aboutUs));
			if(!(contentWebView instanceof WebView)){
				contentWebView
				.loadUrl("http://api.station.example/mobile/index.php?app=mobile&controller=index&action=page&page=about");
			}else{
				WebviewInstrumentation.loadUrl(contentWebView, "http://api.station.example/mobile/index.php?app=mobile&controller=index&action=page&page=about");
			}
			break;
		case 1:
			title.setText(getString(R.string.disclaimer));
			if(!(contentWebView instanceof WebView)){
				contentWebView
				.loadUrl("http://api.station.example/mobile/index.php?app=mobile&controller=index&action=page&page=declare");
			}else{
				WebviewInstrumentation.loadUrl(contentWebView, "http://api.station.example/mobile/index.php?app=mobile&controller=index&action=page&page=declare");
			}
			break;
		case 2:
			title.setText(getString(R.string.moreApp));
			// The more-apps URL carries the app's version name. Only this page installs the
			// download listener, so only this page can start ApkDownloadTask.
			moreAppUrl = "http://api.station.example/mobile/index.php?app=mobile&controller=index&action=moreapp&app_version="
					+ AppUtils.getVersionName(this) + "&system_name=Android";
			contentWebView.setDownloadListener(new ApkDownloadListener());
			if(!(contentWebView instanceof WebView)){
				contentWebView.loadUrl(moreAppUrl);
			}else{
				WebviewInstrumentation.loadUrl(contentWebView, moreAppUrl);
			}
			break;
		// Any other aboutType leaves the title unset and loads nothing.
		default:
			break;
		}
	}

    protected void onDestroy() {
        ActivityTracker.removeActivity(this);
        System.gc();
        super.onDestroy();
    }

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is KeyEvent.KEYCODE_BACK. Back closes the page with the same transition
		// argument as the cancel button and the swipe.
		if (keyCode == 4) {
			finish();
			AppHelper.applyPageTransition(activity, 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * swipeStartX holds the same x as downX and is read only on ACTION_UP.
	 */
	float swipeStartX;
	public boolean onTouch(View v, MotionEvent event) {
		// The activity's own onTouchEvent result is returned, unless a closing swipe sets it to
		// true.
		boolean consumed = super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			swipeStartX = event.getX();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			moved = isMoved(event);
			break;
		case MotionEvent.ACTION_UP:
			float swipeEndX = event.getX();
			float distance = Math.abs(swipeStartX - swipeEndX);
			float distanceY = Math.abs(downY - event.getY());
			// A closing swipe moves right by more than 200 px with under 100 px of vertical drift.
			// For example, down at (100,300) and up at (350,340) gives 250 and 40, so the page
			// closes.
			if (swipeStartX < swipeEndX && distance > 200 && distanceY < 100) {
				finish();
				AppHelper.applyPageTransition(activity, 1);
				consumed = true;
			}
			break;
		default:
			break;
		}
		return consumed;
	}
}
