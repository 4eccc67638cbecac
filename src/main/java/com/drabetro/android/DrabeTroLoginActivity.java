/*
 * Logs in, registers or asks the server to mail a forgotten password, all on one form whose fields
 * change with the mode. A tap on submit checks the fields, then a worker thread makes the server
 * call. The answer goes to the handler on the UI thread. On login or register success the handler
 * stores the returned member and closes the screen. On password-mail success it switches back to
 * the login form.
 */
package com.drabetro.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drabetro.exception.ApiException;
import com.drabetro.model.UploadResult;
import com.drabetro.model.UserInfo;
import com.drabetro.nstv.R;
import com.drabetro.util.AppHelper;
import com.drabetro.util.AppUtils;
import com.drabetro.util.UiStyles;

import org.json.JSONObject;

/**
 * Log in (extra isRegistActivity 0) or register (1); "forgot password" on the login form asks the
 * server to mail the password. The member the server returns is stored with
 * AppUtils.saveUserInfo, which the right menu and the tip screen read again when they resume.
 */
public class DrabeTroLoginActivity extends Activity implements OnClickListener {
	/**
	 * The mode values also serve as the handler's message codes; 3 is kept for an error text.
	 */
	private static final int MODE_LOGIN = 0;
	private static final int MODE_REGISTER = 1;
	private static final int MODE_PASSWORD = 2;

	private Activity activity;
	/**
	 * The form shown now; submit reads it to choose which fields are required and which call is
	 * made.
	 */
	private int mode;
	private TextView titleView;
	private EditText userNameEdit;
	private EditText emailEdit;
	private EditText passwordEdit;
	private Button submitButton;
	private TextView forgetView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		activity = this;
		UiStyles.applyTitleBarColor(activity);
		TextView backBtn = (TextView) findViewById(R.id.cancel_btn);
		UiStyles.setIconText(activity, backBtn, R.string.txicon_goback_btn);
		backBtn.setOnClickListener(this);
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.title_tv);
		userNameEdit = (EditText) findViewById(R.id.login_username_et);
		emailEdit = (EditText) findViewById(R.id.login_email_et);
		passwordEdit = (EditText) findViewById(R.id.login_password_et);
		submitButton = (Button) findViewById(R.id.login_submit_btn);
		forgetView = (TextView) findViewById(R.id.login_forget_tv);
		submitButton.setOnClickListener(this);
		forgetView.setOnClickListener(this);
		// A missing extra opens the login form.
		showMode(getIntent().getIntExtra("isRegistActivity", MODE_LOGIN));
	}

	/** Shows the fields of a mode: e-mail to register and to find the password, no password for the latter. */
	private void showMode(int mode) {
		// Login hides the e-mail field, password mode hides the password field, and only login
		// shows the forgot-password link.
		this.mode = mode;
		int title = mode == MODE_LOGIN ? R.string.login
				: mode == MODE_REGISTER ? R.string.register : R.string.getPassword;
		titleView.setText(title);
		submitButton.setText(title);
		emailEdit.setVisibility(mode == MODE_LOGIN ? View.GONE : View.VISIBLE);
		passwordEdit.setVisibility(mode == MODE_PASSWORD ? View.GONE : View.VISIBLE);
		forgetView.setVisibility(mode == MODE_LOGIN ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			AppHelper.applyPageTransition(activity, 1);
			break;
		case R.id.login_forget_tv:
			showMode(MODE_PASSWORD);
			break;
		case R.id.login_submit_btn:
			submit();
			break;
		}
	}

	/** Refuses empty or invalid fields before any call; the server's answer comes to the handler. */
	private void submit() {
		// The name and e-mail are trimmed, but the password is taken exactly as typed.
		final String userName = userNameEdit.getText().toString().trim();
		final String email = emailEdit.getText().toString().trim();
		final String password = passwordEdit.getText().toString();
		// The checks run in order, and only the first failing field is reported. For example,
		// registering with a name but no e-mail reports the e-mail, not the password.
		if (AppUtils.isBlank(userName)) {
			refuse(userNameEdit, R.string.userNameNotNull);
		} else if (mode != MODE_LOGIN && AppUtils.isEmpty(email)) {
			refuse(emailEdit, R.string.userEmailNotNull);
		} else if (mode != MODE_LOGIN && !AppUtils.isEmailValid(email)) {
			refuse(emailEdit, R.string.userEmailNotIllegal);
		} else if (mode != MODE_PASSWORD && AppUtils.isEmpty(password)) {
			refuse(passwordEdit, R.string.passwordNotNull);
		} else {
			// Submit stays disabled until the handler has the answer, so a second tap cannot start
			// a second call.
			submitButton.setClickable(false);
			// The mode is copied so the answer is handled by the call that was made, even if the
			// form switches meanwhile.
			final int sentMode = mode;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage(sentMode);
					try {
						if (sentMode == MODE_LOGIN) {
							msg.obj = DrabeTro.getDataManager().login(userName, password);
						} else if (sentMode == MODE_REGISTER) {
							msg.obj = DrabeTro.getDataManager().register(userName, email, password);
						} else {
							msg.obj = DrabeTro.getDataManager().getPassword(userName, email);
						}
					} catch (ApiException e) {
						// The message code becomes 3, so the handler shows the exception's text
						// instead of reading a result.
						msg.what = 3;
						msg.obj = e.getMessage();
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	private void refuse(EditText field, int message) {
		field.requestFocus();
		AppUtils.showToast(activity, activity.getString(message));
	}

	/**
	 * 0 login and 1 register carry the server's JSON: its member is stored and the screen closes, a
	 * refusal shows the server's message. 2 carries the password mail's result, 3 an error text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The button is re-enabled for every answer, including errors, so the form can always
			// be submitted again.
			submitButton.setClickable(true);
			switch (msg.what) {
			case MODE_LOGIN:
			case MODE_REGISTER: {
				JSONObject json = (JSONObject) msg.obj;
				if (json == null) {
					AppUtils.showToast(activity, activity.getString(R.string.wrong_data_null));
				} else if (json.optBoolean("state")) {
					try {
						// A "state" of true without a readable "data" object falls to the catch
						// and shows the wrong-type message.
						AppUtils.saveUserInfo(activity, new UserInfo(json.getJSONObject("data")));
						finish();
						AppHelper.applyPageTransition(activity, 1);
					} catch (Exception e) {
						AppUtils.showToast(activity, activity.getString(R.string.wrong_data_type));
					}
				} else {
					AppUtils.showToast(activity, json.optString("message"));
				}
				break;
			}
			case MODE_PASSWORD: {
				UploadResult result = (UploadResult) msg.obj;
				if (result == null) {
					AppUtils.showToast(activity, activity.getString(R.string.wrong_data_null));
				} else {
					AppUtils.showToast(activity, result.getMessage());
					if (result.isSuccess()) {
						showMode(MODE_LOGIN);
					}
				}
				break;
			}
			case 3:
				AppUtils.showToast(activity, (String) msg.obj);
				break;
			}
		}
	};
}
