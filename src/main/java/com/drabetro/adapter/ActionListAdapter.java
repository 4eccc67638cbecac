package com.drabetro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.api.DrabeTroApi;
import com.drabetro.exception.ApiException;
import com.drabetro.model.ActionItem;
import com.drabetro.model.ListItem;
import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;

import java.util.List;

/**
 * Adapter for activity entries. Every element of items must be an ActionItem, because itemAt and
 * getView cast to it and would throw ClassCastException otherwise.
 */
public class ActionListAdapter extends BaseListAdapter {

	private List<ListItem> items;
	DrabeTroApi dataSource;
	Activity activity;
	/**
	 * This is the next page for loadNextPage. It starts at 2 because loadFirstPage always requests
	 * page 1.
	 */
	private int page = 2;
	public ActionListAdapter(Activity activity, List<ListItem> items) {
		this.activity = activity;
		this.items = items;
		dataSource = DrabeTro.getDataManager();
	}

	public ActionItem itemAt(int position) {
		return (ActionItem) items.get(position);
	}

	@Override
	public List<ListItem> loadFirstPage(ListItem lastListItem) throws ApiException {
		return dataSource.getActivityList(activity, 1, "");
	}

	@Override
	public List<ListItem> loadNextPage(ListItem lastListItem) throws ApiException {
		    // Requests the current page and then advances the counter, unless the call throws.
		    List<ListItem> list = dataSource.getActivityList(activity,page,"");
		    page++;
		    // An empty page rolls the counter back, so the next loadNextPage asks for the same page
		    // again instead of skipping ahead.
		    if (list.size() == 0) {
		    	page--;
		    }
		return list;
	}
	
	public void setPage(int pg){
		page = pg;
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
		final ActionItem item = (ActionItem) items.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.action_list_item, null);
			// The row is DrabeTro.screenWidth wide and three quarters of that tall. For example, 480
			// gives 480 by 360.
			convertView.setLayoutParams(new AbsListView.LayoutParams(DrabeTro.screenWidth, DrabeTro.screenWidth * 3 / 4));
			holder.titleView = (TextView) convertView.findViewById(R.id.action_title);
			holder.titleEndView = (TextView) convertView.findViewById(R.id.action_title_end);
			holder.headerImage = (ImageView) convertView.findViewById(R.id.action_content_header);
			holder.headerImage.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppUtils.displayImage(AppUtils.getImageLoader(), item.getImageUrl(), holder.headerImage,AppUtils.getRoundedDisplayOptions(R.drawable.action_default_image, 0));	
		holder.titleView.setText(item.getTitle());
		
		if (item.isEnded()) {
			holder.titleEndView.setVisibility(View.VISIBLE);
		} else {
			holder.titleEndView.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	private class ViewHolder {
		TextView titleEndView;
		TextView titleView;
		ImageView headerImage;
	}

}
