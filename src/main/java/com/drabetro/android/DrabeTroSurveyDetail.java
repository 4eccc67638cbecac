package com.drabetro.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drabetro.exception.ApiException;
import com.drabetro.model.FormField;
import com.drabetro.model.SurveyDetail;
import com.drabetro.model.UploadResult;
import com.drabetro.nstv.R;
import com.drabetro.util.ActivityTracker;
import com.drabetro.util.AppHelper;
import com.drabetro.util.AppUtils;
import com.drabetro.util.UiStyles;
import com.drabetro.view.FormView;

import java.util.ArrayList;

/**
 * A survey (model 9, extra contentid): its questions answered into FormFields and sent with the
 * user's auth ("" when logged out). Sent, the screen closes; a refusal is shown.
 */
public class DrabeTroSurveyDetail extends DrabeTroAbscractActivity implements View.OnClickListener {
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
		((TextView) findViewById(R.id.title_tv)).setText(R.string.SurveyListTitle);
		TextView backButton = (TextView) findViewById(R.id.cancel_btn);
		UiStyles.setIconText(activity, backButton, R.string.txicon_goback_btn);
		backButton.setOnClickListener(this);
		// submit shows once the questions are there
		submitButton = (Button) findViewById(R.id.send_btn);
		submitButton.setText(R.string.SubmitForm);
		submitButton.setVisibility(View.GONE);
		submitButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.form_title);
		descView = (TextView) findViewById(R.id.form_description);
		formView = (FormView) findViewById(R.id.form_view);
		new SurveyLoader(null).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			AppHelper.applyPageTransition(activity, 1);
			break;
		case R.id.send_btn:
			new SurveyLoader(formView.getFields()).start();
			break;
		}
	}

	/** Off the main thread: without answers loads the survey, with them sends them. */
	private class SurveyLoader extends Thread {
		private final ArrayList<FormField> answers;

		SurveyLoader(ArrayList<FormField> answers) {
			this.answers = answers;
		}

		@Override
		public void run() {
			SurveyDetail survey = null;
			UploadResult result = null;
			String message = getString(R.string.wrong_data_null);
			try {
				if (answers == null) {
					survey = DrabeTro.getDataManager().getSurvey(contentId);
				} else {
					result = DrabeTro.getDataManager().submitSurvey(contentId,
							AppUtils.getUserInfo(activity).getAuthToken(), answers);
					if (result != null) {
						message = result.getMessage();
					}
				}
			} catch (ApiException e) {
				message = e.getMessage();
			}
			final SurveyDetail shown = survey;
			final boolean sent = result != null && result.isSuccess();
			final String refusal = message;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (shown != null) {
						titleView.setText(shown.getTitle());
						descView.setText(shown.getDescription());
						formView.setInputs(shown.getQuestions());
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
