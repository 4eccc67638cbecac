/*
 * Binds a paged list of news items to list rows, fetching pages through the data manager's
 * getContents with a fixed channel and keyword. loadFirstPage always asks for page 1 and leaves
 * the page counter alone, while loadNextPage reads the counter and advances it, so the counter's
 * start value of 2 makes the first follow-up load fetch page 2. getView reuses rows through a
 * ViewHolder kept in the view tag. It shows the thumbnail from a URL or a local file, and colours
 * the title by the read state stored in ContentDao. The items list is kept by reference, so
 * getCount and getView see whatever the caller later puts in it.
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
 * 新闻列表adapter（分页加载）
 */
public class NewsContextListAdapter extends BaseListAdapter {

	Activity activity;
	private List<ListItem> items;
	private Context context;
	int channelId;
	/**
	 * Page the next loadNextPage requests. It starts at 2 because page 1 comes from loadFirstPage,
	 * which never changes this counter.
	 */
	private int page = 2;
	boolean hasMore = true;
	String keyword;
	String category;
	/**
	 * Resolved once in the constructor: titleColor is used for unread items, subtitleColor for
	 * items ContentDao reports as read.
	 */
	private ColorStateList titleColor;
	private ColorStateList subtitleColor;
	DrabeTroApi dataSource;

	public NewsContextListAdapter(Activity activity, Context context, List<ListItem> items, int channelId, String category, String keyword) {
		this.context = context;
		this.items = items;
		this.activity = activity;
		this.dataSource = DrabeTro.getDataManager();
		this.channelId = channelId;
		this.keyword = keyword;
		this.category = category;

		// Colours are read through the activity's base context; the separate context argument is
		// used only to inflate rows.
		Resources res = activity.getBaseContext().getResources();
		titleColor = res.getColorStateList(R.color.black);
		subtitleColor = res.getColorStateList(R.color.text_secondtext_color);
	}

	/**
	 * The cast is unchecked, so every element of items must be a NewsItem or this throws
	 * ClassCastException; getItem and getView rely on the same rule.
	 */
	public NewsItem getNewsItem(int position) {
		return (NewsItem) items.get(position);
	}

	@Override
	public List<ListItem> loadFirstPage(ListItem lastItem) throws ApiException {
		// Passes the keyword and an empty string in the last slot, where loadNextPage passes
		// category instead.
		List<ListItem> result = dataSource.getContents(activity, channelId, 1,keyword,"");
		return result;
	}

	@Override
	public List<ListItem> loadNextPage(ListItem lastItem) throws ApiException {
		// page advances after every call that returns, including an empty result; a call that
		// throws asks for the same page again.
		List<ListItem> result = dataSource.getContents(activity, channelId, page,keyword,category);
		page++;
		return result;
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
		// Row ids are positions, so a row's id changes when items are inserted or removed above
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsItem newsitem = (NewsItem) items.get(position);
		ViewHolder holder;
		View layout = null;
		if (convertView == null) {
			holder = new ViewHolder();

			// The image position setting is read only when a row is inflated; a recycled row keeps
			// the layout it was first built with.
			if ("right".equals(AppUtils.getAppConfig(activity).getImagePosition())) {
				layout = LayoutInflater.from(context).inflate(R.layout.centerlist, null);
			} else {
				layout = LayoutInflater.from(context).inflate(R.layout.centerlist_left_imageview, null);
			}
			holder.headerLayout = (RelativeLayout) layout.findViewById(R.id.news_content_header_layout);
			holder.contentView = (TextView) layout.findViewById(R.id.news_list_item_content);
			holder.titleView = (TextView) layout.findViewById(R.id.news_list_item_title);
			holder.commentView = (TextView) layout.findViewById(R.id.news_list_item_gentie);
			holder.markView = (TextView) layout.findViewById(R.id.gentie_mark);
			holder.imageView = (ImageView) layout.findViewById(R.id.news_content_header);
			// The holder rides in the view tag so a recycled convertView skips the findViewById
			// lookups.
			layout.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			layout = convertView;
		}
        // Image and container visibility is set in both branches because a recycled row may arrive
        // in either state.
        if (AppUtils.isEmpty(newsitem.getThumb())) {
            holder.imageView.setVisibility(View.GONE);
            holder.headerLayout.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            try {
                // Any thumb containing http anywhere goes to the image loader with
                // weibo_default_pic as placeholder. Every other value is read as a local file
                // path, and the same drawable is shown when that file is missing.
                if (newsitem.getThumb().contains("http")) {
                    AppUtils.displayImage(AppUtils.getImageLoader(), newsitem.getThumb(), holder.imageView, AppUtils.getDisplayOptions(R.drawable.weibo_default_pic));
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
                // Any exception from the file branch, such as a decode failure, hands the raw
                // thumb string to the image loader instead.
                AppUtils.displayImage(AppUtils.getImageLoader(), newsitem.getThumb(), holder.imageView, AppUtils.getDisplayOptions(R.drawable.weibo_default_pic));
            }
        }

		AppUtils.showCommentCount(activity, newsitem, holder.commentView, holder.markView);

		holder.titleView.setText(newsitem.getTitle());
		holder.contentView.setText(newsitem.getDescription());

		// 显示已阅读
		ContentDao contentDao = new ContentDao(activity);
		// A DAO is opened and closed for every bound row. The colour is set in both branches so a
		// recycled row never keeps the previous item's read state.
		if (contentDao.isRead(newsitem.getContentId())) {
			holder.titleView.setTextColor(subtitleColor);
		} else {
			holder.titleView.setTextColor(titleColor);
		}
		contentDao.close();
        return layout;
	}

	private class ViewHolder {
		TextView titleView, contentView, commentView, markView;
		ImageView imageView;
		RelativeLayout headerLayout;
	}

}
