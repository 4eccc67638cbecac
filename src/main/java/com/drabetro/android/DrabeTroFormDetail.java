package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drabetro.exception.ApiException;
import com.drabetro.model.FormField;
import com.drabetro.model.FormInput;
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
 * Base of the form screens (an event's sign-up, a survey; extra contentid): the form's title,
 * description and inputs, loaded off the main thread, answered into FormFields and sent with the
 * user's auth. Sent, the screen closes; a refusal is shown.
 */
public abstract class DrabeTroFormDetail extends DrabeTroAbstractActivity implements View.OnClickListener {
	protected Activity activity;
	protected int contentId;
	private TextView titleView;
	private TextView descView;
	private Button submitButton;
	private FormView formView;

	/** A loaded form: what the screen shows. */
	protected static class Form {
		final String title;
		final String description;
		final ArrayList<FormInput> inputs;

		Form(String title, String description, ArrayList<FormInput> inputs) {
			this.title = title;
			this.description = description;
			this.inputs = inputs;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_form_detail;
	}

	protected abstract int getTitleId();

	/** Whether only a logged-in user may send (a logged-out one is sent to log in). */
	protected abstract boolean needsLogin();

	/** Off the main thread: the form, null when there is none to show. */
	protected abstract Form loadForm() throws ApiException;

	/** Off the main thread: sends the answers with the user's auth. */
	protected abstract UploadResult send(ArrayList<FormField> fields, String userAuth) throws ApiException;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTracker.addActivity(this);
		activity = this;
		UiStyles.applyTitleBarColor(activity);
		contentId = getIntent().getIntExtra("contentid", 0);
		((TextView) findViewById(R.id.title_tv)).setText(getTitleId());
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
		new FormLoader(null, null).start();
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
			if (needsLogin() && user.getUserId() == 0) {
				Intent intent = new Intent();
				intent.setClass(activity, DrabeTroLoginActivity.class);
				intent.putExtra("isRegistActivity", 0);
				activity.startActivity(intent);
				AppHelper.applyPageTransition(activity, 0);
				break;
			}
			new FormLoader(formView.getFields(), user.getAuthToken()).start();
			break;
		}
	}

	/** Off the main thread: without fields loads the form, with them sends them. */
	private class FormLoader extends Thread {
		private final ArrayList<FormField> fields;
		private final String userAuth;

		FormLoader(ArrayList<FormField> fields, String userAuth) {
			this.fields = fields;
			this.userAuth = userAuth;
		}

		@Override
		public void run() {
			Form form = null;
			UploadResult result = null;
			String message = getString(R.string.wrong_data_null);
			try {
				if (fields == null) {
					form = loadForm();
				} else {
					result = send(fields, userAuth);
					if (result != null) {
						message = result.getMessage();
					}
				}
			} catch (ApiException e) {
				message = e.getMessage();
			}
			final Form shown = form;
			final boolean sent = result != null && result.isSuccess();
			final String refusal = message;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (shown != null) {
						titleView.setText(shown.title);
						descView.setText(shown.description);
						formView.setInputs(shown.inputs);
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
