/*
 * Lists favorite news items read from the local database and draws each row like a news list
 * entry. loadFirstPage and loadPage each read up to DrabeTroFavNews.PAGE_SIZE favorites in
 * sortOrder through DbOperations. They return the list to the caller and do not change items
 * themselves. getView reuses rows through a ViewHolder and loads a thumbnail from the network or a
 * local file. It then shows the comment count and colors the title by the read state stored in
 * ContentDao.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.android.DrabeTroFavNews;
import com.drabetro.database.ContentDao;
import com.drabetro.database.DbOperations;
import com.drabetro.model.FavoriteItem;
import com.drabetro.model.ListItem;
import com.drabetro.model.NewsItem;
import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;
import com.drabetro.util.BitmapUtils;

import java.io.File;
import java.util.List;

public class FavNewsAdapter extends BaseAdapter {
	private List<ListItem> items;
	private Context context;
	Activity activity;
	private ColorStateList normalColor;
	private ColorStateList highlightColor;
	/**
	 * Ordering passed to every favorites query: ascending by id.
	 */
	private String sortOrder = "id asc";

	public FavNewsAdapter(Activity activity, Context context, List<ListItem> items) {
		this.context = context;
		this.items = items;
		this.activity = activity;
		Resources resource = activity.getBaseContext().getResources();
		normalColor = resource.getColorStateList(R.color.black);
		highlightColor = resource.getColorStateList(R.color.text_secondtext_color);
	}

	/**
	 * Elements are cast to NewsItem here and to FavoriteItem in getView, so every element of items
	 * must be castable to both.
	 */
	public NewsItem itemAt(int position) {
		return (NewsItem) items.get(position);
	}

	/**
	 * Passes 1 as the start, the same value loadPage(0) produces.
	 */
	public List<FavoriteItem> loadFirstPage() {
		return DbOperations.getFavorites(activity, 1, DrabeTroFavNews.PAGE_SIZE,sortOrder);
	}

	public List<FavoriteItem> loadPage(int position) {
		// position is the zero-based row to read from: loadPage(0) reads the same rows as
		// loadFirstPage, and loadPage(20) the rows after the first 20.
		return DbOperations.getFavorites(activity, position + 1, DrabeTroFavNews.PAGE_SIZE,sortOrder);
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
		final FavoriteItem item = (FavoriteItem) items.get(position);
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
		
		// Rows whose thumb is empty or exactly "offline" hide both the image and its surrounding
		// layout.
		if (!AppUtils.isEmpty(item.getThumb()) && !"offline".equals(item.getThumb()) && "offline" != item.getThumb() ) {
			holder.imageLayout.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			try {
				// A thumb containing "offline" takes the local-file branch even when it also
				// contains "http". A missing file shows the default picture.
				if (item.getThumb().contains("http") && !item.getThumb().contains("offline")) {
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
				// If the branch above throws, for example while decoding the file, the thumb
				// string is handed to the image loader instead.
				AppUtils.displayImage(AppUtils.getImageLoader(), item.getThumb(), holder.imageView, AppUtils.getDisplayOptions(R.drawable.weibo_default_pic));
			}
		} else {
			holder.imageLayout.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.GONE);
		}

		AppUtils.showCommentCount(activity, item, holder.commentView, holder.markView);

		holder.titleView.setText(item.getTitle());
		holder.contentView.setText(item.getDescription());

		// A new ContentDao is opened and closed for each bound row just to check whether the
		// content id has been read.
		ContentDao dao = new ContentDao(activity);
		if (dao.isRead(item.getContentId())) {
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
