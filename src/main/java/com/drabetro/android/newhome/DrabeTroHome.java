/*
 * Shows the user's news columns as a row of tabs above a ViewPager of NewsGalleryFragment pages,
 * with an editor of two drag grids for moving columns between a used and an unused list. onCreate
 * loads both lists through loadColumns, which puts a home entry at index 0 of the used list, wires
 * the grids, then calls setupColumns to rebuild the tab grid, pager adapter and indicator from the
 * columns field. Page changes and tab clicks update currentIndex and currentColumnName and post
 * message 0 to uiHandler, which sets the title and pager position. The sliding menu's mode is
 * recomputed from the page position, and the back key exits only on a second press within two
 * seconds.
 */
package com.drabetro.android.newhome;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.adapter.BaseListAdapter;
import com.drabetro.android.BaseActivity;
import com.drabetro.android.DrabeTro;
import com.drabetro.database.DbOperations;
import com.drabetro.model.AppConfig;
import com.drabetro.model.ColumnItem;
import com.drabetro.nstv.R;
import com.drabetro.util.ActivityTracker;
import com.drabetro.util.AppUtils;
import com.drabetro.util.UiStyles;
import com.drabetro.view.drag.DragGridAdapter;
import com.drabetro.view.drag.DragGridView;
import com.drabetro.view.drag.DragViewHelper;
import com.drabetro.view.drag.NewsGalleryFragment;
import com.slidingmenu.lib.SlidingMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DrabeTroHome extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * The tab row and the column editor; onClick shows one of them and hides the other.
	 */
	private RelativeLayout columnListLayout;

	private RelativeLayout columnChangeLayout;

	/**
	 * Bound to columns with flag 1; its changed flag decides whether save runs when the editor is
	 * closed.
	 */
	private DragGridAdapter useAdapter;

	/**
	 * Bound to unusedColumns with flag 0, paired with useAdapter so items can pass between the two
	 * grids.
	 */
	private DragGridAdapter unuseAdapter;

	Activity activity;
	SlidingMenu slidingMenu;

	private TextView titleView;

	/**
	 * Static so other classes can reach the pager through getMainViewPager; onCreate points it at
	 * contentPager.
	 */
	public static ViewPager mainViewPager;

	private RelativeLayout headLayout;

	private DisplayMetrics displayMetrics;

	
	private final int startPosition = 0;

	private GridView columnGrid;
	// 以栏目按钮为标题的适配器
	private ColumnAdapter columnAdapter;

	private ViewPager contentPager;
	// 以新闻列表为内容的适配器
	private HomePagerAdapter pagerAdapter;

	private AppConfig userSettings;

	/**
	 * Used columns; index 0 is the home entry, and indexes match the pager pages, the tabs and the
	 * indicator.
	 */
	List<ColumnItem> columns = new ArrayList<ColumnItem>();
	List<ColumnItem> unusedColumns = new ArrayList<ColumnItem>();

	public static List<ColumnItem> sharedColumns;

	// 当前栏目处于columns里的索引位置
	private int currentIndex = 0;
	// 当前栏目的索引标识符
	private int currentColumnId = 0;

	private String currentColumnName;

	/**
	 * Stores the list reference itself, so later changes to that list are seen through
	 * getSharedColumns.
	 */
	public static void setSharedColumns(List<ColumnItem> columns) {
		sharedColumns = columns;
	}

	public static List<ColumnItem> getSharedColumns() {
		return sharedColumns;
	}

	public static ViewPager getMainViewPager() {
		return mainViewPager;
	}

	private TabPageIndicator tabIndicator;

	private void setupColumns() {
		columnGrid.setStretchMode(GridView.NO_STRETCH);
		// Each tab is 70 px wide plus 4 px in all, and numColumns equals the column count so every
		// tab sits in one row inside the horizontal scroll; 5 columns give a grid 354 px wide.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				columns.size() * 70 + 4, ViewGroup.LayoutParams.MATCH_PARENT);
		columnGrid.setLayoutParams(params);
		columnGrid.setGravity(Gravity.CENTER_VERTICAL);
		columnGrid.setColumnWidth(70);
		columnGrid.setHorizontalSpacing(0);
		columnGrid.setNumColumns(columns.size());

		columnAdapter = new ColumnAdapter(columns);
		// 设置标题按钮适配器
		columnGrid.setAdapter(columnAdapter);

		// A rebuild always starts on the first page, so callers that read currentIndex afterwards
		// get 0.
		currentIndex = 0;
		
		columnAdapter.setHighlight(currentIndex);
		// The old pages go first: the new adapter finds pages by position and would get them back.
		if (pagerAdapter != null) {
			pagerAdapter.removePages();
		}
		// 设置新闻内容适配器
		pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
		contentPager.setAdapter(pagerAdapter);

		// Page 0 is shown first, so with several columns only the left menu can be swiped open;
		// with one column or none both menus are allowed.
		if (columns.size() <= 1) {
			menuMode = SlidingMenu.LEFT_RIGHT;
			touchMode = SlidingMenu.TOUCHMODE_FULLSCREEN;
		} else {
			menuMode = SlidingMenu.LEFT;
			touchMode = SlidingMenu.TOUCHMODE_FULLSCREEN;
		}

		slidingMenu.setMode(menuMode);
		slidingMenu.setTouchModeAbove(touchMode);

		// The indicator reads its titles and count from contentPager, so it is bound after the new
		// pager adapter is set.
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);

		tabIndicator.setViewPager(contentPager);
		tabIndicator.setCurrentItem(currentIndex);
		tabIndicator.refresh();
		contentPager.setCurrentItem(currentIndex);

	}

	/**
	 * Uses the configured home column's name, or the myFirstPage string when that name is blank.
	 */
	private void loadCurrentColumnName() {
		String columnName = AppUtils.getAppConfig(activity).getHomeColumn()
				.getName();
		if (!AppUtils.isBlank(columnName)) {
			// 使用栏目有数据的情况
			currentColumnName = columnName;
		} else {
			currentColumnName = getString(R.string.myFirstPage);
		}
	}

	/**
	 * Time of the last back press in ms; starting at 0 makes the first press always show the
	 * toast.
	 */
	private long lastBackTime = 0;

	/**
	 * isUsed 0 returns the database list as is; any other value also puts a home entry at index 0,
	 * built from the config's home column name, thumb and link, or from myFirstPage with empty
	 * thumb and link when the name is blank.
	 */
	public List<ColumnItem> loadColumns(int isUsed) {

		String columnName;
		List<ColumnItem> columnsList = DbOperations.getColumns(activity,
				isUsed);
		// 在使用栏目的最前面加入首页
		if (isUsed != 0) {

			columnName = userSettings.getHomeColumn().getName();
			if (!AppUtils.isBlank(columnName)) {
				// 使用栏目有数据的情况
				currentPageName = columnName;

				columnsList.add(
						0,
						new ColumnItem(0, 0, columnName, userSettings
								.getHomeColumn().getThumb(), userSettings
								.getHomeColumn().getLink(), 0, 0, 0, 1));
			} else {
				// 使用栏目无数据的情况
				currentPageName = getString(R.string.myFirstPage);
				columnsList.add(0, new ColumnItem(0, 0,
						getString(R.string.myFirstPage), "", "", 0, 0, 0, 1));
			}
		}
		return columnsList;

	}

	// 处理返回键按下事件
	public void handleBackPress() {
		// Example: lastBackTime 0, press at 10000 ms gives a toast and stores 10000; a press at
		// 11500 differs by 1500, which is within 2000, so the activity finishes; a press at 13000
		// would toast again.
		if (System.currentTimeMillis() - lastBackTime > 2000) {
			Toast.makeText(activity, activity.getString(R.string.AgainToExit),
					Toast.LENGTH_SHORT).show();
			lastBackTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/**
	 * The handler binds to the looper of the thread that builds the activity; message 0 copies
	 * currentColumnName to the title and moves the pager to currentIndex, and other codes do
	 * nothing.
	 */
	public DrabeTroHome() {
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					setCurrentColumnName(currentColumnName);
					contentPager.setCurrentItem(currentIndex);
					break;
				}
			}
		};
	}

	private String currentPageName = "";

	public void setMainViewPager(ViewPager viewPager) {
		mainViewPager = viewPager;
	}

	/**
	 * Needs titleView, so it works only after onCreate has found the views.
	 */
	public void setCurrentColumnName(String columnName) {
		this.currentColumnName = columnName;
		titleView.setText(columnName);
	}

	private Handler uiHandler;

	/**
	 * Last menu state worked out for the current page; restoreMenuMode puts these back after
	 * lockMenu.
	 */
	private int menuMode = SlidingMenu.LEFT_RIGHT;
	private int touchMode = SlidingMenu.TOUCHMODE_FULLSCREEN;

	public void restoreMenuMode() {
		slidingMenu.setTouchModeAbove(touchMode);
		slidingMenu.setMode(menuMode);
	}

	/**
	 * Stops swipes on the content from moving the menu while still letting either menu be opened
	 * by its button.
	 */
	public void lockMenu() {
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
	}

	/**
	 * The menu buttons lock swiping while their menu opens and restore it if the menu was already
	 * shown; the column-up button saves changed adapters and rebuilds, and since setupColumns
	 * resets currentIndex to 0 the title becomes the first column's name.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			if (slidingMenu.getMenu().isShown()) {
				restoreMenuMode();
			} else {
				lockMenu();
			}
			slidingMenu.showMenu();
			break;
		case R.id.send_btn:
			if (slidingMenu.getSecondaryMenu().isShown()) {
				restoreMenuMode();
			} else {
				lockMenu();
			}
			slidingMenu.showSecondaryMenu();
			break;
		case R.id.change_column_down:
			columnAdapter.notifyDataSetChanged();
			columnListLayout.setVisibility(View.GONE);
			columnChangeLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.change_column_up:
			if (!useAdapter.changed && !unuseAdapter.changed) {
				AppUtils.showToast("没有变化");
			} else {
				if (useAdapter.changed) {
					useAdapter.save();
				}
				if (unuseAdapter.changed) {
					unuseAdapter.save();
				}
				setupColumns();
				currentColumnName = columns.get(currentIndex).getName();
				currentColumnId = columns.get(currentIndex).getId();
				setCurrentColumnName(currentColumnName);
			}

			columnListLayout.setVisibility(View.VISIBLE);
			columnChangeLayout.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.centerview_layout_new_tabindicator);

		// 获取屏幕尺寸
		displayMetrics = new DisplayMetrics();

		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);
		// Screen height and width are passed to DrabeTro for the rest of the app.
		DrabeTro.setDisplayMode(displayMetrics.heightPixels);
		DrabeTro.setScreenWidth(displayMetrics.widthPixels);
		ActivityTracker.addActivity(this);
		activity = this;

		DrabeTro.setAppContext(this);
		DragViewHelper.init(this);
		slidingMenu = DrabeTro.getSlidingMenu();
		userSettings = AppUtils.getAppConfig(activity);
		View viewTitle = findViewById(R.id.titleBar);
		// Touches on the title bar and the head layout do not start a sliding menu swipe.
		slidingMenu.addIgnoredView(viewTitle);

		titleView = (TextView) findViewById(R.id.title_tv);

		TextView left_btn = (TextView) findViewById(R.id.cancel_btn);
		UiStyles.setIconText(activity, left_btn, R.string.txicon_leftmenu_btn);
		UiStyles.applyTitleBarColor(activity);
		TextView right_btn = (TextView) findViewById(R.id.send_btn);
		left_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		UiStyles.setIconText(activity, right_btn, R.string.txicon_rightmenu_btn);
		// 加载并初始化当前栏目名字和相关属性

		String columnName = userSettings.getHomeColumn().getName();
		if (!AppUtils.isBlank(columnName)) {
			// 使用栏目有数据的情况
			currentColumnName = String.valueOf(columnName);
		} else {
			currentColumnName = getString(R.string.myFirstPage);
		}
		titleView.setText(getString(R.string.app_name));

		headLayout = (RelativeLayout) findViewById(R.id.head_layout);

		slidingMenu.addIgnoredView(headLayout);

		/**
		 * 设置两个grid区域隐藏显示
		 * */
		columnListLayout = (RelativeLayout) findViewById(R.id.column_listview_layout);
		columnChangeLayout = (RelativeLayout) findViewById(R.id.column_change_layout);

		findViewById(R.id.change_column_down).setOnClickListener(this);
		findViewById(R.id.change_column_up).setOnClickListener(this);

		useGrid = (DragGridView) findViewById(R.id.gridview_use);
		useGrid.setNumColumns(5);
		unuseGrid = (DragGridView) findViewById(R.id.gridview_unuse);
		unuseGrid.setNumColumns(5);

		loadCurrentColumnName();
		// 初始化栏目数据
		columns = loadColumns(1);

		unusedColumns = loadColumns(0);

		useAdapter = new DragGridAdapter(activity, columns, 1);

		useGrid.setAdapter(useAdapter);

		unuseAdapter = new DragGridAdapter(activity, unusedColumns, 0);

		unuseGrid.setAdapter(unuseAdapter);

		// Each grid knows the other grid's adapter so a dragged item can be dropped into the other
		// list.
		useGrid.setReferGridViewAdapter(unuseAdapter);
		unuseGrid.setReferGridViewAdapter(useAdapter);

		useGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 is the home entry added by loadColumns, so it stays in the used grid.
				if (position == 0) {
					Toast.makeText(activity, "头条不可以删除", Toast.LENGTH_SHORT)
							.show();
				} else {
					ColumnItem column = useAdapter.removeItem(position);
					unuseAdapter.addItem(column);
					unuseAdapter.notifyDataSetChanged();
					useAdapter.notifyDataSetChanged();
				}

			}
		});

		unuseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap moves the item from the unused grid to the used grid; both grids are
				// redrawn.
				ColumnItem column = unuseAdapter.removeItem(position);
				useAdapter.addItem(column);
				unuseAdapter.notifyDataSetChanged();
				useAdapter.notifyDataSetChanged();
			}
		});

		setSharedColumns(columns);
		// 初始化控件
		appScroll = (HorizontalScrollView) findViewById(R.id.app_grid);
		columnGrid = (GridView) findViewById(R.id.column_listview);

		contentPager = (ViewPager) findViewById(R.id.newViewPager);

		setMainViewPager(contentPager);
		// ViewPager treats values below 1 as 1, so one page on each side of the current one stays
		// created.
		contentPager.setOffscreenPageLimit(0);
		// Any touch on the pager restores the menu state that lockMenu turned off.
		contentPager.setOnTouchListener(this);

		setupColumns();

		slidingMenu.setTouchModeAbove(touchMode);

		slidingMenu.setMode(menuMode);

		// 左右滑动
		contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

				AppUtils.log("arg0+arg0", "" + state);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The old page loses its visibility hint before the new one gets it; with 4
				// columns, position 0 allows the left menu, position 3 the right menu, and
				// positions 1 and 2 turn menu swipes off so swipes page the pager.
				try {
					// 切换当前要显示的内容区
					if (currentIndex != position) {
						pagerAdapter.getItem(currentIndex).setUserVisibleHint(
								false);
					}

					currentIndex = position;

					columnAdapter.setHighlight(currentIndex);
					pagerAdapter.getItem(currentIndex).setUserVisibleHint(
							true);

					columnAdapter.notifyDataSetChanged();
					tabIndicator.setCurrentItem(currentIndex);

					columnGrid.getChildAt(currentIndex);

					currentColumnName = columns.get(position).getName();
					// Title and pager changes are made in uiHandler, not here.
					AppUtils.sendMessage(uiHandler, 0);

					int size = columns.size();
					if (position == 0) {
						menuMode = SlidingMenu.LEFT;
						touchMode = SlidingMenu.TOUCHMODE_FULLSCREEN;

					} else if (position == size - 1) {
						menuMode = SlidingMenu.RIGHT;
						touchMode = SlidingMenu.TOUCHMODE_FULLSCREEN;
					} else {
						menuMode = SlidingMenu.LEFT_RIGHT;
						touchMode = SlidingMenu.TOUCHMODE_NONE;
					}

					slidingMenu.setTouchModeAbove(touchMode);

					slidingMenu.setMode(menuMode);
				} catch (Exception e) {

					// Any exception while switching falls back to the first page.
					currentIndex = 0;
					tabIndicator.setCurrentItem(currentIndex);
					tabIndicator.refresh();
					contentPager.setCurrentItem(currentIndex);
				}

			}
		});

		// 检查网络
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on a background thread and posts 5 to uiHandler when the network is
				// available, 4 otherwise.
				if (AppUtils.isNetworkAvailable(activity)) {
					AppUtils.sendMessage(uiHandler, 5);
				} else {
					AppUtils.sendMessage(uiHandler, 4);
				}

			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		// Pairs with ActivityTracker.addActivity in onCreate.
		ActivityTracker.removeActivity(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 点击返回键的事件
		case KeyEvent.KEYCODE_BACK:
			handleBackPress();
			return true;
		}
		// Only back is handled here; other keys go on to the system.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private DragGridView useGrid;

	private DragGridView unuseGrid;

	private HorizontalScrollView appScroll;

	/**
	 * One page per column, built once from columns in the constructor, so a changed column list
	 * needs a new adapter; fragmentCache keeps weak references by position so fragments can be
	 * reclaimed when nothing else holds them.
	 */
	public class HomePagerAdapter extends FragmentPagerAdapter {

		private final ArrayList<PageInfo> pages = new ArrayList<PageInfo>();
		private final SparseArray<WeakReference<NewsGalleryFragment>> fragmentCache = new SparseArray<WeakReference<NewsGalleryFragment>>();

		public HomePagerAdapter(FragmentManager fm) {
			super(fm);
			buildPages();
		}

		/**
		 * Returns the cached fragment when it is still alive; a fragment built here is not put in
		 * fragmentCache, as only instantiateItem caches.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			WeakReference<NewsGalleryFragment> ref = fragmentCache
					.get(position);
			if (ref != null && ref.get() != null) {
				fragment = ref.get();
			} else {
				PageInfo info = pages.get(position);
				fragment = NewsGalleryFragment.instantiate(
						DrabeTroHome.this.activity, info.fragmentClass.getName(),
						info.arguments);
			}

			return fragment;
		}

		/**
		 * The name is the column id as text and "resId" is the position; columns home(id 0) and
		 * one with id 12 give pages "0" with resId 0 and "12" with resId 1.
		 */
		public void buildPages() {
			int len = columns.size();

			for (int i = 0; i < len; i++) {
				Bundle args = new Bundle();
				args.putInt("resId", i);
				PageInfo page = new PageInfo("" + columns.get(i).getId(),
						NewsGalleryFragment.class, args);
				pages.add(page);
			}
		}

		/**
		 * Without the parent call, FragmentPagerAdapter does not detach the fragment leaving the
		 * screen.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 不调用父类实现，页面保留在缓存中
			WeakReference<NewsGalleryFragment> ref = fragmentCache
					.get(position);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		/** Takes this adapter's pages out of the fragment manager. */
		void removePages() {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Entries whose fragment was already reclaimed are skipped; the rest are removed in
			// one transaction.
			for (int i = 0; i < fragmentCache.size(); i++) {
				if (fragmentCache.valueAt(i).get() != null) {
					transaction.remove(fragmentCache.valueAt(i).get());
				}
			}
			transaction.commit();
			// Runs the removal at once so it is finished before the new adapter is attached.
			getSupportFragmentManager().executePendingTransactions();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// A position beyond the list falls back to the first column's name; with an empty list
			// this still throws.
			try {
				return columns.get(position).getName();
			} catch (Exception e) {
				return columns.get(0).getName();
			}
		}

		/**
		 * A cached fragment is returned without the parent call; otherwise the parent finds or
		 * creates it through getItem and the result is cached by position.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj;
			WeakReference<NewsGalleryFragment> ref = fragmentCache
					.get(position);
			if (ref != null && ref.get() != null) {
				obj = ref.get();
			} else {
				NewsGalleryFragment frag = (NewsGalleryFragment) super
						.instantiateItem(container, position);
				fragmentCache.put(position, new WeakReference<NewsGalleryFragment>(
						frag));
				obj = frag;
			}

			return obj;
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager restores no adapter state.
			return null;
		}

		/**
		 * Holds a page's column id as text, the fragment class and the Bundle passed when it is
		 * created.
		 */
		final class PageInfo {
			private String name;
			private final Class<?> fragmentClass;
			private final Bundle arguments;

			PageInfo(String name, Class<?> fragment, Bundle args) {
				this.name = name;
				fragmentClass = fragment;
				this.arguments = args;
			}
		}

	}

	/**
	 * 标签列表的自定义Adapter
	 * 
	 */
	public class ColumnAdapter extends BaseListAdapter {

		/**
		 * Text colors of the highlighted tab and the other tabs, read once when the adapter is
		 * built.
		 */
		private ColorStateList selectedColor;
		private ColorStateList normalColor;

		/**
		 * The same list object setupColumns passes in, which is the activity's columns field.
		 */
		private List<ColumnItem> columns;

		public ColumnAdapter(List<ColumnItem> columns) {
			this.columns = columns;
			Resources res = DrabeTroHome.this.activity.getBaseContext()
					.getResources();
			selectedColor = res.getColorStateList(R.color.home_text_red);
			normalColor = res.getColorStateList(R.color.black);
		}

		public ColumnItem getColumn(int position) {
			return columns.get(position);
		}

		// 被选中的位置
		private int highlightIndex = 0;

		/**
		 * Only stores the index; the caller must call notifyDataSetChanged for the tabs to be
		 * redrawn.
		 */
		public void setHighlight(int index) {
			highlightIndex = index;
		}

		@Override
		public int getCount() {
			return columns.size();
		}

		@Override
		public Object getItem(int position) {
			return getColumn(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 得到每一个itemview，也就是标签视图
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each recycled row keeps its label in a ColumnHolder tag; new rows are 60 px high.
			ColumnItem item = columns.get(position);
			ColumnHolder holder;
			if (convertView == null) {
				holder = new ColumnHolder();
				convertView = LayoutInflater.from(DrabeTroHome.this.activity)
						.inflate(R.layout.activity_home_column_listitem, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 60));
				holder.label = (TextView) convertView
						.findViewById(R.id.column_button);
				convertView.setTag(holder);
			} else {
				holder = (ColumnHolder) convertView.getTag();
			}
			holder.label.setText(item.getName() + "");

			if (position == highlightIndex) {
				holder.label.setTextColor(selectedColor);
			} else {
				holder.label.setTextColor(normalColor);
			}

			// A tab click stores the position and posts message 0, and moving the pager then runs
			// onPageSelected.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clicked) {
					currentColumnName = columns.get(position).getName();
					currentIndex = position;
					AppUtils.sendMessage(uiHandler, 0);
					columnAdapter.setHighlight(position);
					columnAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		private class ColumnHolder {
			TextView label;
		}

	}

	/**
	 * Returns false so the pager still gets the touch after the menu mode is restored.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		restoreMenuMode();
		return false;

	}

}
