package com.drabetro.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drabetro.exception.ApiException;
import com.drabetro.model.ListItem;
import com.drabetro.nstv.R;
import com.drabetro.util.ActivityTracker;
import com.drabetro.util.AppHelper;
import com.drabetro.util.AppUtils;

import java.util.List;

/**
 * Base of the take-part lists from the right menu (events, votes, surveys): a paged list that asks
 * no network first. It loads at once on a thread of its own; after a load, failed or not, the
 * footer follows the paging state stored last. A row opens straight away; back slides the page out.
 */
public abstract class DrabeTroTakePartList extends DrabeTroPagedList<ListItem> {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_take_part_list;
	}

	@Override
	protected int getListId() {
		return R.id.take_part_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTracker.addActivity(this);
	}

	@Override
	protected void loadFirst() {
		load(true);
	}

	/** Loads the first page (the list starts again) or the next one, off the main thread. */
	@Override
	protected void load(final boolean first) {
		new Thread() {
			@Override
			public void run() {
				List<ListItem> page = null;
				String error = null;
				try {
					page = loadPage(first);
				} catch (ApiException e) {
					error = e.getMessage();
				}
				final boolean more = hasMore();
				final List<ListItem> loaded = page;
				final String message = error;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (loaded != null) {
							addPage(loaded, first);
						} else if (message != null) {
							AppUtils.showToast(activity, message);
						}
						endRefresh();
						pullList.setHasMoreData(more);
					}
				});
			}
		}.start();
	}

	@Override
	protected void open(int contentId, int modelId) {
		Intent intent = new Intent();
		intent.putExtra("contentid", contentId);
		AppHelper.startDetailActivity(activity, intent, modelId);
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
