/*
 * Feeds a list view with video items fetched page by page through the data manager, and draws each
 * row with a thumbnail, a comment count and a duration. loadFirstPage requests page 1, while
 * loadNextPage requests page and moves the counter forward only when the result is non-empty.
 * setPage overrides that counter. getView reuses rows through a ViewHolder and picks the layout
 * from the app config's image position when it inflates a row. It fills the counters through
 * bindCounters and colors the title by the read state stored in ContentDao.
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
import com.drabetro.model.VideoItem;
import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;
import com.drabetro.util.BitmapUtils;

import java.io.File;
import java.util.List;

/**
 * 视频列表adapter
 */
public class VideoListAdapter extends BaseListAdapter {

	Activity activity;
	private List<ListItem> items;
	/**
	 * Next page that loadNextPage requests. Page 1 comes from loadFirstPage, so the counter starts
	 * at 2.
	 */
	private int page = 2;
	/**
	 * titleColor marks unread titles and subtitleColor marks read ones.
	 */
	private ColorStateList titleColor;
	private ColorStateList subtitleColor;
	DrabeTroApi dataSource;

	public VideoListAdapter(Activity activity, List<ListItem> items) {
		this.activity = activity;
		this.items = items;
		this.dataSource = DrabeTro.getDataManager();

		Resources res = activity.getBaseContext().getResources();
		titleColor = res.getColorStateList(R.color.black);
		subtitleColor = res.getColorStateList(R.color.text_secondtext_color);
	}

	/**
	 * 取得指定位置的条目
	 */
	public VideoItem getVideoItem(int position) {
		return (VideoItem) items.get(position);
	}

	/**
	 * 加载第一页的信息
	 */
	@Override
	public List<ListItem> loadFirstPage(ListItem lastItem) throws ApiException {
		List<ListItem> result = dataSource.getVideoList(activity, 1,"");
		return result;
	}

	/**
	 * 处理条目信息
	 * @param item
	 * @param commentTxtView
	 * @param timeTxtView
	 * @param timeLayout
	 */
	public void bindCounters(VideoItem item, TextView commentTxtView, TextView timeTxtView, RelativeLayout timeLayout) {
		// A zero count hides the comment label. Otherwise the label is the count, two spaces and
		// the localized word.
		if (item.getCommentCount() == 0) {
			commentTxtView.setVisibility(View.GONE);
		} else {
			commentTxtView.setVisibility(View.VISIBLE);
			commentTxtView.setText(item.getCommentCount() + "  " + activity.getString(R.string.Comment));
		}

		// A zero or negative duration hides both the text and its layout.
		if (item.getDuration() > 0) {
			timeLayout.setVisibility(View.VISIBLE);
			timeTxtView.setVisibility(View.VISIBLE);
			// The duration is split into whole minutes and leftover seconds, with no zero padding:
			// 125 gives "2: 5".
			timeTxtView.setText(item.getDuration() / 60 + ": " + item.getDuration() % 60);
		} else {
			timeTxtView.setVisibility(View.GONE);
			timeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载下一页的信息
	 */
	@Override
	public List<ListItem> loadNextPage(ListItem lastItem) throws ApiException {
		// The counter advances only after getVideoList returns, so a call that throws asks for
		// the same page again. The result must be non-null.
		List<ListItem> result = dataSource.getVideoList(activity, page,"");
		page++;

		// An empty result undoes the increment, so the next call asks for the same page again:
		// with page 3 and an empty reply, page goes to 4 and back to 3.
		if (result.size() == 0) {
			page--;
		}
		return result;
	}

	/**
	 * 设置页码
	 * @param page
	 */
	public void setPage(int page) {
		// Sets the page that the next loadNextPage requests.
		this.page = page;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getVideoItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private class ViewHolder {
		TextView titleView, contentView, commentView, durationView;
		ImageView imageView;
		RelativeLayout durationLayout;
		RelativeLayout headerLayout;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		VideoItem videoitem = (VideoItem) items.get(position);
		// layout is the view returned: either freshly inflated or the recycled convertView, whose
		// tag holds its ViewHolder.
		View layout = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout is chosen only when a row is first inflated; a recycled row keeps the
			// layout it was built with.
			if ("right".equals(AppUtils.getAppConfig(activity).getImagePosition())) {
				layout = LayoutInflater.from(activity).inflate(R.layout.video_centerlist, null);
			} else {
				layout = LayoutInflater.from(activity).inflate(R.layout.video_centerlist_imageview, null);
			}

			holder.headerLayout = (RelativeLayout) layout.findViewById(R.id.news_content_header_layout);
			holder.contentView = (TextView) layout.findViewById(R.id.news_list_item_content);
			holder.titleView = (TextView) layout.findViewById(R.id.news_list_item_title);
			holder.commentView = (TextView) layout.findViewById(R.id.news_list_item_gentie);
			holder.durationView = (TextView) layout.findViewById(R.id.playtime_tv);
			holder.durationLayout = (RelativeLayout) layout.findViewById(R.id.playtime_tv_layout);
			holder.imageView = (ImageView) layout.findViewById(R.id.news_content_header);
			layout.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			layout = convertView;
		}
		if (AppUtils.isEmpty(videoitem.getThumb())) {

			holder.imageView.setVisibility(View.GONE);
			holder.headerLayout.setVisibility(View.GONE);
		} else {

			holder.imageView.setVisibility(View.VISIBLE);
			holder.headerLayout.setVisibility(View.VISIBLE);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			try {
				// A thumb containing "http" anywhere goes to the image loader. Anything else is
				// taken as a local path, and a missing file shows the default picture in place of
				// what a recycled row held.
				if (videoitem.getThumb().contains("http")) {
					AppUtils.displayImage(AppUtils.getImageLoader(), videoitem.getThumb(), holder.imageView, AppUtils.getDisplayOptions(R.drawable.weibo_default_pic));
				} else {
					File thumbFile = new File(videoitem.getThumb());
					if (thumbFile.exists()) {
						Bitmap bitmap = BitmapUtils.decodeFile(thumbFile);
						holder.imageView.setImageBitmap(bitmap);
					} else {
						holder.imageView.setImageResource(R.drawable.weibo_default_pic);
					}
				}
			} catch (Exception e) {
				// If the branch above throws, for example while decoding the local file, the thumb
				// string is handed to the image loader instead.
				AppUtils.displayImage(AppUtils.getImageLoader(), videoitem.getThumb(), holder.imageView, AppUtils.getDisplayOptions(R.drawable.weibo_default_pic));
			}
		}

		// Comment count and duration visibility are reset on every bind, so a recycled row never
		// keeps the previous video's values.
		bindCounters(videoitem, holder.commentView, holder.durationView, holder.durationLayout);

		holder.titleView.setText(videoitem.getTitle());
		holder.contentView.setText(videoitem.getDescription());
		// A new ContentDao is opened and closed for each bound row to look up whether the content
		// id has been read.
		ContentDao contentDao = new ContentDao(activity);
		if (contentDao.isRead(videoitem.getContentId())) {
			holder.titleView.setTextColor(subtitleColor);
		} else {
			holder.titleView.setTextColor(titleColor);
		}
		contentDao.close();
		return layout;
	}

}
