package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.adapter.VideoListAdapter2;
import com.drabetro.exception.ApiException;
import com.drabetro.model.ListItem;
import com.drabetro.model.VideoItem;
import com.drabetro.nstv.R;
import com.drabetro.util.AppHelper;
import com.drabetro.util.AppUtils;
import com.drabetro.util.UiStyles;
import com.drabetro.view.refresh.PullToRefreshBase;
import com.drabetro.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The video list (right menu "app:video", left menu channel): pulled to refresh, the next page
 * loads at the end; a row opens its video.
 */
public class DrabeTroVideos extends Activity implements View.OnClickListener {

	private Activity activity;
	private PullToRefreshListView pullList;
	private VideoListAdapter2 adapter;
	private List<ListItem> videos = new ArrayList<ListItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paged_list);
		activity = this;
		UiStyles.applyTitleBarColor(activity);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.videos);
		TextView backButton = (TextView) findViewById(R.id.cancel_btn);
		UiStyles.setIconText(activity, backButton, R.string.txicon_goback_btn);
		backButton.setOnClickListener(this);
		findViewById(R.id.send_btn).setVisibility(View.GONE);

		pullList = (PullToRefreshListView) findViewById(R.id.paged_list);
		// scrolling to the end loads the next page
		pullList.setPullLoadEnabled(false);
		pullList.setScrollLoadEnabled(true);
		ListView list = pullList.getRefreshableView();
		adapter = new VideoListAdapter2(activity, videos);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VideoItem video = adapter.getVideoItem(position);
				if (AppUtils.isNetworkAvailable(activity)) {
					Intent intent = new Intent();
					intent.putExtra("offlilne", false);
					intent.putExtra("contentid", video.getContentId());
					AppHelper.startDetailActivity(activity, intent, video.getModelId());
					AppHelper.applyPageTransition(activity, 0);
				} else {
					AppUtils.showToast(activity, getString(R.string.net_isnot_response));
				}
			}
		});
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				load(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				load(false);
			}
		});
		if (AppUtils.isNetworkAvailable(activity)) {
			pullList.doPullRefreshing(true, 50);
		} else {
			AppUtils.showToast(activity, getString(R.string.net_isnot_response));
		}
	}

	/** Loads the first page (fromTop) or the next one; offline only says so. */
	private void load(boolean fromTop) {
		if (AppUtils.isNetworkAvailable(activity)) {
			new LoadTask(fromTop).execute();
		} else {
			AppUtils.showToast(activity, getString(R.string.net_isnot_response));
			pullList.onPullDownRefreshComplete();
			pullList.onPullUpRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	private class LoadTask extends AsyncTask<Void, Void, List<ListItem>> {
		private final boolean fromTop;
		private String error;

		LoadTask(boolean fromTop) {
			this.fromTop = fromTop;
		}

		@Override
		protected List<ListItem> doInBackground(Void... params) {
			try {
				return fromTop ? adapter.loadFirstPage(null) : adapter.loadNextPage(null);
			} catch (ApiException e) {
				error = e.getMessage();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<ListItem> rows) {
			pullList.onPullDownRefreshComplete();
			pullList.onPullUpRefreshComplete();
			if (rows == null) {
				AppUtils.showToast(activity, error);
				return;
			}
			if (fromTop) {
				videos.clear();
				// page 1 is loaded: the next scroll load asks for page 2
				adapter.setPage(2);
			}
			videos.addAll(rows);
			// getVideoList keeps the paging state under -4
			pullList.setHasMoreData(AppUtils.getPageInfo(activity, -4).hasMore());
			adapter.notifyDataSetChanged();
		}
	}
}
