/*
 * Lists the stored push messages, 20 at a time from the database, newest first. A page is read as
 * soon as the screen opens. Another page is read each time the list is scrolled to its last row,
 * until a short page shows there are no more. Tapping a message marks it read, both in the
 * database and in the row shown, and opens its content by its model.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.adapter.ItemListAdapter;
import com.drabetro.database.DbOperations;
import com.drabetro.model.MessageItem;
import com.drabetro.nstv.R;
import com.drabetro.util.AppHelper;
import com.drabetro.util.UiStyles;

import java.util.ArrayList;
import java.util.List;

/**
 * The push messages PushNotifier stored, newest first, a page at a time as the list is scrolled to
 * its end. Tapping one marks it read and opens its content.
 */
public class DrabeTroMessage extends Activity implements OnClickListener, OnItemClickListener,
		OnScrollListener {

	// rows per page of the list (the page size its adapter reads from the database)
	public static final int PAGE_SIZE = 20;

	private Activity activity;
	private List<MessageItem> messages = new ArrayList<MessageItem>();
	private ItemListAdapter adapter;
	/**
	 * The number of the next page to read; it starts at 1 and is advanced at each read.
	 */
	private int nextPage = 1;
	/**
	 * The count of the last page read decides this flag: 45 stored messages give pages of 20, 20
	 * and 5, and the 5 clears it. With exactly 40, a third, empty page clears it.
	 */
	private boolean hasMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		activity = this;
		UiStyles.applyTitleBarColor(activity);
		TextView backBtn = (TextView) findViewById(R.id.cancel_btn);
		UiStyles.setIconText(activity, backBtn, R.string.txicon_goback_btn);
		backBtn.setOnClickListener(this);
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.messageTitle);
		ListView list = (ListView) findViewById(R.id.message_list);
		adapter = new ItemListAdapter(activity, activity, messages);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setOnScrollListener(this);
		loadNextPage();
	}

	/** A page shorter than PAGE_SIZE is the last one. */
	private void loadNextPage() {
		// The page is read on the calling thread, so each scroll to the end blocks until the
		// database answers.
		List<MessageItem> page = adapter.loadPage(nextPage++);
		hasMore = page.size() == PAGE_SIZE;
		messages.addAll(page);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// The guard against a zero count keeps an empty list from counting as scrolled to its end.
		if (hasMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MessageItem message = adapter.itemAt(position);
		// The read flag is set in the database by content id and also on the row in memory, so the
		// list redraws it as read without being reloaded.
		DbOperations.markMessageReadByContent(activity, 1, message.getContentId());
		message.setIsRead(1);
		adapter.notifyDataSetChanged();
		Intent intent = new Intent();
		intent.putExtra("offlilne", false);
		intent.putExtra("contentid", message.getContentId());
		intent.putExtra("modelid", message.getModelId());
		AppHelper.startDetailActivity(activity, intent, message.getModelId());
		AppHelper.applyPageTransition(activity, 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_btn) {
			finish();
			AppHelper.applyPageTransition(activity, 1);
		}
	}
}
