package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.exception.ApiException;
import com.drabetro.nstv.R;
import com.drabetro.util.AppHelper;
import com.drabetro.util.AppUtils;
import com.drabetro.util.UiStyles;
import com.drabetro.view.refresh.PullToRefreshBase;
import com.drabetro.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the paged list screens: the title bar with its back button over a pull-to-refresh list
 * whose pull-down reloads page 1 and whose end loads the next page, each on a task that hands the
 * rows to the list on the UI thread. Offline, a load or a tap only says so. A screen gives its
 * title, adapter, page loads, paging state and what a row opens.
 */
public abstract class DrabeTroPagedList<T> extends DrabeTroAbstractActivity implements View.OnClickListener {

	protected Activity activity;
	protected PullToRefreshListView pullList;
	/** The rows the adapter shows. */
	protected List<T> rows = new ArrayList<T>();
	private BaseAdapter listAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_paged_list;
	}

	/** The list's id in the layout. */
	protected int getListId() {
		return R.id.paged_list;
	}

	protected abstract int getTitleId();

	/** The adapter over rows. */
	protected abstract BaseAdapter createAdapter();

	/** Off the main thread: page 1 (first) or the page after the last one loaded. */
	protected abstract List<T> loadPage(boolean first) throws ApiException;

	/** Whether the paging state the last load stored says more pages follow. */
	protected abstract boolean hasMore();

	/** Page 1 has come: the rows are cleared for it. */
	protected void onFirstPage() {
	}

	/** Before the list gets its adapter: its headers, the rows already at hand. */
	protected void prepareList(ListView list) {
	}

	/** Whether a tapped row opens something (onRowClick). */
	protected boolean opensRows() {
		return true;
	}

	/** A row was tapped; position counts the rows only, not the list's headers. */
	protected void onRowClick(int position) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		UiStyles.applyTitleBarColor(activity);
		((TextView) findViewById(R.id.title_tv)).setText(getTitleId());
		TextView backButton = (TextView) findViewById(R.id.cancel_btn);
		UiStyles.setIconText(activity, backButton, R.string.txicon_goback_btn);
		backButton.setOnClickListener(this);
		findViewById(R.id.send_btn).setVisibility(View.GONE);

		pullList = (PullToRefreshListView) findViewById(getListId());
		// scrolling to the end loads the next page
		pullList.setPullLoadEnabled(false);
		pullList.setScrollLoadEnabled(true);
		final ListView list = pullList.getRefreshableView();
		listAdapter = createAdapter();
		prepareList(list);
		list.setAdapter(listAdapter);
		if (opensRows()) {
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onRowClick(position - list.getHeaderViewsCount());
				}
			});
		}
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
		loadFirst();
	}

	/** The first load, as if pulled down; offline only says so. */
	protected void loadFirst() {
		if (AppUtils.isNetworkAvailable(activity)) {
			pullList.doPullRefreshing(true, 50);
		} else {
			AppUtils.showToast(activity, getString(R.string.net_isnot_response));
		}
	}

	/** Loads the first page (fromTop) or the next one; offline only says so. */
	protected void load(boolean fromTop) {
		if (AppUtils.isNetworkAvailable(activity)) {
			new LoadTask(fromTop).execute();
		} else {
			AppUtils.showToast(activity, getString(R.string.net_isnot_response));
			endRefresh();
		}
	}

	/** The pull-down header and the footer stop showing a load. */
	protected void endRefresh() {
		pullList.onPullDownRefreshComplete();
		pullList.onPullUpRefreshComplete();
	}

	/** Adds a loaded page to the rows; page 1 replaces them. */
	protected void addPage(List<T> page, boolean first) {
		if (first) {
			rows.clear();
			onFirstPage();
		}
		rows.addAll(page);
		listAdapter.notifyDataSetChanged();
	}

	/** Opens an item by its model; offline only says so. */
	protected void open(int contentId, int modelId) {
		if (AppUtils.isNetworkAvailable(activity)) {
			Intent intent = new Intent();
			intent.putExtra("offlilne", false);
			intent.putExtra("contentid", contentId);
			AppHelper.startDetailActivity(activity, intent, modelId);
			AppHelper.applyPageTransition(activity, 0);
		} else {
			AppUtils.showToast(activity, getString(R.string.net_isnot_response));
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	private class LoadTask extends AsyncTask<Void, Void, List<T>> {
		private final boolean fromTop;
		private String error;

		LoadTask(boolean fromTop) {
			this.fromTop = fromTop;
		}

		@Override
		protected List<T> doInBackground(Void... params) {
			try {
				return loadPage(fromTop);
			} catch (ApiException e) {
				error = e.getMessage();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<T> page) {
			endRefresh();
			if (page == null) {
				AppUtils.showToast(activity, error);
				return;
			}
			addPage(page, fromTop);
			pullList.setHasMoreData(hasMore());
		}
	}
}
