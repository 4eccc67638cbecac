/*
 * Shows one news column as a pull-to-refresh news list with a sliding image gallery as its header,
 * filling both first from the local database and then from the server. onActivityCreated uses
 * resId to pick the column from the shared column list and attaches the list adapter. It then
 * calls loadFromLocal and, when a network is up, starts a pull refresh whose RefreshTask fetches
 * the slides and news in the background. Background work reports through numbered messages to
 * handler, which toggles the loading bar, reload button and gallery on the main thread. newsItems
 * is the list given to the adapter, so the code only clears and refills it and never reassigns it.
 */
package com.drabetro.view.drag;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.adapter.NewsListAdapter;
import com.drabetro.adapter.SlideGalleryAdapter;
import com.drabetro.android.DrabeTro;
import com.drabetro.android.newhome.DrabeTroHome;
import com.drabetro.database.DbOperations;
import com.drabetro.exception.ApiException;
import com.drabetro.model.ColumnItem;
import com.drabetro.model.GalleryItem;
import com.drabetro.model.GalleryResponse;
import com.drabetro.model.ListItem;
import com.drabetro.model.NewsItem;
import com.drabetro.model.PageInfo;
import com.drabetro.nstv.R;
import com.drabetro.util.AppHelper;
import com.drabetro.util.AppUtils;
import com.drabetro.util.DateUtil;
import com.drabetro.view.GuideGallery;
import com.drabetro.view.PageIndicatorView;
import com.drabetro.view.refresh.PullToRefreshBase;
import com.drabetro.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NewsGalleryFragment extends Fragment implements View.OnClickListener {

    /**
     * Index into DrabeTroHome's shared column list; -1 when the fragment has no arguments.
     */
    private int resId;

    public GuideGallery galleryView;
    private NewsListAdapter newsAdapter;
    /**
     * Slides behind the gallery. loadFromLocal, message 2 and loadFromServer replace it as a
     * whole, and the gallery's selection and click listeners read it by position, so it has to
     * match the list the current adapter was built from.
     */
    private List<GalleryItem> galleryItems = new ArrayList<GalleryItem>();
    /**
     * Last slide response from the server; loadFromServer writes it before message 2 copies its
     * list into galleryItems.
     */
    private GalleryResponse galleryResponse = new GalleryResponse();
    public boolean shouldLoad = true;
    int loadCount = 0;
    public int currentPage = 0;
    public Thread loadThread = null;
    private SlideGalleryAdapter galleryAdapter;
    private int channelId = 0;
    /**
     * Time in whole seconds when the page was last paused or hidden; 0 means setUserVisibleHint
     * has nothing to check against.
     */
    private long pauseTime = 0;

    // widgets
    private PullToRefreshListView pullRefreshList;
    private TextView galleryTitle;
    private PageIndicatorView pageIndicator;
    private ProgressBar loadingBar;
    private ImageView reloadButton;
    Activity activity;
    List<ListItem> newsItems = new ArrayList<ListItem>();
    List<NewsItem> cachedNewsList = new ArrayList<NewsItem>();
    private RelativeLayout galleryLayout;
    private View galleryHeader;
    private ListView newsListView;
    private String channelName;

    /**
     * Chooses what RefreshTask does: true reloads the slides and the first news page, false
     * appends the next page. The refresh listener sets it just before each task starts.
     */
    private boolean refreshFromTop = true;
    /**
     * Written by RefreshTask in the background and handed to the list in onPostExecute to turn
     * scroll loading on or off.
     */
    private boolean hasMoreData = true;

    /**
     * Keeps resId both in the arguments bundle, which the framework keeps when it recreates the
     * fragment, and directly in the field.
     */
    public static NewsGalleryFragment newInstance(int resId) {
        NewsGalleryFragment f = new NewsGalleryFragment();
        // Supply resId input
        Bundle args = new Bundle();
        args.putInt("resId", resId);
        f.setArguments(args);
        // onCreate sets resId again from the arguments, and onActivityCreated uses it to pick the
        // column.
        f.resId = resId;
        return f;
    }

    /**
     * Bound to the looper of the thread that builds the fragment. Codes 0, 2 and 3 follow
     * successful loads; 4 to 8 report empty data or a missing network.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:// Load the local data
                    loadingBar.setVisibility(View.GONE);
                    updateGalleryVisibility();
                    newsAdapter.notifyDataSetChanged();

                    // The reload button appears only when both the news list and the gallery are
                    // empty, so a blank page always offers a retry.
                    if ((AppUtils.isEmpty(newsItems)
                            || newsItems.size() == 0)
                            && galleryItems.size() == 0) {
                        reloadButton.setVisibility(View.VISIBLE);
                    } else {
                        reloadButton.setVisibility(View.GONE);
                    }
                    break;
                case 2:// Update the server Gallery list
                    // Runs on the main thread after loadFromServer has already saved this list to
                    // the database.
                    galleryItems = galleryResponse.getList();
                    refreshGallery();
                    break;
                case 3:// Refresh a slide gallery
                    refreshGallery();
                    break;
                case 4:
                    loadingBar.setVisibility(View.GONE);
                    AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
                    break;
                case 5:
                    galleryLayout.setVisibility(View.GONE);
                    break;
                // No cached slides. If loadFromLocal finds cached news it posts message 0 after
                // this one, and that hides the reload button again.
                case 6:
                    galleryLayout.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    reloadButton.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
                    if (AppUtils.isEmpty(newsItems)
                            || newsItems.size() == 0) {
                        loadingBar.setVisibility(View.GONE);
                        reloadButton.setVisibility(View.VISIBLE);
                    } else {
                        loadingBar.setVisibility(View.GONE);
                        reloadButton.setVisibility(View.GONE);
                    }
                    break;
                // Closes both refresh headers because a pull in either direction may be pending,
                // and updates the time label even though nothing was loaded.
                case 8:
                    AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
                    pullRefreshList.onPullDownRefreshComplete();
                    pullRefreshList.onPullUpRefreshComplete();
                    updateRefreshTime();
                    break;
            }
        }
    };

    /**
     * Builds a new adapter over the current galleryItems on each call instead of notifying the old
     * one, then sizes the page indicator to the slide count; with one slide or none the indicator
     * is hidden. The selection listener looks up the title in galleryItems by the selected index,
     * so it relies on galleryItems still matching this adapter.
     */
    private void refreshGallery() {
        updateGalleryVisibility();

        galleryAdapter = new SlideGalleryAdapter(activity, activity,
                galleryItems);

        galleryView.setAdapter(galleryAdapter);

        if (galleryView.getAdapter().getCount() <= 1) {
            pageIndicator.setVisibility(View.GONE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
        }

        pageIndicator.setTotalPage(galleryView.getAdapter().getCount());
        galleryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView,
                                               View view, int selectedindex, long d) {
                        GalleryItem item = galleryItems.get(selectedindex);
                        pageIndicator.setCurrentPage(selectedindex);
                        galleryTitle.setText(item.getTitle());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    /**
     * Labels the pull header with the current time as formatted by DateUtil; called after every
     * refresh attempt, whether it succeeded or not.
     */
    private void updateRefreshTime() {
        String lastUpdateTime = DateUtil.formatTime(System.currentTimeMillis());
        pullRefreshList.setLastUpdatedLabel(lastUpdateTime);
    }

    /**
     * Has to run after galleryHeader is inflated. Sizes the gallery to the full screen width and
     * half of it in height, for example 1080 by 540, and keeps it hidden until slides arrive.
     */
    public void initGallery() {
        galleryView = (GuideGallery) galleryHeader.findViewById(R.id.image_wall_gallery);
        pageIndicator = (PageIndicatorView) galleryHeader.findViewById(R.id.pageIndicatorView);

        galleryLayout = (RelativeLayout) galleryHeader.findViewById(R.id.need_gone_layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DrabeTro.screenWidth,
                DrabeTro.screenWidth * 1 / 2);
        galleryLayout.setLayoutParams(params);
        galleryHeader.setVisibility(View.GONE);
        galleryLayout.setVisibility(View.GONE);
        galleryTitle = (TextView) galleryHeader.findViewById(R.id.gallery_title);
        galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View slideGallery,
                                    int position, long id) {

                // The extras below are put on the host activity's own intent object, so each click
                // overwrites the values from the one before.
                Intent newIntent = activity.getIntent();
                GalleryItem galleryItem = galleryItems.get(position);
                newIntent.putExtra("offlilne", false);
                newIntent.putExtra("contentid", galleryItem.getContentId());
                // Slides open only when a network is up, unlike news rows of model 1, which open
                // offline.
                if (AppUtils.isNetworkAvailable(activity)) {
                    AppHelper.startDetailActivity(activity, newIntent, galleryItem.getModelId());
                } else {
                    AppUtils.showToast(activity, activity.getString(R.string.net_isnot_response));
                }

            }
        });
    }

    /**
     * Called from RefreshTask's background thread. On a response with a nonzero total it swaps the
     * channel's cached slides in the database and posts 2. On a zero total it posts 5 to hide the
     * gallery and also clears the cache. An empty response only posts 5, and an ApiException is
     * only printed, which leaves the gallery as it was.
     */
    public void loadFromServer() {
        try {
            galleryResponse = DrabeTro.getDataManager().getSlide(channelId, channelName, "");
            if (!AppUtils.isEmpty(galleryResponse)) {
                if (galleryResponse.getTotal() != 0) {
                    // galleryItems itself is replaced by message 2 on the main thread, where the
                    // gallery's callbacks read it. The channel's cached gallery is deleted first so
                    // the saved list replaces it.
                    DbOperations.deleteOfflineList(activity, channelId);
                    DbOperations.saveOfflineList(activity, galleryResponse.getList());
                    AppUtils.sendMessage(handler, 2);
                } else {
                    AppUtils.sendMessage(handler, 5);
                    galleryItems = new ArrayList<GalleryItem>();
                    DbOperations.deleteOfflineList(activity, channelId);

                }
            } else {
                AppUtils.sendMessage(handler, 5);
            }
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the header and its inner layout only when there is at least one slide; the handler and
     * refreshGallery call it.
     */
    public void updateGalleryVisibility() {
        if (AppUtils.isEmpty(galleryItems) || galleryItems.size() == 0) {
            galleryLayout.setVisibility(View.GONE);
            galleryHeader.setVisibility(View.GONE);
        } else {
            galleryLayout.setVisibility(View.VISIBLE);
            galleryHeader.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reads the channel's cached slides and news from the database on the calling thread. Slide
     * results go out as message 3 or 6. The news part sits in finally, so it still runs when the
     * slide query throws. Message 0 is posted only when cached news exist, so with an empty cache
     * the loading bar is left for the network refresh to hide.
     */
    public void loadFromLocal() {
        try {
            galleryItems.clear();
            galleryItems = DbOperations.getOfflineList(activity, channelId);
            if (galleryItems.size() > 0) {
                AppUtils.sendMessage(handler, 3);
            } else {
                AppUtils.sendMessage(handler, 6);
            }
        } catch (Exception e) {
        } finally {
            cachedNewsList = DbOperations.loadNewsList(activity, channelId);

            // newsAdapter was given this list object, so it is refilled in place rather than
            // replaced.
            newsItems.clear();
            newsItems.addAll(cachedNewsList);


            if (!AppUtils.isEmpty(newsItems) && newsItems.size() > 0) {
                AppUtils.sendMessage(handler, 0);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The column at resId supplies the channel id and name that every database and server call
        // in this class uses.
        ColumnItem columnItem = DrabeTroHome.getSharedColumns().get(resId);
        channelId = columnItem.getId();
        channelName = columnItem.getName();
        activity = getActivity();
        // The adapter is created here rather than in onCreateView because it needs channelId;
        // newsListView already exists by now.
        newsAdapter = new NewsListAdapter(activity, newsItems, channelId, "", "", channelName);
        newsListView.setAdapter(newsAdapter);
        // Local loading and network refresh happen only when hosted by DrabeTroHome, which also
        // supplies the pager the gallery is tied to.
        if (DrabeTroHome.class.isInstance(activity)) {
            galleryView.setmPager(DrabeTroHome.getMainViewPager());
            loadFromLocal();
            if (AppUtils.isNetworkAvailable(activity)) {
                loadingBar.setVisibility(View.VISIBLE);
                // Starts the same pull-down refresh a user can start by hand, so the first network
                // load also goes through RefreshTask.
                pullRefreshList.doPullRefreshing(true, 50);
            } else {
                // With no network, message 7 shows a toast and leaves the reload button visible
                // only when no cached news were loaded.
                AppUtils.sendMessage(handler, 7);
            }
        }
    }

    @Override
    public void onClick(View viewButton) {
        switch (viewButton.getId()) {
            case R.id.reload_imageView: {
                if (AppUtils.isNetworkAvailable(activity)) {
                    loadingBar.setVisibility(View.VISIBLE);
                    reloadButton.setVisibility(View.GONE);
                    pullRefreshList.doPullRefreshing(true, 50);
                } else {
                    AppUtils.sendMessage(handler, 4);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores resId from the arguments when the framework recreates the fragment, because the
        // field set in newInstance is then lost.
        resId = getArguments() != null ? getArguments().getInt("resId") : -1;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_news_fragment, container, false);
        loadingBar = (ProgressBar) view.findViewById(R.id.loading_progressBar);
        loadingBar.setVisibility(View.VISIBLE);
        reloadButton = (ImageView) view.findViewById(R.id.reload_imageView);
        reloadButton.setVisibility(View.GONE);
        reloadButton.setOnClickListener(this);
        // Pull to refresh
        pullRefreshList = (PullToRefreshListView) view.findViewById(R.id.lv_item_news);
        pullRefreshList.setPullLoadEnabled(false);
        pullRefreshList.setScrollLoadEnabled(true);
        newsListView = pullRefreshList.getRefreshableView();
        newsListView.setDivider(getResources().getDrawable(R.drawable.news_list_line));

        galleryHeader = inflater.inflate(R.layout.gallery_content_image, null);
        // The header is registered as ignored by the sliding menu so that swiping through slides
        // does not open the menu; onDestroyView removes it.
        DrabeTro.getSlidingMenu().addIgnoredView(galleryHeader);
        newsListView.addHeaderView(galleryHeader);

        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (AppUtils.isNetworkAvailable(activity)) {
                    refreshFromTop = true;
                    new RefreshTask().execute();
                } else {
                    AppUtils.sendMessage(handler, 8);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (AppUtils.isNetworkAvailable(activity)) {
                    refreshFromTop = false;
                    new RefreshTask().execute();
                } else {
                    AppUtils.sendMessage(handler, 8);
                }
            }
        });

        updateRefreshTime();

        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int position, long id) {

                        Intent intent = new Intent();
                        // The gallery header counts as row 0, so the first news row arrives as
                        // position 1 and maps to index 0 in newsItems.
                        NewsItem newsInfo = (NewsItem) newsItems.get(position-1);

                        // A thumb path that contains offline but not http marks a row saved for
                        // offline reading, and the offlilne extra tells the detail screen so.
                        if (!newsInfo.getThumb().contains("http")
                                && newsInfo.getThumb().contains("offline")) {
                            intent.putExtra("offlilne", true);
                        } else {
                            intent.putExtra("offlilne", false);
                        }
                        intent.putExtra("contentid", newsInfo.getContentId());
                        // Recolours the tapped title at once to the secondary text colour.
                        ColorStateList textColor = activity.getResources().getColorStateList(R.color.text_secondtext_color);
                        TextView newsTitle = (TextView)view.findViewById(R.id.news_list_item_title);
                        newsTitle.setTextColor(textColor);

                        // Model 1 items open even without a network; any other model needs a
                        // network, and otherwise only a toast is shown.
                        if (newsInfo.getModelId() == 1) {
                            AppHelper.startDetailActivity(activity, intent,
                                    newsInfo.getModelId());
                            AppHelper.applyPageTransition(getActivity(), 0);
                        } else {
                            if (AppUtils.isNetworkAvailable(activity)) {

                                AppHelper.startDetailActivity(activity,
                                        intent, newsInfo.getModelId());
                                AppHelper.applyPageTransition(getActivity(), 0);

                            } else {
                                AppUtils.showToast(activity,
                                        activity.getString(R.string.net_isnot_response));
                            }
                        }
                    }
                });
        // initGallery looks up views inside galleryHeader, so it must come after the header is
        // inflated above.
        initGallery();
        loadingBar.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        // onCreateView adds the header again to a new view.
        DrabeTro.getSlidingMenu().removeIgnoredView(galleryHeader);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Stores the pause time in whole seconds for the check in setUserVisibleHint.
        pauseTime = System.currentTimeMillis() / 1000;
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            long currentTime = System.currentTimeMillis() / 1000;
            long timeInterval = currentTime - pauseTime;
            // pauseTime 0 means no hide has been recorded, so a first show never forces a refresh.
            if (pauseTime != 0 && timeInterval > 300) {
                pullRefreshList.doPullRefreshing(true, 50);
            } else {
                // The gallery is restarted only when an adapter already exists, meaning slides
                // have been shown before.
                if (!AppUtils.isEmpty(galleryAdapter) && galleryItems.size() > 0) {
                    galleryAdapter = new SlideGalleryAdapter(activity, activity,
                            galleryItems);
                    galleryView.setSelection(0);
                    galleryView.setAdapter(galleryAdapter);
                }

                pauseTime = 0;
            }
        } else {
            // Hiding the page records the time, just as onPause does.
            pauseTime = System.currentTimeMillis() / 1000;
        }
    }

    /**
     * One class serves both refresh directions, and refreshFromTop is read when doInBackground
     * runs. Every run returns null; its results are left in the fresh field and in hasMoreData.
     */
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {
        // The rows are gathered here off the UI thread and handed to the adapter in onPostExecute.
        private List<ListItem> fresh;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... params) {
            // Starting from a copy keeps the current rows when a load fails or brings nothing new,
            // because onPostExecute always copies fresh back into newsItems.
            fresh = new ArrayList<ListItem>(newsItems);
            if (!refreshFromTop) {
                // refresh loading
                try {
                    // The next page is appended after the rows already shown; setPage(2) after a
                    // top refresh resets where this paging continues.
                    List<ListItem> items = newsAdapter.loadNextPage(null);
                    if (!AppUtils.isEmpty(items) && items.size() > 0) {
                        fresh.addAll(items);
                        PageInfo pageInfo = DbOperations
                                .getGroupSingle(activity, channelId);
                        // An empty or null page ends paging. On ApiException, hasMoreData keeps
                        // its old value and code 4 says the network failed.
                        hasMoreData = pageInfo.hasMore();
                    } else {
                        hasMoreData = false;
                    }
                } catch (ApiException e) {
                    e.printStackTrace();
                    AppUtils.sendMessage(handler, 4);
                }
            } else {
                //take the data from server
                if (AppUtils.isEmpty(DrabeTro.getDataManager()))
                    ((DrabeTro) activity.getApplicationContext()).initDataManager();
                // Slides are fetched first, through loadFromServer, and the first news page after
                // them.
                loadFromServer();
                try {
                    // Read before loadFirstPage runs, so its first title can be compared with the
                    // first row from the server.
                    List<NewsItem> originNews = DbOperations.getNewsList(activity, channelId);
                    List<ListItem> items = newsAdapter.loadFirstPage(null);
                    PageInfo pageInfo = DbOperations.getGroupSingle(activity,
                            channelId);
                    if (!AppUtils.isEmpty(items) && items.size() > 0) {
                        if (originNews.size() > 0) {
                            NewsItem originItem = (NewsItem) items.get(0);
                            NewsItem newItem = originNews.get(0);
                            // Rows are replaced only when the first titles differ; a matching top
                            // title keeps the old rows and page counter. For example, a cached top
                            // story A and a server top story B replace every row and set the next
                            // page to 2.
                            if (!originItem.getTitle().equals(newItem.getTitle())) {
                                fresh.clear();
                                fresh.addAll(0, items);
                                hasMoreData = pageInfo.hasMore();
                                // Page 1 has just been loaded, so the next scroll load asks for
                                // page 2.
                                newsAdapter.setPage(2);
                            }
                        } else {
                            fresh.clear();
                            fresh.addAll(0, items);
                            hasMoreData = pageInfo.hasMore();
                            newsAdapter.setPage(2);
                        }
                    }
                } catch (Exception e) {
                    AppUtils.sendMessage(handler, 4);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] ret) {
            // Closing both indicators covers whichever direction started the task.
            pullRefreshList.onPullDownRefreshComplete();
            pullRefreshList.onPullUpRefreshComplete();
            pullRefreshList.setHasMoreData(hasMoreData);
            updateRefreshTime();
            newsItems.clear();
            newsItems.addAll(fresh);
            newsAdapter.notifyDataSetChanged();
            // Code 0 updates the loading bar and the reload button.
            AppUtils.sendMessage(handler, 0);
            super.onPostExecute(ret);
        }
    }
}
