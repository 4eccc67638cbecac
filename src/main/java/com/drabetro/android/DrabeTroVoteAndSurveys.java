package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.adapter.CommentListAdapter2;
import com.drabetro.exception.ApiException;
import com.drabetro.model.ListItem;
import com.drabetro.model.NewsItem;
import com.drabetro.nstv.R;
import com.drabetro.util.ActivityTracker;
import com.drabetro.util.AppHelper;
import com.drabetro.util.AppUtils;
import com.drabetro.util.UiStyles;
import com.drabetro.view.refresh.PullToRefreshBase;
import com.drabetro.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The votes (extra isVote 1) or the surveys (isVote 0) from the right menu, paged as the list
 * scrolls to its end. A row opens its vote or survey by its model id.
 */
public class DrabeTroVoteAndSurveys extends DrabeTroAbscractActivity implements View.OnClickListener {
	private Activity activity;
	private int isVote;
	private List<ListItem> items = new ArrayList<ListItem>();
	private CommentListAdapter2 adapter;
	private PullToRefreshListView pullList;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_take_part_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTracker.addActivity(this);
		activity = this;
		UiStyles.applyTitleBarColor(activity);
		isVote = getIntent().getIntExtra("isVote", 0);
		TextView titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText(isVote == 1 ? R.string.VoteListTitle : R.string.SurveyListTitle);
		TextView backButton = (TextView) findViewById(R.id.cancel_btn);
		UiStyles.setIconText(activity, backButton, R.string.txicon_goback_btn);
		backButton.setOnClickListener(this);
		findViewById(R.id.send_btn).setVisibility(View.GONE);

		// isVote is the adapter's category: getSurveyOrVote's type, 1 votes and 0 surveys
		adapter = new CommentListAdapter2(activity, items, isVote);
		pullList = (PullToRefreshListView) findViewById(R.id.take_part_list);
		pullList.setPullLoadEnabled(false);
		pullList.setScrollLoadEnabled(true);
		ListView list = pullList.getRefreshableView();
		list.setAdapter(adapter);
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new ListLoader(true).start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new ListLoader(false).start();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewsItem news = adapter.getNews(position);
				Intent intent = new Intent();
				intent.putExtra("contentid", news.getContentId());
				AppHelper.startDetailActivity(activity, intent, news.getModelId());
				AppHelper.applyPageTransition(activity, 0);
			}
		});
		new ListLoader(true).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_btn) {
			finish();
			AppHelper.applyPageTransition(activity, 1);
		}
	}

	/** Loads the first page (the list starts again) or the next one, off the main thread. */
	private class ListLoader extends Thread {
		private final boolean first;

		ListLoader(boolean first) {
			this.first = first;
		}

		@Override
		public void run() {
			List<ListItem> page = null;
			String error = null;
			try {
				page = first ? adapter.loadFirstPage(null) : adapter.loadNextPage(null);
			} catch (ApiException e) {
				error = e.getMessage();
			}
			// getSurveyOrVote keeps the server's "more" under -2 (votes) or -3 (surveys)
			final boolean more = AppUtils.getPageInfo(activity, isVote == 1 ? -2 : -3).hasMore();
			final List<ListItem> loaded = page;
			final String message = error;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loaded != null) {
						if (first) {
							items.clear();
							adapter.setPage(2);
						}
						items.addAll(loaded);
						adapter.notifyDataSetChanged();
					} else if (message != null) {
						AppUtils.showToast(activity, message);
					}
					pullList.onPullDownRefreshComplete();
					pullList.onPullUpRefreshComplete();
					pullList.setHasMoreData(more);
				}
			});
		}
	}
}
