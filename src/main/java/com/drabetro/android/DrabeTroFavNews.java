/*
 * Keeps the favourites in items, a list shared with FavNewsAdapter, and fills it synchronously on
 * the main thread. showFirstPage empties items and adds the first page. Reaching the list's end
 * adds the page that starts at the current row count. showRows appends each page and flags more
 * data only after a full page.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.adapter.FavNewsAdapter;
import com.drabetro.model.FavoriteItem;
import com.drabetro.model.ListItem;
import com.drabetro.nstv.R;
import com.drabetro.util.ActivityTracker;
import com.drabetro.util.AppHelper;
import com.drabetro.util.UiStyles;
import com.drabetro.view.refresh.PullToRefreshBase;
import com.drabetro.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved favourites (right menu), PAGE_SIZE rows at a time through FavNewsAdapter; a tapped one
 * opens by its model. The list is read again on resume, so what was unfavourited meanwhile is gone.
 */
public class DrabeTroFavNews extends DrabeTroAbstractActivity implements View.OnClickListener {

	// rows per page of the list (the page size its adapter reads from the database)
	public static final int PAGE_SIZE = 20;

	private Activity activity;
	/**
	 * The adapter holds this same list, so rows added here show up once notifyDataSetChanged runs.
	 */
	private List<ListItem> items = new ArrayList<ListItem>();
	private FavNewsAdapter adapter;
	private PullToRefreshListView pullList;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_fav_news;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTracker.addActivity(this);
		activity = this;

		UiStyles.applyTitleBarColor(activity);
		TextView backButton = (TextView) findViewById(R.id.cancel_btn);
		UiStyles.setIconText(activity, backButton, R.string.txicon_goback_btn);
		backButton.setOnClickListener(this);
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.fav_title);

		pullList = (PullToRefreshListView) findViewById(R.id.fav_listview);
		pullList.setPullLoadEnabled(false);
		// With pull-up loading off and scroll loading on, reaching the end of the list is what
		// calls onPullUpToRefresh.
		pullList.setScrollLoadEnabled(true);
		adapter = new FavNewsAdapter(activity, activity, items);
		ListView listView = pullList.getRefreshableView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast holds because showRows only ever adds FavoriteItems.
				FavoriteItem item = (FavoriteItem) items.get(position);
				Intent intent = new Intent();
				intent.putExtra("contentid", item.getContentId());
				AppHelper.startDetailActivity(activity, intent, item.getModelId());
				AppHelper.applyPageTransition(activity, 0);
			}
		});
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				showFirstPage();
				// The load above has already finished on this thread, so the spinner can be
				// stopped straight away.
				pullList.onPullDownRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// the adapter reads on from the row after the last one shown
				showRows(adapter.loadPage(items.size()));
				pullList.onPullUpRefreshComplete();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so this is the only place the first page is
		// loaded.
		showFirstPage();
	}

	private void showFirstPage() {
		// Clearing first makes a reload replace the rows instead of appending duplicates.
		items.clear();
		showRows(adapter.loadFirstPage());
	}

	private void showRows(List<FavoriteItem> rows) {
		items.addAll(rows);
		// For example, 20 rows keeps loading enabled and 7 rows turns it off. If the total is
		// exactly 40, the third call returns 0 rows, which turns loading off.
		pullList.setHasMoreData(rows.size() == PAGE_SIZE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_btn) {
			finish();
			AppHelper.applyPageTransition(activity, 1);
		}
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.removeActivity(this);
		super.onDestroy();
	}
}
