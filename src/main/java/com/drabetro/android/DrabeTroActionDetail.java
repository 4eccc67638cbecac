package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drabetro.exception.ApiException;
import com.drabetro.model.ActivityDetail;
import com.drabetro.model.ActivitySignup;
import com.drabetro.model.FormField;
import com.drabetro.model.UploadResult;
import com.drabetro.model.UserInfo;
import com.drabetro.nstv.R;
import com.drabetro.util.ActivityTracker;
import com.drabetro.util.AppHelper;
import com.drabetro.util.AppUtils;
import com.drabetro.util.UiStyles;
import com.drabetro.view.FormView;

import java.util.ArrayList;

/**
 * An event (model 7, extra contentid) with its sign-up form, answered into FormFields and sent
 * with the user's auth. Signed up, the screen closes; a refusal is shown. A logged-out user is
 * sent to log in.
 */
public class DrabeTroActionDetail extends DrabeTroAbscractActivity implements View.OnClickListener {
	private Activity activity;
	private int contentId;
	private TextView titleView;
	private TextView descView;
	private Button submitButton;
	private FormView formView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_form_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTracker.addActivity(this);
		activity = this;
		UiStyles.applyTitleBarColor(activity);
		contentId = getIntent().getIntExtra("contentid", 0);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.ActionListTitle);
		TextView backButton = (TextView) findViewById(R.id.cancel_btn);
		UiStyles.setIconText(activity, backButton, R.string.txicon_goback_btn);
		backButton.setOnClickListener(this);
		// submit shows once the form is there
		submitButton = (Button) findViewById(R.id.send_btn);
		submitButton.setText(R.string.SubmitForm);
		submitButton.setVisibility(View.GONE);
		submitButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.form_title);
		descView = (TextView) findViewById(R.id.form_description);
		formView = (FormView) findViewById(R.id.form_view);
		new ActionLoader(null, null).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			AppHelper.applyPageTransition(activity, 1);
			break;
		case R.id.send_btn:
			UserInfo user = AppUtils.getUserInfo(activity);
			if (user.getUserId() == 0) {
				Intent intent = new Intent();
				intent.setClass(activity, DrabeTroLoginActivity.class);
				intent.putExtra("isRegistActivity", 0);
				activity.startActivity(intent);
				AppHelper.applyPageTransition(activity, 0);
				break;
			}
			new ActionLoader(formView.getFields(), user.getAuthToken()).start();
			break;
		}
	}

	/** Off the main thread: without fields loads the event and its form, with them signs up. */
	private class ActionLoader extends Thread {
		private final ArrayList<FormField> fields;
		private final String userAuth;

		ActionLoader(ArrayList<FormField> fields, String userAuth) {
			this.fields = fields;
			this.userAuth = userAuth;
		}

		@Override
		public void run() {
			ActivityDetail detail = null;
			ActivitySignup signup = null;
			UploadResult result = null;
			String message = getString(R.string.wrong_data_null);
			try {
				if (fields == null) {
					detail = DrabeTro.getDataManager().getActivity(contentId);
					signup = DrabeTro.getDataManager().getActivitySignup(contentId);
				} else {
					result = DrabeTro.getDataManager().submitActivity(contentId, userAuth, fields);
					if (result != null) {
						message = result.getMessage();
					}
				}
			} catch (ApiException e) {
				message = e.getMessage();
			}
			final ActivityDetail shown = signup == null ? null : detail;
			final ActivitySignup form = signup;
			final boolean sent = result != null && result.isSuccess();
			final String refusal = message;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (shown != null) {
						titleView.setText(shown.getTitle());
						descView.setText(shown.getDescription());
						formView.setInputs(form.getFields());
						submitButton.setVisibility(View.VISIBLE);
					} else if (sent) {
						AppUtils.showToast(activity, getString(R.string.FormSent));
						finish();
						AppHelper.applyPageTransition(activity, 1);
					} else {
						AppUtils.showAlert(activity, getString(R.string.WenXinTip), refusal);
					}
				}
			});
		}
	}
}
