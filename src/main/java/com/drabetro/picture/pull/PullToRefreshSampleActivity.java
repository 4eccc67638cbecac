package com.drabetro.picture.pull;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.exception.ApiException;
import com.drabetro.exception.NetworkException;
import com.drabetro.exception.ServerException2;
import com.drabetro.model.PictureItem;
import com.drabetro.nstv.R;
import com.drabetro.util.AppHelper;
import com.drabetro.util.AppUtils;
import com.drabetro.util.UiStyles;
import com.drabetro.view.refresh.PullToRefreshBase;
import com.drabetro.view.refresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture channel (right menu "app:picture", left menu channel): the picture groups, first
 * from the cached first page, then pulled to refresh; the next page loads at the end; a row opens
 * its group.
 */
public class PullToRefreshSampleActivity extends Activity implements View.OnClickListener {

	/** Where getPictures caches its first page and keeps its paging state. */
	private static final String CACHE_KEY = "first_page_group_info";
	private static final String PAGE_KEY = "last_request_group_pic_time";

	private Activity activity;
	private PullToRefreshListView pullList;
	private PictureListAdapter adapter;
	private List<PictureItem> pictures = new ArrayList<PictureItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paged_list);
		activity = this;
		UiStyles.applyTitleBarColor(activity);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.pictures);
		TextView backButton = (TextView) findViewById(R.id.cancel_btn);
		UiStyles.setIconText(activity, backButton, R.string.txicon_goback_btn);
		backButton.setOnClickListener(this);
		findViewById(R.id.send_btn).setVisibility(View.GONE);

		pullList = (PullToRefreshListView) findViewById(R.id.paged_list);
		// scrolling to the end loads the next page
		pullList.setPullLoadEnabled(false);
		pullList.setScrollLoadEnabled(true);
		ListView list = pullList.getRefreshableView();
		adapter = new PictureListAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (AppUtils.isNetworkAvailable(activity)) {
					Intent intent = new Intent();
					intent.putExtra("offlilne", false);
					intent.putExtra("contentid", pictures.get(position).getContentId());
					// model 2: a picture group
					AppHelper.startDetailActivity(activity, intent, 2);
					AppHelper.applyPageTransition(activity, 0);
				} else {
					AppUtils.showToast(activity, getString(R.string.net_isnot_response));
				}
			}
		});
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				load(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				load(false);
			}
		});
		showCachedPage();
		if (AppUtils.isNetworkAvailable(activity)) {
			pullList.doPullRefreshing(true, 50);
		} else {
			AppUtils.showToast(activity, getString(R.string.net_isnot_response));
		}
	}

	/** Shows the first page getPictures cached last time, if any. */
	private void showCachedPage() {
		try {
			JSONObject json = new JSONObject(AppUtils.getSavedResponse(activity, CACHE_KEY));
			JSONArray data = json.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				pictures.add(new PictureItem(data.getJSONObject(i), json.getString("time")));
			}
		} catch (Exception e) {
			// nothing cached yet
		}
		adapter.notifyDataSetChanged();
	}

	/** Loads the first page (fromTop) or the next one; offline only says so. */
	private void load(boolean fromTop) {
		if (AppUtils.isNetworkAvailable(activity)) {
			new LoadTask(fromTop).execute();
		} else {
			AppUtils.showToast(activity, getString(R.string.net_isnot_response));
			pullList.onPullDownRefreshComplete();
			pullList.onPullUpRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	private class LoadTask extends AsyncTask<Void, Void, List<PictureItem>> {
		private final boolean fromTop;
		private String error;

		LoadTask(boolean fromTop) {
			this.fromTop = fromTop;
		}

		@Override
		protected List<PictureItem> doInBackground(Void... params) {
			// the page after the last one getPictures loaded
			int page = fromTop ? 1 : AppUtils.getPageInfo(activity, PAGE_KEY).getPage() + 1;
			try {
				return DrabeTro.getDataManager().getPictures(activity, page, "");
			} catch (ApiException e) {
				error = e.getMessage();
			} catch (ServerException2 e) {
				error = e.getMessage();
			} catch (NetworkException e) {
				error = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<PictureItem> rows) {
			pullList.onPullDownRefreshComplete();
			pullList.onPullUpRefreshComplete();
			if (rows == null) {
				AppUtils.showToast(activity, error);
				return;
			}
			if (fromTop) {
				pictures.clear();
			}
			pictures.addAll(rows);
			pullList.setHasMoreData(AppUtils.getPageInfo(activity, PAGE_KEY).hasMore());
			adapter.notifyDataSetChanged();
		}
	}

	/** Picture-group rows: cover, title and description, in the news row layout. */
	private class PictureListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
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
			PictureItem item = pictures.get(position);
			((TextView) convertView.findViewById(R.id.news_list_item_title)).setText(item.getTitle());
			((TextView) convertView.findViewById(R.id.news_list_item_content)).setText(item.getDescription());
			AppUtils.displayImage(AppUtils.getImageLoader(), item.getThumb(),
					(ImageView) convertView.findViewById(R.id.news_content_header),
					AppUtils.getDisplayOptions(R.drawable.weibo_default_pic));
			return convertView;
		}
	}
}
