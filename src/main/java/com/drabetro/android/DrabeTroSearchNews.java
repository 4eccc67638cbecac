/*
 * Searches every column's news for a keyword and lists the matches a page at a time. Each search
 * creates a new adapter. That adapter makes the page calls on a worker thread and sends each page
 * back to the handler together with the adapter that asked for it. The handler drops a page unless
 * its adapter is still the current one. It then appends the rows, and a later scroll to the end
 * asks for the next page.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.adapter.NewsContextListAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.model.ListItem;
import com.drabetro.model.NewsItem;
import com.drabetro.nstv.R;
import com.drabetro.util.AppHelper;
import com.drabetro.util.AppUtils;
import com.drabetro.util.UiStyles;

import java.util.ArrayList;
import java.util.List;

/**
 * News of every column (column 0) whose title holds the keyword, a page at a time: the next page
 * loads when the list is scrolled to its end, until a page comes back empty.
 */
public class DrabeTroSearchNews extends Activity implements OnClickListener, OnItemClickListener,
		OnScrollListener {
	private Activity activity;
	private EditText keywordEdit;
	private ListView resultList;
	private List<ListItem> items = new ArrayList<ListItem>();
	private NewsContextListAdapter adapter;
	/**
	 * True from the start of a page call until the handler receives its answer; it stops a scroll
	 * from starting a second call for the same page.
	 */
	private boolean loading = false;
	/**
	 * False until a page has arrived. It turns false again when a page comes back empty, which
	 * stops further scroll loads.
	 */
	private boolean hasMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_news);
		activity = this;
		UiStyles.applyTitleBarColor(activity);
		TextView backBtn = (TextView) findViewById(R.id.cancel_btn);
		UiStyles.setIconText(activity, backBtn, R.string.txicon_goback_btn);
		backBtn.setOnClickListener(this);
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.searchTitle);
		keywordEdit = (EditText) findViewById(R.id.search_keyword_et);
		findViewById(R.id.search_btn).setOnClickListener(this);
		resultList = (ListView) findViewById(R.id.search_result_list);
		resultList.setOnItemClickListener(this);
		resultList.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			AppHelper.applyPageTransition(activity, 1);
			break;
		case R.id.search_btn: {
			String keyword = keywordEdit.getText().toString().trim();
			if (AppUtils.isBlank(keyword)) {
				keywordEdit.requestFocus();
				AppUtils.showToast(activity, activity.getString(R.string.KeywordNotNull));
				break;
			}
			// The old rows are cleared, and the new adapter starts its search from the first page
			// with this keyword.
			items.clear();
			adapter = new NewsContextListAdapter(activity, activity, items, 0, "", keyword);
			resultList.setAdapter(adapter);
			load(adapter, true);
			break;
		}
		}
	}

	/** Loads the first or the next page of this adapter's search on a worker thread. */
	private void load(final NewsContextListAdapter search, final boolean first) {
		loading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(first ? 1 : 2);
				try {
					List<ListItem> page = first ? search.loadFirstPage(null) : search.loadNextPage(null);
					// The adapter travels with the page so the handler can recognise an answer to
					// an earlier search.
					msg.obj = new Object[] { search, page };
				} catch (ApiException e) {
					msg.what = 3;
					msg.obj = e.getMessage();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/** 1 the first page, 2 a next page (each with the adapter it was asked for), 3 an error text. */
	private Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Loading is cleared on every answer, even an error or a dropped one, so scrolling can
			// ask again.
			loading = false;
			if (msg.what == 3) {
				AppUtils.showToast(activity, (String) msg.obj);
				return;
			}
			Object[] answer = (Object[]) msg.obj;
			// a page of an earlier search is dropped
			if (answer[0] != adapter) {
				return;
			}
			List<ListItem> page = (List<ListItem>) answer[1];
			hasMore = page.size() > 0;
			// Only an empty first page is reported; an empty later page just ends the paging
			// silently.
			if (msg.what == 1 && !hasMore) {
				AppUtils.showToast(activity, activity.getString(R.string.wrong_data_null));
			}
			items.addAll(page);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// A load starts only when none is running, more pages are expected and the last row is
		// visible.
		if (!loading && hasMore && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			load(adapter, false);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's news item is taken from the adapter, and the detail screen for its model opens
		// with its content id.
		NewsItem news = adapter.getNewsItem(position);
		Intent intent = new Intent();
		intent.putExtra("offlilne", false);
		intent.putExtra("contentid", news.getContentId());
		AppHelper.startDetailActivity(activity, intent, news.getModelId());
		AppHelper.applyPageTransition(activity, 0);
	}
}
