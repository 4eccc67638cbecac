package com.drabetro.android;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.drabetro.adapter.VoteAndSurveyListAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.model.ListItem;
import com.drabetro.model.NewsItem;
import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;

import java.util.List;

/**
 * The votes (extra isVote 1) or the surveys (isVote 0) from the right menu, paged as the list
 * scrolls to its end. A row opens its vote or survey by its model id.
 */
public class DrabeTroVoteAndSurveys extends DrabeTroTakePartList {
	private int isVote;
	private VoteAndSurveyListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isVote = getIntent().getIntExtra("isVote", 0);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getTitleId() {
		return isVote == 1 ? R.string.VoteListTitle : R.string.SurveyListTitle;
	}

	@Override
	protected BaseAdapter createAdapter() {
		// isVote is the adapter's category: getSurveyOrVote's type, 1 votes and 0 surveys
		adapter = new VoteAndSurveyListAdapter(activity, rows, isVote);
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
		// getSurveyOrVote keeps the server's "more" under -2 (votes) or -3 (surveys)
		return AppUtils.getPageInfo(activity, isVote == 1 ? -2 : -3).hasMore();
	}

	@Override
	protected void onRowClick(int position) {
		NewsItem news = adapter.getNews(position);
		open(news.getContentId(), news.getModelId());
	}
}
