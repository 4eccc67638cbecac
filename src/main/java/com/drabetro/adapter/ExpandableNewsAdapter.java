/*
 * Shows news items grouped under string titles in an expandable list, where titles.get(g) heads
 * the group whose children are children.get(g). Child rows reuse a ViewHolder and pick their
 * layout from the app config's image position. They load a thumbnail from the network or from a
 * local file, show the comment count, and tint the title when ContentDao reports the item as read.
 * Clicking a child turns its title to the read color and, if the network is available, opens the
 * detail screen through AppHelper with the content id added to the activity's own intent. Group
 * rows are inflated anew on every call.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.database.ContentDao;
import com.drabetro.model.NewsItem;
import com.drabetro.nstv.R;
import com.drabetro.util.AppHelper;
import com.drabetro.util.AppUtils;
import com.drabetro.util.BitmapUtils;

import java.io.File;
import java.util.ArrayList;

public class ExpandableNewsAdapter extends BaseExpandableListAdapter {

	ArrayList<String> titles;
	ArrayList<ArrayList<NewsItem>> children;
	private Activity activity;
	LayoutInflater inflater;
	/**
	 * Title colors: normalColor for unread items, highlightColor for items read or clicked.
	 */
	private ColorStateList normalColor;
	private ColorStateList highlightColor;

	public ExpandableNewsAdapter(Activity activity, ArrayList<String> titles,
			ArrayList<ArrayList<NewsItem>> children) {
		this.titles = titles;
		this.children = children;
		this.activity = activity;
		this.inflater = this.activity.getLayoutInflater();
		Resources resource = activity.getBaseContext().getResources();
		normalColor = resource.getColorStateList(R.color.black);
		highlightColor = resource.getColorStateList(R.color.text_secondtext_color);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// A group or child index that makes the lookup throw yields null instead of an exception.
		Object obj = null;
		try {
			obj = children.get(groupPosition).get(childPosition);
		} catch (Exception e) {
		}
		return obj;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within the group, so the same id appears in every group.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final NewsItem item = (NewsItem) getChild(groupPosition, childPosition);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout is chosen only when a row is first inflated. A recycled row keeps
			// whichever layout it was built with, even if the config has changed since.
			if ("right".equals(AppUtils.getAppConfig(activity).getImagePosition()))
				convertView = inflater.inflate(R.layout.centerlist, null);
			else
				convertView = inflater.inflate(R.layout.centerlist_left_imageview, null);
			holder.contentView = (TextView) convertView.findViewById(R.id.news_list_item_content);
			holder.titleView = (TextView) convertView.findViewById(R.id.news_list_item_title);
			holder.commentView = (TextView) convertView.findViewById(R.id.news_list_item_gentie);
			holder.markView = (TextView) convertView.findViewById(R.id.gentie_mark);
			holder.imageView = (ImageView) convertView.findViewById(R.id.news_content_header);
			convertView.setTag(holder);
			holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.news_content_header_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (!AppUtils.isEmpty(item.getThumb())) {
			holder.imageLayout.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			try {
				// A thumb containing "http" anywhere is loaded through the image loader. Anything
				// else is treated as a local file path and shown only if that file exists; else the
				// default picture replaces what a recycled row showed.
				if (item.getThumb().contains("http")) {
					AppUtils.displayImage(AppUtils.getImageLoader(), item.getThumb(), holder.imageView, AppUtils.getDisplayOptions(R.drawable.weibo_default_pic));
				} else {
					File file = new File(item.getThumb());
					if (file.exists()) {
						Bitmap bitmap = BitmapUtils.decodeFile(file);
						holder.imageView.setImageBitmap(bitmap);
					} else {
						holder.imageView.setImageResource(R.drawable.weibo_default_pic);
					}
				}
			} catch (Exception e) {
				// If anything in the branch above throws, such as decoding the local file, the
				// thumb string is handed to the image loader instead.
				AppUtils.displayImage(AppUtils.getImageLoader(), item.getThumb(), holder.imageView, AppUtils.getDisplayOptions(R.drawable.weibo_default_pic));			
			}
			
		} else {
			holder.imageView.setVisibility(View.GONE);
			holder.imageLayout.setVisibility(View.GONE);
		}

		AppUtils.showCommentCount(activity, item, holder.commentView, holder.markView);

		holder.titleView.setText(item.getTitle());
		holder.contentView.setText(item.getDescription());

		// A new ContentDao is opened and closed for every bound row to look up the read state by
		// content id.
		ContentDao dao = new ContentDao(activity);
		if (dao.isRead(item.getContentId())) {
			holder.titleView.setTextColor(highlightColor);
		} else {
			holder.titleView.setTextColor(normalColor);
		}
		dao.close();

		// A new listener is set on each bind so that it captures this row's item, even when the
		// view is recycled.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// getIntent returns the activity's own intent object, so the extras put here stay
				// on it for later clicks.
				Intent i = activity.getIntent();
				i.putExtra("offlilne", false);
				TextView titleView = (TextView) view.findViewById(R.id.news_list_item_title);
				// The title takes the read color at once, before the network check, so it changes
				// even when no detail screen opens.
				titleView.setTextColor(highlightColor);
				i.putExtra("contentid", item.getContentId());
				if (AppUtils.isNetworkAvailable(activity)) {
					AppHelper.startDetailActivity(activity, i, item.getModelId());
				}else {
					AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
				}
				
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group index that makes the lookup throw counts as zero children.
		int count = 0;
		try {
			count = children.get(groupPosition).size();
		} catch (Exception e) {
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return titles.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return titles.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String group = titles.get(groupPosition);
		LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// No convertView reuse here: each call inflates a new group row.
		convertView = infalInflater.inflate(R.layout.group, null);
		convertView.setClickable(false);
		Button groupHead = (Button) convertView.findViewById(R.id.header_text);
		// Three leading spaces pad the title inside the button.
		groupHead.setText("   " + group);
		return convertView;

	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report as not selectable; taps reach them through the click listener set in
		// getChildView.
		return false;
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
