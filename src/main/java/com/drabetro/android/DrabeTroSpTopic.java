package com.drabetro.android;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.adapter.NewsSummaryListAdapter;
import com.drabetro.adapter.PageGalleryAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.model.ListItem;
import com.drabetro.model.NewsItem;
import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;
import com.drabetro.view.GuideGallery;
import com.drabetro.view.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * The special topics (right menu "app:special", left menu channel): the slides of the topics
 * above the topic list, pulled to refresh, the next page loads at the end; a slide or a row opens
 * its topic.
 */
public class DrabeTroSpTopic extends DrabeTroPagedList<ListItem> {

	private NewsSummaryListAdapter adapter;
	private List<ListItem> slides = new ArrayList<ListItem>();
	/** The slides loaded with page 1, shown with it. */
	private List<ListItem> newSlides;
	private View slideLayout;
	private GuideGallery slideGallery;
	private TextView slideTitle;
	private PageIndicatorView slideDots;

	@Override
	protected int getTitleId() {
		return R.string.special_topics;
	}

	@Override
	protected BaseAdapter createAdapter() {
		adapter = new NewsSummaryListAdapter(activity, activity, rows, "");
		return adapter;
	}

	@Override
	protected void prepareList(ListView list) {
		// the slides are the list's header, hidden until there are some
		View header = getLayoutInflater().inflate(R.layout.gallery_content_image, null);
		slideLayout = header.findViewById(R.id.need_gone_layout);
		slideLayout.setVisibility(View.GONE);
		slideGallery = (GuideGallery) header.findViewById(R.id.image_wall_gallery);
		slideTitle = (TextView) header.findViewById(R.id.gallery_title);
		slideDots = (PageIndicatorView) header.findViewById(R.id.pageIndicatorView);
		list.addHeaderView(header, null, false);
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
	}

	/** The slides with page 1, the next page alone. */
	@Override
	protected List<ListItem> loadPage(boolean first) throws ApiException {
		if (!first) {
			return adapter.loadNextPage(null);
		}
		newSlides = DrabeTro.getDataManager().getSpecialSlide(activity, "");
		return adapter.loadFirstPage(null);
	}

	@Override
	protected void onFirstPage() {
		slides = newSlides;
		showSlides();
		// page 1 is loaded: the next scroll load asks for page 2
		adapter.setPage(2);
	}

	@Override
	protected boolean hasMore() {
		// getSpecialList keeps the paging state under -5
		return AppUtils.getPageInfo(activity, -5).hasMore();
	}

	@Override
	protected void onRowClick(int position) {
		open(adapter.getSummaryItem(position));
	}

	/** Opens a topic (model 10). */
	private void open(NewsItem topic) {
		open(topic.getContentId(), topic.getModelId());
	}

	private void showSlides() {
		slideLayout.setVisibility(slides.size() > 0 ? View.VISIBLE : View.GONE);
		if (slides.size() > 0) {
			slideGallery.setAdapter(new PageGalleryAdapter(activity, activity, slides));
			slideDots.setTotalPage(slides.size());
		}
	}
}
