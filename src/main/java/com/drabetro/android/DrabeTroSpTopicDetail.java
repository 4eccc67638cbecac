package com.drabetro.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drabetro.adapter.ExpandableNewsAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.model.SpecialDetail;
import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;
import com.drabetro.util.UiStyles;

/**
 * A special topic (model 10, "contentid"): its groups of news, all open; a news row opens its
 * item (ExpandableNewsAdapter).
 */
public class DrabeTroSpTopicDetail extends DrabeTroAbscractActivity implements View.OnClickListener {

	private Activity activity;
	private int contentId;
	private SpecialDetail detail;
	private String error;
	private TextView titleView;
	private ExpandableListView groupList;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_special_detail;
	}

	/** 1: the topic came; 2: there is no such topic; 3: it could not be loaded (error). */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				titleView.setText(detail.getTitle());
				groupList.setAdapter(new ExpandableNewsAdapter(activity, detail.getGroupTitles(),
						detail.getGroupNews()));
				for (int i = 0; i < detail.getGroupTitles().size(); i++) {
					groupList.expandGroup(i);
				}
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
		groupList = (ExpandableListView) findViewById(R.id.special_list);

		contentId = getIntent().getIntExtra("contentid", 0);
		if (AppUtils.isNetworkAvailable(activity)) {
			new Thread() {
				@Override
				public void run() {
					try {
						detail = DrabeTro.getDataManager().getSpecial(contentId);
						AppUtils.sendMessage(handler, detail != null ? 1 : 2);
					} catch (ApiException e) {
						error = e.getMessage();
						AppUtils.sendMessage(handler, 3);
					}
				}
			}.start();
		} else {
			error = getString(R.string.net_isnot_response);
			AppUtils.sendMessage(handler, 3);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
