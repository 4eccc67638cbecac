/*
 * Binds a channel's news items to list rows, loading pages through getContentList with a fixed
 * category and sort order. loadFirstPage always fetches page 1 without touching the page counter.
 * loadNextPage fetches the counter's page and leaves the counter on the next page still to fetch,
 * and setPage overwrites the counter directly. getView recycles rows through a ViewHolder in the
 * view tag and loads thumbnails from a URL or a local file unless the thumb is empty or offline.
 * It also colours titles already recorded as read in ContentDao.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.api.DrabeTroApi;
import com.drabetro.database.ContentDao;
import com.drabetro.exception.ApiException;
import com.drabetro.model.ListItem;
import com.drabetro.model.NewsItem;
import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;
import com.drabetro.util.BitmapUtils;

import java.io.File;
import java.util.List;

/**
 * 新闻列表adapter
 */
public class NewsListAdapter extends BaseListAdapter {

	Activity activity;
	private List<ListItem> items;
	int channelId;
	/**
	 * Page the next loadNextPage requests. It starts at 2 because page 1 is loaded by
	 * loadFirstPage.
	 */
	private int page = 2;
	String tag;
	String category;
	private ColorStateList titleColor;
	private ColorStateList subtitleColor;
	/**
	 * Passed unchanged as the last argument of every getContentList call.
	 */
	String sortOrder;
	DrabeTroApi dataSource;


	/**
	 * Colours are resolved once here from the activity's base context; the items list is kept by
	 * reference, not copied.
	 */
	public NewsListAdapter(Activity activity, List<ListItem> items, int channelId, String tag, String category, String sortOrder) {
		this.items = items;
		this.sortOrder = sortOrder;
		this.activity = activity;
		this.dataSource = DrabeTro.getDataManager();
		this.channelId = channelId;
		this.category = category;
		this.tag = tag;

		Resources res = activity.getBaseContext().getResources();
		titleColor = res.getColorStateList(R.color.black);
		subtitleColor = res.getColorStateList(R.color.text_secondtext_color);

	}

	/**
	 * The cast is unchecked, so each element must be a NewsItem.
	 */
	public NewsItem getNewsItem(int position) {
		return (NewsItem) items.get(position);
	}

	@Override
	public List<ListItem> loadFirstPage(ListItem lastItem) throws ApiException {
		// Uses the same category, empty string and sort order as loadNextPage; only the page
		// number differs.
		List<ListItem> result = dataSource.getContentList(activity, channelId, 1,category,"",sortOrder);
		return result;
	}


	@Override
	public List<ListItem> loadNextPage(ListItem lastItem) throws ApiException {
		// The counter advances only after getContentList returns, so a call that throws asks for
		// the same page again next time.
		List<ListItem> result = dataSource.getContentList(activity, channelId, page,category,"",sortOrder);
		page++;
		// An empty result (or one flagged by AppUtils.isEmpty) steps the counter back, so the next
		// call asks for the same page again. For example, page 3 comes back empty, page stays 3,
		// and the next load requests 3 again.
		if (AppUtils.isEmpty(result) || result.size() == 0) {
			page--;
		}
		return result;

	}

	/**
	 * No range check is made; the next loadNextPage requests exactly this page.
	 */
	public void setPage(int page) {
		this.page = page;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getNewsItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when the list changes above a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = null;
		NewsItem newsitem = (NewsItem) items.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			// The image position setting is read only when a row is inflated, so recycled rows
			// keep their original layout.
			if ("right".equals(AppUtils.getAppConfig(activity).getImagePosition())) {
				layout = LayoutInflater.from(activity).inflate(R.layout.centerlist, null);
			} else {
				layout = LayoutInflater.from(activity).inflate(R.layout.centerlist_left_imageview, null);
			}

			holder.headerLayout = (RelativeLayout) layout.findViewById(R.id.news_content_header_layout);
			holder.contentView = (TextView) layout.findViewById(R.id.news_list_item_content);
			holder.titleView = (TextView) layout.findViewById(R.id.news_list_item_title);
			holder.commentView = (TextView) layout.findViewById(R.id.news_list_item_gentie);
			holder.markView = (TextView) layout.findViewById(R.id.gentie_mark);
			holder.imageView = (ImageView) layout.findViewById(R.id.news_content_header);
			layout.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			layout = convertView;
		}
		// Rows whose thumb is empty or the literal value offline show no image. Visibility is set
		// in both branches because a recycled row may carry either state.
		if (AppUtils.isEmpty(newsitem.getThumb()) || "offline".equals(newsitem.getThumb()) || "offline" == newsitem.getThumb()) {
			holder.imageView.setVisibility(View.GONE);
			holder.headerLayout.setVisibility(View.GONE);
		} else {
			holder.imageView.setVisibility(View.VISIBLE);
			holder.headerLayout.setVisibility(View.VISIBLE);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			try {
				// Only a thumb containing http and not containing offline goes to the image
				// loader. Anything else is read as a local file path, with weibo_default_pic shown
				// when the file is absent; for example, an http value that also contains offline
				// is treated as a path.
				if (newsitem.getThumb().contains("http") && !newsitem.getThumb().contains("offline")) {
					AppUtils.displayImage(AppUtils.getImageLoader(), newsitem.getThumb(), holder.imageView, AppUtils
							.getDisplayOptions(R.drawable.weibo_default_pic));
				} else {
					File thumbFile = new File(newsitem.getThumb());
					if (thumbFile.exists()) {
						Bitmap bitmap = BitmapUtils.decodeFile(thumbFile);
						holder.imageView.setImageBitmap(bitmap);
					} else {
						holder.imageView.setImageResource(R.drawable.weibo_default_pic);
					}
				}
			} catch (Exception e) {
				// An exception from the file branch falls back to the loader with the raw thumb
				// string.
				AppUtils.displayImage(AppUtils.getImageLoader(), newsitem.getThumb(), holder.imageView,AppUtils.getDisplayOptions(R.drawable.weibo_default_pic));
			}
		}

		AppUtils.showCommentCount(activity, newsitem, holder.commentView, holder.markView);

		holder.titleView.setText("" + newsitem.getTitle());
		holder.contentView.setText("" + newsitem.getDescription());

		// 显示已阅读
		try {
			// The DAO lookup is wrapped so that a database failure does not stop the row from
			// rendering. In that case the title keeps the colour from that view's previous
			// binding.
			ContentDao contentDao = new ContentDao(activity);
			if (contentDao.isRead(newsitem.getContentId())) {
				holder.titleView.setTextColor(subtitleColor);
			} else {
				holder.titleView.setTextColor(titleColor);
			}
			contentDao.close();
		} catch (Exception e) {
		}
		return layout;
	}

	private class ViewHolder {
		TextView titleView, contentView, commentView, markView;
		ImageView imageView;
		RelativeLayout headerLayout;
	}


	

}
