/*
 * Fetches a special topic by its content id in load and, in show, puts up its title and lists its
 * news by group in an expandable list with every group already open.
 */
package com.drabetro.android;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.drabetro.adapter.ExpandableNewsAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.model.SpecialDetail;
import com.drabetro.nstv.R;

/**
 * A special topic (model 10, "contentid"): its groups of news, all open; a news row opens its
 * item (ExpandableNewsAdapter).
 */
public class DrabeTroSpTopicDetail extends DrabeTroContentDetail<SpecialDetail> {

	private ExpandableListView groupList;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_special_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// groupList is assigned before loadContent starts, because show writes the adapter into
		// it.
		groupList = (ExpandableListView) findViewById(R.id.special_list);
		loadContent();
	}

	@Override
	protected SpecialDetail load(int contentId) throws ApiException {
		return DrabeTro.getDataManager().getSpecial(contentId);
	}

	@Override
	protected void show(SpecialDetail detail) {
		titleView.setText(detail.getTitle());
		groupList.setAdapter(new ExpandableNewsAdapter(activity, detail.getGroupTitles(), detail.getGroupNews()));
		// One group per title, the same list the adapter was built from, so the indexes 0 to
		// size-1 all exist; expanding each shows every news row without a tap.
		for (int i = 0; i < detail.getGroupTitles().size(); i++) {
			groupList.expandGroup(i);
		}
	}
}
