package com.drabetro.android;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.adapter.VideoListAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.model.ListItem;
import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;
import com.drabetro.util.UiStyles;
import com.drabetro.view.refresh.PullToRefreshBase;
import com.drabetro.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The live list (right menu "app:live"), shown as video rows: pulled to refresh, the next page
 * loads at the end.
 */
public class DrabeTroLives extends Activity implements View.OnClickListener {

	private Activity activity;
	private PullToRefreshListView pullList;
	private VideoListAdapter adapter;
	private List<ListItem> lives = new ArrayList<ListItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paged_list);
		activity = this;
		UiStyles.applyTitleBarColor(activity);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.lives);
		TextView backButton = (TextView) findViewById(R.id.cancel_btn);
		UiStyles.setIconText(activity, backButton, R.string.txicon_goback_btn);
		backButton.setOnClickListener(this);
		findViewById(R.id.send_btn).setVisibility(View.GONE);

		pullList = (PullToRefreshListView) findViewById(R.id.paged_list);
		// scrolling to the end loads the next page
		pullList.setPullLoadEnabled(false);
		pullList.setScrollLoadEnabled(true);
		ListView list = pullList.getRefreshableView();
		adapter = new VideoListAdapter(activity, lives);
		list.setAdapter(adapter);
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
				lives.clear();
				// page 1 is loaded: the next scroll load asks for page 2
				adapter.setPage(2);
			}
			lives.addAll(rows);
			// getLiveList keeps the paging state under -7
			pullList.setHasMoreData(AppUtils.getPageInfo(activity, -7).hasMore());
			adapter.notifyDataSetChanged();
		}
	}
}
