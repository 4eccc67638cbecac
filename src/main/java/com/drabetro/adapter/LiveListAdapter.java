/*
 * Shows live items as video rows and fetches their pages from the data manager. The row list is
 * shared with the owning screen, which fills it from loadFirstPage and loadNextPage while
 * getCount, getItem and getView read it. Only loadNextPage uses and moves the page counter, so
 * after reloading page 1 the caller resets it with setPage. Each row reuses or inflates a view
 * whose holder caches its children, loads a thumbnail from the web or a local file, and colours
 * the title by the item's read state.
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

public class LiveListAdapter extends BaseListAdapter {
	/**
	 * The owning screen adds and clears these rows; the adapter never changes them. Every element
	 * must be a VideoItem, since itemAt and getView cast it.
	 */
	private List<ListItem> items;
	DrabeTroApi dataSource;
	Activity activity;
	/**
	 * This is the next page for loadNextPage. It starts at 2 because loadFirstPage always requests
	 * page 1.
	 */
	private int page = 2;
	private ColorStateList normalColor;
	private ColorStateList highlightColor;

	public LiveListAdapter(Activity activity, List<ListItem> items) {
		this.activity = activity;
		this.items = items;
		dataSource = DrabeTro.getDataManager();
		Resources resource = activity.getBaseContext().getResources();
		// Titles of unread items use normalColor and titles of read items use highlightColor;
		// getView picks between them.
		normalColor = resource.getColorStateList(R.color.black);
		highlightColor = resource.getColorStateList(R.color.text_secondtext_color);
	}

	public VideoItem itemAt(int position) {
		return (VideoItem) items.get(position);
	}

	@Override
	public List<ListItem> loadFirstPage(ListItem lastListItem)
			throws ApiException {
		// This always asks for page 1 with an empty third argument and leaves the counter alone,
		// so the next-page sequence restarts only through setPage.
		return dataSource.getLiveList(activity, 1, "");
	}

	@Override
	public List<ListItem> loadNextPage(ListItem lastListItem) throws ApiException {
		// Requests the current page and then advances the counter, unless the call throws.
		List<ListItem> list = dataSource.getLiveList(activity, page,"");
		page++;
		// An empty page undoes the increment, so the next scroll asks for the same page again. For
		// example, with page 3 an empty answer leaves page at 3, while ten rows move it to 4.
		if (list.size() == 0) {
			page--;
		}
		return list;
	}

	public void setPage(int pg) {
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
		final VideoItem item = (VideoItem) items.get(position);
		ViewHolder holder = null;
		// With no view to reuse, a new row is inflated. Its layout follows the app config and uses
		// video_centerlist only when the image position is exactly "right".
		if (convertView == null) {
			holder = new ViewHolder();
			if ("right".equals(AppUtils.getAppConfig(activity).getImagePosition())) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.video_centerlist, null);
			} else {
				convertView = LayoutInflater.from(activity).inflate(R.layout.video_centerlist_imageview, null);
			}
			holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.news_content_header_layout);
			holder.contentView = (TextView) convertView.findViewById(R.id.news_list_item_content);
			holder.titleView = (TextView) convertView.findViewById(R.id.news_list_item_title);
			holder.commentView = (TextView) convertView.findViewById(R.id.news_list_item_gentie);
			holder.playtimeView = (TextView) convertView.findViewById(R.id.playtime_tv);
			holder.playtimeLayout = (RelativeLayout) convertView.findViewById(R.id.playtime_tv_layout);
			holder.imageView = (ImageView) convertView.findViewById(R.id.news_content_header);
			// The holder is stored as the tag so that a recycled view skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The image and its frame are set visible or gone on every call, because a recycled view
		// may carry either state.
		if (!AppUtils.isEmpty(item.getThumb())) {
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageLayout.setVisibility(View.VISIBLE);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			try {
				// A thumb containing "http" goes to the image loader with the default picture. Any
				// other thumb is read as a local path and decoded only if the file exists;
				// otherwise the view keeps its previous image.
				if (item.getThumb().contains("http")) { 
					AppUtils.displayImage(AppUtils.getImageLoader(), item.getThumb(), holder.imageView, AppUtils.getDisplayOptions(R.drawable.weibo_default_pic));
				} else {
					File file = new File(item.getThumb());
					if (file.exists()) {
						Bitmap bitmap = BitmapUtils.decodeFile(file);
						holder.imageView.setImageBitmap(bitmap);
					}
				}
			} catch (Exception e) {
				// A failure in either branch retries through the image loader with the same thumb
				// string.
				AppUtils.displayImage(AppUtils.getImageLoader(), item.getThumb(), holder.imageView, AppUtils.getDisplayOptions(R.drawable.weibo_default_pic));		
			}
		} else {
			holder.imageView.setVisibility(View.GONE);
			holder.imageLayout.setVisibility(View.GONE);
		}
		// Play time and comment count are always hidden in this list.
		holder.playtimeView.setVisibility(View.GONE);
		holder.playtimeLayout.setVisibility(View.GONE);

		holder.commentView.setVisibility(View.GONE);

		holder.titleView.setText(item.getTitle());
		holder.contentView.setText(item.getDescription());

		// A DAO is opened for each row shown, used to look up the read state by content id, and
		// then closed.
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
		TextView playtimeView;
		RelativeLayout playtimeLayout;
		RelativeLayout imageLayout;
	}
}
