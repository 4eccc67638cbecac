/*
 * Feeds a list view with comments of one type, fetched page by page through the data manager, and
 * draws each comment row with its nested replies. loadFirstPage asks for page 1. loadNextPage asks
 * for nextPage only when the stored page info for this type reports more; otherwise it returns
 * null. setPage lets a caller move the counter. getView reuses rows through a ViewHolder kept in
 * the view's tag and rebuilds the reply container each time a comment with replies is bound.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.api.DrabeTroApi;
import com.drabetro.cmsview.SubCommentView;
import com.drabetro.exception.ApiException;
import com.drabetro.model.CommentItem;
import com.drabetro.model.ListItem;
import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;

import java.util.List;

/**
 * Adapter for comments. The type picks which comments getComments returns and also keys the page
 * state checked in loadNextPage.
 */
public class CommentListAdapter extends BaseListAdapter {
	private List<ListItem> items;
	private Context context;
	DrabeTroApi dataSource;
	/**
	 * Passed as given to getComments, and turned into a string as the key for the page-info lookup
	 * in loadNextPage.
	 */
	int type;
	CommentListAdapter self;
	Activity activity;
	/**
	 * Page 1 comes from loadFirstPage, so paging continues from 2.
	 */
	private int nextPage = 2;

	/**
	 * context is used only to inflate rows, while activity goes to the data calls and string
	 * lookups, so both must be supplied.
	 */
	public CommentListAdapter(Activity activity, Context context,List<ListItem> items, int type) {
		this.context = context;
		this.items = items;
		this.activity = activity;
		dataSource = DrabeTro.getDataManager();
		this.type = type;
		self = this;
	}

	public CommentItem itemAt(int position) {
		return (CommentItem) items.get(position);
	}

	@Override
	public List<ListItem> loadFirstPage(ListItem lastListItem)
			throws ApiException {
		List<ListItem> list = dataSource.getComments(activity, this.type,1,"");
		return list;
	}

	@Override
	public List<ListItem> loadNextPage(ListItem lastListItem) throws ApiException {
		List<ListItem> list = null;
		// The check runs before any request, so when no more pages are reported the result is null
		// rather than an empty list and nextPage stays as it is. nextPage++ is evaluated as the
		// argument before getComments runs: with nextPage 2 the call asks for page 2 and the field
		// is already 3, even if the call then throws.
		if (AppUtils.getPageInfo(activity, -6, this.type+"").hasMore()) {
			list = dataSource.getComments(activity, this.type, nextPage++,"");
			
		}
		return list;

	}
	
	/**
	 * Sets the page that the next loadNextPage requests.
	 */
	public void setPage(int pg){
		nextPage = pg;
	}
	

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return itemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CommentItem item = (CommentItem) items.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_comment_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.comment_list_item_name);
			holder.contentView = (TextView) convertView.findViewById(R.id.comment_item_content);
			holder.dingView = (TextView) convertView.findViewById(R.id.news_list_item_ding);
			holder.timeView = (TextView) convertView.findViewById(R.id.news_list_item_time);
			holder.subContainer = (LinearLayout) convertView.findViewById(R.id.sub_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A zero support count hides the label. Otherwise the label is the count, a space and the
		// localized string, so 5 gives "5 " followed by that word.
		if (item.getSupportCount() == 0) {
			holder.dingView.setVisibility(View.GONE);
		} else {
			holder.dingView.setVisibility(View.VISIBLE);
			holder.dingView.setText(item.getSupportCount() + " " + activity.getString(R.string.Surport));
		}

		holder.timeView.setText(item.getTime());
		holder.contentView.setText(item.getContent());
		// The name line is the nickname followed by the location in square brackets.
		holder.nameView.setText(item.getNickname() + "[" + item.getLocation() + "]");

		// With no replies the container is only hidden, and any reply views left from a recycled
		// row stay inside it. They are cleared only when this comment has replies to draw.
		if (AppUtils.isEmpty(item.getReplies())) {
			holder.subContainer.setVisibility(View.GONE);
		} else {
			holder.subContainer.removeAllViews();
			holder.subContainer.setVisibility(View.VISIBLE);
			int size = item.getReplies().size();
			// Replies are added in reverse list order, the last one marked as final
			for (int i = 0; i < size; i++) {
				CommentItem subItem = item.getReplies().get(size - 1 - i);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				SubCommentView view = null;
				// The true flag goes to the view added last, i == size - 1, which holds the reply
				// at list index 0. With 3 replies the indices added are 2, 1, 0, and only index 0
				// is flagged.
				if (i == size - 1) {
					view = new SubCommentView(activity, null, subItem, i, true);
				} else {
					view = new SubCommentView(activity, null,subItem, i, false);
				}
				// Side padding grows by 2 pixels per reply added: the first gets 0, the third gets
				// 4.
				view.setPadding(i * 2, 0, i * 2, 0);
				holder.subContainer.addView(view, lp);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView nameView;
		TextView timeView;
		TextView contentView;
		TextView dingView;
		LinearLayout subContainer;
	}
}
