/*
 * Loads a vote off the main thread, shows its options in a choice list, and on submit sends the
 * checked option ids with the user's auth token. VoteLoader does both jobs: with no ballot it
 * fetches the vote, with a ballot it votes, and either way it posts the outcome back to the UI
 * thread. The submit button stays hidden until the options are shown and hides again once the
 * results replace them. A user with id 0 is sent to the login screen instead of voting.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.adapter.VoteChooseAdapter;
import com.drabetro.adapter.VoteResultAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.model.UserInfo;
import com.drabetro.model.VoteDetail;
import com.drabetro.model.VoteOption;
import com.drabetro.nstv.R;
import com.drabetro.util.ActivityTracker;
import com.drabetro.util.AppHelper;
import com.drabetro.util.AppUtils;
import com.drabetro.util.UiStyles;

import org.json.JSONObject;

/**
 * A vote (model 8, extra contentid): its options to choose, submitted with the user's auth; the
 * tallies the server answers with are shown as results. A logged-out user is sent to log in.
 */
public class DrabeTroVoteDetail extends DrabeTroAbstractActivity implements View.OnClickListener {
	/**
	 * This activity itself, kept for the listeners and the runnables posted from VoteLoader.
	 */
	private Activity activity;
	private int contentId;
	private TextView titleView;
	private TextView descView;
	private Button submitButton;
	private ListView optionList;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_vote_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTracker.addActivity(this);
		activity = this;
		UiStyles.applyTitleBarColor(activity);
		// A missing extra gives 0, which is still passed on to getVote.
		contentId = getIntent().getIntExtra("contentid", 0);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.VoteListTitle);
		TextView backButton = (TextView) findViewById(R.id.cancel_btn);
		UiStyles.setIconText(activity, backButton, R.string.txicon_goback_btn);
		backButton.setOnClickListener(this);
		// submit shows once the options are there
		submitButton = (Button) findViewById(R.id.send_btn);
		submitButton.setText(R.string.SubmitForm);
		submitButton.setVisibility(View.GONE);
		submitButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.vote_title);
		descView = (TextView) findViewById(R.id.vote_description);
		optionList = (ListView) findViewById(R.id.vote_list);
		// No ballot: this first run only fetches the vote and its options.
		new VoteLoader(null).start();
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
			// Id 0 counts as logged out: the login screen opens (isRegistActivity 0) and nothing
			// is sent.
			if (user.getUserId() == 0) {
				Intent intent = new Intent();
				intent.setClass(activity, DrabeTroLoginActivity.class);
				intent.putExtra("isRegistActivity", 0);
				activity.startActivity(intent);
				AppHelper.applyPageTransition(activity, 0);
				break;
			}
			// the chosen options' ids, comma separated
			StringBuilder optionIds = new StringBuilder();
			// The checked options come from VoteChooseAdapter's static state, not from optionList;
			// with options 3 and 7 checked the ballot string is "3,7", and with none checked it is
			// empty.
			for (VoteOption option : VoteChooseAdapter.getCheckedOptions()) {
				if (optionIds.length() > 0) {
					optionIds.append(',');
				}
				optionIds.append(option.getOptionId());
			}
			// The ballot's order matters: run reads index 0 as the option ids and index 1 as the
			// auth token.
			new VoteLoader(new String[] { optionIds.toString(), user.getAuthToken() }).start();
			break;
		}
	}

	/**
	 * Off the main thread: without a ballot loads the vote and shows its options; with one
	 * ({option ids, user auth}) votes and shows the results, or the server's refusal.
	 */
	private class VoteLoader extends Thread {
		private final String[] ballot;

		VoteLoader(String[] ballot) {
			this.ballot = ballot;
		}

		@Override
		public void run() {
			VoteDetail vote = null;
			String message;
			try {
				if (ballot == null) {
					vote = DrabeTro.getDataManager().getVote(contentId);
					// The message is set even on success so that refusal always has a text; it is
					// shown only if getVote returned null.
					message = getString(R.string.wrong_data_null);
				} else {
					JSONObject json = DrabeTro.getDataManager().vote(contentId, ballot[0], ballot[1]);
					// The server's message is read before "state", so a false state leaves vote
					// null and the alert shows that text.
					message = json.optString("message");
					if (json.getBoolean("state")) {
						vote = new VoteDetail(json.getJSONObject("data"));
					}
				}
			} catch (ApiException e) {
				message = e.getMessage();
			} catch (Exception e) {
				// Any other failure, such as a missing "state" or "data" key in the answer, ends
				// here with a generic text.
				message = getString(R.string.wrong_data_type);
			}
			final VoteDetail shown = vote;
			final String refusal = message;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A null vote means failure in either mode, loading or voting.
					if (shown == null) {
						AppUtils.showAlert(activity, getString(R.string.WenXinTip), refusal);
					} else if (ballot == null) {
						titleView.setText(shown.getTitle());
						descView.setText(shown.getDescription());
						optionList.setAdapter(new VoteChooseAdapter(shown.getOptions(), activity,
								shown.getMaxChoices(), shown.isEnded()));
						submitButton.setVisibility(View.VISIBLE);
					} else {
						// Results mode: the options parsed from the server's "data" are shown as
						// tallies, and hiding submit stops a second ballot from this screen.
						optionList.setAdapter(new VoteResultAdapter(shown.getOptions(), activity));
						submitButton.setVisibility(View.GONE);
					}
				}
			});
		}
	}
}
