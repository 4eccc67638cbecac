package com.drabetro.android;

import android.widget.BaseAdapter;

import com.drabetro.adapter.VideoListAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.model.ListItem;
import com.drabetro.model.VideoItem;
import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;

import java.util.List;

/**
 * The video list (right menu "app:video", left menu channel): pulled to refresh, the next page
 * loads at the end; a row opens its video.
 */
public class DrabeTroVideos extends DrabeTroPagedList<ListItem> {

	private VideoListAdapter adapter;

	@Override
	protected int getTitleId() {
		return R.string.videos;
	}

	@Override
	protected BaseAdapter createAdapter() {
		adapter = new VideoListAdapter(activity, rows);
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
		// getVideoList keeps the paging state under -4
		return AppUtils.getPageInfo(activity, -4).hasMore();
	}

	@Override
	protected void onRowClick(int position) {
		VideoItem video = adapter.getVideoItem(position);
		open(video.getContentId(), video.getModelId());
	}
}
