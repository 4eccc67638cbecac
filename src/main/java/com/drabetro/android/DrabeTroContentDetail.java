package com.drabetro.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.drabetro.exception.ApiException;
import com.drabetro.exception.NetworkException;
import com.drabetro.exception.ServerException2;
import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;
import com.drabetro.util.UiStyles;

/**
 * Base of the item screens that show one content item by its "contentid" (picture group, link,
 * special topic): the title bar with a back button; the item is loaded off the UI thread and then
 * shown; no such item, or a failed load, is said in a toast.
 */
public abstract class DrabeTroContentDetail<T> extends DrabeTroAbstractActivity implements View.OnClickListener {

	protected Activity activity;
	protected TextView titleView;
	private T item;
	private String error;

	/** 1: the item came; 2: there is no such item; 3: it could not be loaded (error). */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				show(item);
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
		TextView backButton = (TextView) findViewById(R.id.cancel_btn);
		UiStyles.setIconText(activity, backButton, R.string.txicon_goback_btn);
		backButton.setOnClickListener(this);
		findViewById(R.id.send_btn).setVisibility(View.GONE);
	}

	/** Loads the item of the screen's "contentid"; called once the subclass has found its views. */
	protected void loadContent() {
		final int contentId = getIntent().getIntExtra("contentid", 0);
		if (AppUtils.isNetworkAvailable(activity)) {
			new Thread() {
				@Override
				public void run() {
					try {
						item = load(contentId);
						AppUtils.sendMessage(handler, item != null ? 1 : 2);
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

	/** The item from the server (off the UI thread); null when there is none. */
	protected abstract T load(int contentId) throws ApiException, ServerException2, NetworkException;

	/** Shows the loaded item (on the UI thread). */
	protected abstract void show(T item);

	@Override
	public void onClick(View v) {
		finish();
	}
}
