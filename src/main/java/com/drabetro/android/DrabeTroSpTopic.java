package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.adapter.NewsSummaryListAdapter;
import com.drabetro.adapter.PageGalleryAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.model.ListItem;
import com.drabetro.model.NewsItem;
import com.drabetro.nstv.R;
import com.drabetro.util.AppHelper;
import com.drabetro.util.AppUtils;
import com.drabetro.util.UiStyles;
import com.drabetro.view.GuideGallery;
import com.drabetro.view.PageIndicatorView;
import com.drabetro.view.refresh.PullToRefreshBase;
import com.drabetro.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The special topics (right menu "app:special", left menu channel): the slides of the topics
 * above the topic list, pulled to refresh, the next page loads at the end; a slide or a row opens
 * its topic.
 */
public class DrabeTroSpTopic extends Activity implements View.OnClickListener {

	private Activity activity;
	private PullToRefreshListView pullList;
	private NewsSummaryListAdapter adapter;
	private List<ListItem> topics = new ArrayList<ListItem>();
	private List<ListItem> slides = new ArrayList<ListItem>();
	private View slideLayout;
	private GuideGallery slideGallery;
	private TextView slideTitle;
	private PageIndicatorView slideDots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paged_list);
		activity = this;
		UiStyles.applyTitleBarColor(activity);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.special_topics);
		TextView backButton = (TextView) findViewById(R.id.cancel_btn);
		UiStyles.setIconText(activity, backButton, R.string.txicon_goback_btn);
		backButton.setOnClickListener(this);
		findViewById(R.id.send_btn).setVisibility(View.GONE);

		pullList = (PullToRefreshListView) findViewById(R.id.paged_list);
		// scrolling to the end loads the next page
		pullList.setPullLoadEnabled(false);
		pullList.setScrollLoadEnabled(true);
		final ListView list = pullList.getRefreshableView();
		// the slides are the list's header, hidden until there are some
		View header = getLayoutInflater().inflate(R.layout.gallery_content_image, null);
		slideLayout = header.findViewById(R.id.need_gone_layout);
		slideLayout.setVisibility(View.GONE);
		slideGallery = (GuideGallery) header.findViewById(R.id.image_wall_gallery);
		slideTitle = (TextView) header.findViewById(R.id.gallery_title);
		slideDots = (PageIndicatorView) header.findViewById(R.id.pageIndicatorView);
		list.addHeaderView(header, null, false);
		adapter = new NewsSummaryListAdapter(activity, activity, topics, "");
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(adapter.getSummaryItem(position - list.getHeaderViewsCount()));
			}
		});
		slideGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				slideTitle.setText(((NewsItem) parent.getItemAtPosition(position)).getTitle());
				slideDots.setCurrentPage(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		slideGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open((NewsItem) parent.getItemAtPosition(position));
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
		if (AppUtils.isNetworkAvailable(activity)) {
			pullList.doPullRefreshing(true, 50);
		} else {
			AppUtils.showToast(activity, getString(R.string.net_isnot_response));
		}
	}

	/** Opens a topic (model 10) when the network is there. */
	private void open(NewsItem topic) {
		if (AppUtils.isNetworkAvailable(activity)) {
			Intent intent = new Intent();
			intent.putExtra("offlilne", false);
			intent.putExtra("contentid", topic.getContentId());
			AppHelper.startDetailActivity(activity, intent, topic.getModelId());
			AppHelper.applyPageTransition(activity, 0);
		} else {
			AppUtils.showToast(activity, getString(R.string.net_isnot_response));
		}
	}

	/** Loads the slides and the first page (fromTop) or the next page; offline only says so. */
	private void load(boolean fromTop) {
		if (AppUtils.isNetworkAvailable(activity)) {
			new LoadTask(fromTop).execute();
		} else {
			AppUtils.showToast(activity, getString(R.string.net_isnot_response));
			pullList.onPullDownRefreshComplete();
			pullList.onPullUpRefreshComplete();
		}
	}

	private void showSlides() {
		slideLayout.setVisibility(slides.size() > 0 ? View.VISIBLE : View.GONE);
		if (slides.size() > 0) {
			slideGallery.setAdapter(new PageGalleryAdapter(activity, activity, slides));
			slideDots.setTotalPage(slides.size());
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	private class LoadTask extends AsyncTask<Void, Void, List<ListItem>> {
		private final boolean fromTop;
		private List<ListItem> newSlides;
		private String error;

		LoadTask(boolean fromTop) {
			this.fromTop = fromTop;
		}

		@Override
		protected List<ListItem> doInBackground(Void... params) {
			try {
				if (!fromTop) {
					return adapter.loadNextPage(null);
				}
				newSlides = DrabeTro.getDataManager().getSpecialSlide(activity, "");
				return adapter.loadFirstPage(null);
			} catch (ApiException e) {
				error = e.getMessage();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<ListItem> rows) {
			pullList.onPullDownRefreshComplete();
			pullList.onPullUpRefreshComplete();
			if (rows == null) {
				AppUtils.showToast(activity, error);
				return;
			}
			if (fromTop) {
				slides = newSlides;
				showSlides();
				topics.clear();
				// page 1 is loaded: the next scroll load asks for page 2
				adapter.setPage(2);
			}
			topics.addAll(rows);
			// getSpecialList keeps the paging state under -5
			pullList.setHasMoreData(AppUtils.getPageInfo(activity, -5).hasMore());
			adapter.notifyDataSetChanged();
		}
	}
}
