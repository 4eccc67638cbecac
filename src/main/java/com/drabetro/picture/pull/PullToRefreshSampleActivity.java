package com.drabetro.picture.pull;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroPagedList;
import com.drabetro.exception.ApiException;
import com.drabetro.exception.NetworkException;
import com.drabetro.exception.ServerException2;
import com.drabetro.model.PictureItem;
import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The picture channel (right menu "app:picture", left menu channel): the picture groups, first
 * from the cached first page, then pulled to refresh; the next page loads at the end; a row opens
 * its group.
 */
public class PullToRefreshSampleActivity extends DrabeTroPagedList<PictureItem> {

	/** Where getPictures caches its first page and keeps its paging state. */
	private static final String CACHE_KEY = "first_page_group_info";
	private static final String PAGE_KEY = "last_request_group_pic_time";

	private PictureListAdapter adapter;

	@Override
	protected int getTitleId() {
		return R.string.pictures;
	}

	@Override
	protected BaseAdapter createAdapter() {
		adapter = new PictureListAdapter();
		return adapter;
	}

	@Override
	protected void prepareList(ListView list) {
		showCachedPage();
	}

	/** Shows the first page getPictures cached last time, if any. */
	private void showCachedPage() {
		try {
			JSONObject json = new JSONObject(AppUtils.getSavedResponse(activity, CACHE_KEY));
			JSONArray data = json.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				rows.add(new PictureItem(data.getJSONObject(i), json.getString("time")));
			}
		} catch (Exception e) {
			// nothing cached yet
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected List<PictureItem> loadPage(boolean first) throws ApiException {
		// the page after the last one getPictures loaded
		int page = first ? 1 : AppUtils.getPageInfo(activity, PAGE_KEY).getPage() + 1;
		try {
			return DrabeTro.getDataManager().getPictures(activity, page, "");
		} catch (ServerException2 e) {
			throw new ApiException(e.getMessage());
		} catch (NetworkException e) {
			throw new ApiException(e.getMessage());
		}
	}

	@Override
	protected boolean hasMore() {
		return AppUtils.getPageInfo(activity, PAGE_KEY).hasMore();
	}

	@Override
	protected void onRowClick(int position) {
		// model 2: a picture group
		open(rows.get(position).getContentId(), 2);
	}

	/** Picture-group rows: cover, title and description, in the news row layout. */
	private class PictureListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.centerlist_left_imageview, null);
				convertView.findViewById(R.id.news_list_item_gentie).setVisibility(View.GONE);
				convertView.findViewById(R.id.gentie_mark).setVisibility(View.GONE);
			}
			PictureItem item = rows.get(position);
			((TextView) convertView.findViewById(R.id.news_list_item_title)).setText(item.getTitle());
			((TextView) convertView.findViewById(R.id.news_list_item_content)).setText(item.getDescription());
			AppUtils.displayImage(AppUtils.getImageLoader(), item.getThumb(),
					(ImageView) convertView.findViewById(R.id.news_content_header),
					AppUtils.getDisplayOptions(R.drawable.weibo_default_pic));
			return convertView;
		}
	}
}
