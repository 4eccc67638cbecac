/*
 * Lists messages stored in the local database, drawing each in the news row layout with the image
 * area hidden. loadPage reads up to DrabeTroMessage.PAGE_SIZE messages through DbOperations and
 * returns them without touching the adapter's own list. getView reuses rows through a ViewHolder,
 * shows the comment count and the alert text, and colors the title by the message's isRead field.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.android.DrabeTroMessage;
import com.drabetro.database.DbOperations;
import com.drabetro.database.MessageDao;
import com.drabetro.model.MessageItem;
import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;

import java.util.List;

public class ItemListAdapter extends BaseAdapter {
	private List<MessageItem> items;
	private Context context;
	Activity activity;
	private ColorStateList normalColor;
	private ColorStateList highlightColor;

	public ItemListAdapter(Activity activity, Context context, List<MessageItem> items) {
		this.context = context;
		this.items = items;
		this.activity = activity;
		Resources resource = activity.getBaseContext().getResources();
		normalColor = resource.getColorStateList(R.color.black);
		highlightColor = resource.getColorStateList(R.color.text_secondtext_color);
	}

	public MessageItem itemAt(int position) {
		return items.get(position);
	}

	/**
	 * nextID is passed unchanged to DbOperations.getMessages. The local variable shadows the items
	 * field, so the result reaches the list only through the caller.
	 */
	public List<MessageItem> loadPage(int nextID) {

		List<MessageItem> items = DbOperations.getMessages(activity, nextID, DrabeTroMessage.PAGE_SIZE);
		return items;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MessageItem item = items.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout is chosen only when a row is first inflated; a recycled row keeps the
			// layout it was built with.
			if ("right".equals(AppUtils.getAppConfig(activity).getImagePosition())) {
				convertView = LayoutInflater.from(context).inflate(R.layout.centerlist, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.centerlist_left_imageview, null);
			}
			holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.news_content_header_layout);
			holder.contentView = (TextView) convertView.findViewById(R.id.news_list_item_content);
			holder.titleView = (TextView) convertView.findViewById(R.id.news_list_item_title);
			holder.commentView = (TextView) convertView.findViewById(R.id.news_list_item_gentie);
			holder.markView = (TextView) convertView.findViewById(R.id.gentie_mark);
			holder.imageView = (ImageView) convertView.findViewById(R.id.news_content_header);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both image views are hidden on every bind, whatever the item holds, which also clears
		// anything a reused row showed.
		holder.imageLayout.setVisibility(View.GONE);
		holder.imageView.setVisibility(View.GONE);
		AppUtils.showCommentCount(activity, item, holder.commentView, holder.markView);
		

		holder.titleView.setText(item.getTitle());
		// The message's alert text fills the view that news rows use for the description.
		holder.contentView.setText(item.getAlert());
		MessageDao dao = new MessageDao(activity);
		// Only an isRead value of 1 counts as read; any other value gets the unread color.
		if (item.getIsRead() == 1) {
			holder.titleView.setTextColor(highlightColor);
		} else {
			holder.titleView.setTextColor(normalColor);
		}
		dao.close();

		return convertView;
	}

	private class ViewHolder {
		TextView titleView;
		TextView contentView;
		TextView commentView;
		ImageView imageView;
		TextView markView;
		RelativeLayout imageLayout;
	}

}
