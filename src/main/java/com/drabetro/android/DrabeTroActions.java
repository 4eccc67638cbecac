package com.drabetro.android;

import android.widget.BaseAdapter;

import com.drabetro.adapter.ActionListAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.model.ListItem;
import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;

import java.util.List;

/** The events from the right menu, paged as the list scrolls to its end; a row opens its event. */
public class DrabeTroActions extends DrabeTroTakePartList {
	private ActionListAdapter adapter;

	@Override
	protected int getTitleId() {
		return R.string.ActionListTitle;
	}

	@Override
	protected BaseAdapter createAdapter() {
		adapter = new ActionListAdapter(activity, rows);
		return adapter;
	}

	@Override
	protected List<ListItem> loadPage(boolean first) throws ApiException {
		return first ? adapter.loadFirstPage(null) : adapter.loadNextPage(null);
	}

	@Override
	protected void onFirstPage() {
		adapter.setPage(2);
	}

	@Override
	protected boolean hasMore() {
		// getActivityList keeps the server's "more" under -1
		return AppUtils.getPageInfo(activity, -1).hasMore();
	}

	@Override
	protected void onRowClick(int position) {
		// model 7: an event
		open(adapter.itemAt(position).getContentId(), 7);
	}
}
