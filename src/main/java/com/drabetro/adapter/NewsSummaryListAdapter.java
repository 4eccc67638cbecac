/*
 * Binds a paged list of summary items to rows, loading pages through getSpecialList. Page 1 comes
 * from loadFirstPage, and later pages come from a counter that loadNextPage advances and setPage
 * can overwrite. getView recycles rows through a ViewHolder kept in the view tag and loads
 * thumbnails from a URL or a local file. It hides the comment counters through hideCounters and
 * colours the title by ContentDao's read state. Elements are cast to NewsItem in getSummaryItem
 * and to NewsSummaryItem in getView, so each element must satisfy both casts.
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
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.api.DrabeTroApi;
import com.drabetro.database.ContentDao;
import com.drabetro.exception.ApiException;
import com.drabetro.model.ListItem;
import com.drabetro.model.NewsItem;
import com.drabetro.model.NewsSummaryItem;
import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;
import com.drabetro.util.BitmapUtils;

import java.io.File;
import java.util.List;

/**
 * 分页列表adapter
 */
public class NewsSummaryListAdapter extends BaseListAdapter {

	Activity activity;
	private List<ListItem> items;
	private Context context;
	/**
	 * Page the next loadNextPage requests. It starts at 2 since loadFirstPage fetches page 1
	 * without touching it.
	 */
	private int page = 2;
	String category;
	private ColorStateList titleColor;
	private ColorStateList subtitleColor;
	DrabeTroApi dataSource;

	/**
	 * The context argument is used only for inflating rows; the activity supplies colours, the
	 * layout setting and the DAO.
	 */
	public NewsSummaryListAdapter(Activity activity, Context context, List<ListItem> items, String category) {
		this.context = context;
		this.items = items;
		this.activity = activity;
		this.dataSource = DrabeTro.getDataManager();
		this.category = category;

		Resources res = activity.getBaseContext().getResources();
		titleColor = res.getColorStateList(R.color.black);
		subtitleColor = res.getColorStateList(R.color.text_secondtext_color);

	}

	/**
	 * The unchecked cast means getItem throws ClassCastException for any element that is not a
	 * NewsItem.
	 */
	public NewsItem getSummaryItem(int position) {
		return (NewsItem) items.get(position);
	}

	@Override
	public List<ListItem> loadFirstPage(ListItem lastItem) throws ApiException {
		// Requests page 1 with an empty last argument, the same way loadNextPage requests later
		// pages.
		List<ListItem> result = dataSource.getSpecialList(activity, 1,"");
		return result;
	}

	/**
	 * Hides both counter views on every bind, so summary rows show no comment count even when
	 * recycled.
	 */
	public void hideCounters(NewsSummaryItem item, TextView commentView, TextView gentieMark) {
		commentView.setVisibility(View.GONE);
		gentieMark.setVisibility(View.GONE);
	}

	@Override
	public List<ListItem> loadNextPage(ListItem lastItem) throws ApiException {
		// The result must be non-null. An empty page steps the counter back so the same page is
		// requested next time, for example 4 stays 4. A call that throws leaves the counter too.
		List<ListItem> result = dataSource.getSpecialList(activity, page,"");
		page++;
		if (result.size() == 0) {
			page--;
		}
		return result;
	}

	/**
	 * 设置page
	 * 
	 * @param page
	 */
	public void setPage(int page) {
		// No range check is made; the next loadNextPage requests exactly this page.
		this.page = page;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getSummaryItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		NewsSummaryItem newsitem = (NewsSummaryItem) items.get(position);
		View layout = null;
		if (convertView == null) {
			holder = new ViewHolder();

			// The layout is chosen only at inflation, so recycled rows keep the layout they were
			// built with.
			if ("right".equals(AppUtils.getAppConfig(activity).getImagePosition())) {
				layout = LayoutInflater.from(context).inflate(R.layout.centerlist, null);
			} else {
				layout = LayoutInflater.from(context).inflate(R.layout.centerlist_left_imageview, null);
			}
			// This holder has no header container, so only the image view is toggled for an empty
			// thumb.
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
		if (AppUtils.isEmpty(newsitem.getThumb())) {
			holder.imageView.setVisibility(View.GONE);
		} else {
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			try {
				// A thumb containing http goes to the image loader with weibo_default_pic as
				// placeholder; any other value is decoded as a local file when that file exists.
				if (newsitem.getThumb().contains("http")) {
					AppUtils.displayImage(AppUtils.getImageLoader(), newsitem.getThumb(), holder.imageView, AppUtils
							.getDisplayOptions(R.drawable.weibo_default_pic));
				} else {
					File thumbFile = new File(newsitem.getThumb());
					if (thumbFile.exists()) {
						Bitmap bitmap = BitmapUtils.decodeFile(thumbFile);
						holder.imageView.setImageBitmap(bitmap);
					}
				}
			} catch (Exception e) {
				// An exception in the file branch hands the raw thumb string to the image loader.
				AppUtils.displayImage(AppUtils.getImageLoader(), newsitem.getThumb(), holder.imageView,AppUtils.getDisplayOptions(R.drawable.weibo_default_pic));
			}
		}

		hideCounters(newsitem, holder.commentView, holder.markView);

		holder.titleView.setText(newsitem.getTitle());
		holder.contentView.setText(newsitem.getDescription());

		// 显示已阅读
		ContentDao contentDao = new ContentDao(activity);
		// A DAO is opened and closed per bound row. Both branches set a colour so a recycled row
		// drops the previous item's state.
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
	}


}
