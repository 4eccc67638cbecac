package com.drabetro.adapter;

import android.widget.BaseAdapter;

import com.drabetro.exception.ApiException;
import com.drabetro.model.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the paged list adapters. loadFirstPage fetches page 1 and loadNextPage the page after
 * the last one loaded; lastItem is the last row shown (may be null). Adapters that do not page
 * (the column lists) keep the defaults, which have no rows to add.
 */
public abstract class BaseListAdapter extends BaseAdapter {

	public BaseListAdapter() {
	}

	public List<ListItem> loadFirstPage(ListItem lastItem) throws ApiException {
		return new ArrayList<ListItem>();
	}

	public List<ListItem> loadNextPage(ListItem lastItem) throws ApiException {
		return new ArrayList<ListItem>();
	}
}
