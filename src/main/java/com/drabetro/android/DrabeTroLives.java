package com.drabetro.android;

import android.widget.BaseAdapter;

import com.drabetro.adapter.LiveListAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.model.ListItem;
import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;

import java.util.List;

/**
 * The live list (right menu "app:live"), shown as video rows: pulled to refresh, the next page
 * loads at the end.
 */
public class DrabeTroLives extends DrabeTroPagedList<ListItem> {

	private LiveListAdapter adapter;

	@Override
	protected int getTitleId() {
		return R.string.lives;
	}

	@Override
	protected BaseAdapter createAdapter() {
		adapter = new LiveListAdapter(activity, rows);
		return adapter;
	}

	@Override
	protected List<ListItem> loadPage(boolean first) throws ApiException {
		return first ? adapter.loadFirstPage(null) : adapter.loadNextPage(null);
	}

	@Override
	protected void onFirstPage() {
		// page 1 is loaded: the next scroll load asks for page 2
		adapter.setPage(2);
	}

	@Override
	protected boolean hasMore() {
		// getLiveList keeps the paging state under -7
		return AppUtils.getPageInfo(activity, -7).hasMore();
	}

	@Override
	protected boolean opensRows() {
		return false;
	}
}
