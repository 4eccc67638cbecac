/*
 * Runs the home screen: a horizontally scrolling strip of column titles sits above a ViewPager of
 * fragments, and an editing panel holds two drag grids that move columns between the shown and
 * hidden lists. onCreate loads both lists from the database, links each grid to the other's
 * adapter, and builds the strip and pager through setupColumnGrid. Taps in the strip and page
 * swipes both set currentIndex and currentTitle, then message 0 to uiHandler updates the header
 * and the pager page. useList is the one list read by the strip adapter, the pager count and the
 * static columnList. The sliding menu's touch mode follows the selected page.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.adapter.BaseListAdapter;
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

import java.util.ArrayList;
import java.util.List;

public class DrabeTroHome extends FragmentActivity implements OnClickListener {
	/**
	 * Page chosen after each rebuild; setupColumnGrid resets currentIndex to it, so saving a new
	 * order always returns the selection to the first column.
	 */
	private final int initialIndex = 0;
	Activity activity;
	// 头部布局视图
	private TextView titleView;

	// 栏目排序
	private DragGridView useGrid;
	private DragGridView unuseGrid;

	/**
	 * onCreate replaces this empty list with loadColumns(1), and the same object is then handed to
	 * ColumnAdapter and to the static columnList, so all three always show the same entries.
	 */
	List<ColumnItem> useList = new ArrayList<ColumnItem>();
	List<ColumnItem> unuseList = new ArrayList<ColumnItem>();
	private DragGridAdapter useAdapter;
	private DragGridAdapter unuseAdapter;
	private RelativeLayout headLayout;

	// 滑动内容
	private ViewPager contentPager;
	private GridView columnGridView;
	private HorizontalScrollView appScrollView;
	private int currentIndex = 0;
	private String currentTitle;
	private RelativeLayout columnListLayout;
	private RelativeLayout columnChangeLayout;

	/**
	 * Points at the same list as useList once onCreate runs, so readers of this static field see
	 * the shown columns, home entry included.
	 */
	public static List<ColumnItem> columnList;

	private int currentColumnId = 0;
	private String lastTitle = "";
	private long lastBackPressTime = 0;
	private int pendingCount = 1;
	private AppConfig userSession;
	private ColumnAdapter columnAdapter;
	/**
	 * Read once when the activity object is built; it is used to centre a tab as offset = tab left
	 * + half tab width − half screen width.
	 */
	private int screenWidth = DrabeTro.getScreenWidth();

	/**
	 * ViewPager
	 */
	public static ViewPager sharedViewPager;

	public static void setColumnList(List<ColumnItem> columnList) {
		DrabeTroHome.columnList = columnList;
	}

	public void setSharedViewPager(ViewPager sharedViewPager) {
		DrabeTroHome.sharedViewPager = sharedViewPager;
	}

	/**
	 * 设置标题栏和滑动内容
	 */
	private void setupColumnGrid() {

		// 设置标题栏
		columnGridView.setStretchMode(GridView.NO_STRETCH);

		// One-row grid: numColumns equals the list size and each column is 70 px, so five columns
		// give 70*5+4 = 354 px, wider than the screen if needed, and the enclosing
		// HorizontalScrollView scrolls it.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(70 * useList.size() + 4,
				LinearLayout.LayoutParams.MATCH_PARENT);
		columnGridView.setLayoutParams(params);
		columnGridView.setGravity(Gravity.CENTER_VERTICAL);

		columnGridView.setColumnWidth(70);
		columnGridView.setHorizontalSpacing(0);
		columnGridView.setNumColumns(useList.size());
		// A new adapter is created on every call and replaces the one used by the tap listeners
		// and onPageSelected through columnAdapter.
		columnAdapter = new ColumnAdapter(useList);
		columnGridView.setAdapter(columnAdapter);

		// 设置滑动内容
		currentIndex = initialIndex;
		columnAdapter.setSelectedIndex(currentIndex);
		// A fresh pager adapter takes the current useList size; setCurrentItem then shows page
		// initialIndex.
		contentPager.setAdapter(new ColumnPagerAdapter(getSupportFragmentManager()));
		contentPager.setCurrentItem(currentIndex);
	}

	/**
	 * Only currentTitle changes; the header text is set separately by callers.
	 */
	private void loadTitleFromSettings() {
		String columnName = AppUtils.getAppConfig(activity).getHomeColumn().getName();
		if (!AppUtils.isEmpty(columnName)) {
			currentTitle = columnName;
		} else {
			currentTitle = this.getString(R.string.myFirstPage);
		}
	}

	/**
	 * Any nonzero flag also gets a home entry with id 0 inserted at position 0, built from the
	 * configured home column or, when its name is empty, from the default first-page string with
	 * empty thumb and link; lastTitle is set to the same name. Example: loadColumns(1) with three
	 * stored columns returns four, home first, while loadColumns(0) returns the stored ones
	 * unchanged. userSession must be set before a nonzero call.
	 */
	public List<ColumnItem> loadColumns(int selected) {

		List<ColumnItem> columnList = DbOperations.getColumns(activity,
				selected);

		if (selected != 0) {
			String toptitle = userSession.getHomeColumn().getName();
			if (!AppUtils.isEmpty(toptitle)) {
				lastTitle = toptitle;

				columnList.add(0, new ColumnItem(0, 0, toptitle, userSession
						.getHomeColumn().getThumb(), userSession.getHomeColumn().getLink(), 0, 0, 0,
						1));
			} else {
				lastTitle = getString(R.string.myFirstPage);

				columnList.add(0, new ColumnItem(0, 0, getString(R.string.myFirstPage), "", "",
						0, 0, 0, 1));
			}

		}

		return columnList;
	}

	/**
	 * Example: presses at t=0 and t=1500 ms finish the activity; presses at t=0 and t=2500 ms show
	 * a second toast and restart the 2000 ms window.
	 */
	public void confirmExit() {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastBackPressTime > 2000) {
			Toast.makeText(activity, activity.getString(R.string.AgainToExit),
					Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	// 滑动栏目视图适配器
	public class ColumnAdapter extends BaseListAdapter {

		private List<ColumnItem> columns;
		/**
		 * Position drawn in the red selected colour; set by strip taps and by onPageSelected, and
		 * drawn only after notifyDataSetChanged.
		 */
		private int selectedIndex = 0;
		private ColorStateList selectedColor;
		private ColorStateList normalColor;

		public ColumnAdapter(List<ColumnItem> columns) {
			this.columns = columns;
			Resources res = activity.getBaseContext().getResources();
			selectedColor = res.getColorStateList(R.color.home_text_red);
			normalColor = res.getColorStateList(R.color.black);
		}

		public ColumnItem getColumn(int index) {
			return columns.get(index);
		}

		public void setSelectedIndex(int index) {
			this.selectedIndex = index;
		}

		@Override
		public int getCount() {
			return columns.size();
		}

		@Override
		public Object getItem(int index) {
			return getColumn(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through ViewHolder, so every call must reset text, colour and click
		 * listener for the new position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ColumnItem column = columns.get(position);
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.activity_home_column_listitem, null);
				// Each row is 60 px tall and fills its 70 px grid cell.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 60));
				holder.titleView = (TextView) convertView
						.findViewById(R.id.column_button);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Appending "" makes a null name show as the text "null".
			holder.titleView.setText(column.getName() + "");

			// 设置选中样式
			if (position == selectedIndex) {
				holder.titleView.setTextColor(selectedColor);
			} else {
				holder.titleView.setTextColor(normalColor);
			}
			final View row = convertView;
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Centres the tapped tab: with left 490, width 70 and a 720 px screen the
					// strip scrolls to 490+35−360 = 165.
					int distance = (int) (row.getLeft() + row.getWidth() / 2.0 - screenWidth / 2.0);
					appScrollView.smoothScrollTo(distance, 0);
					currentTitle = columns.get(position).getName();

					currentIndex = position;

					// uiHandler runs after this listener returns; it sets the header and moves the
					// pager, and a page change there fires onPageSelected, which refreshes the
					// strip again.
					AppUtils.sendMessage(uiHandler, 0);
					columnAdapter.setSelectedIndex(position);
					columnAdapter.notifyDataSetChanged();
				}
			};
			convertView.setOnClickListener(listener);
			return convertView;
		}

		private class ViewHolder {
			TextView titleView;
		}

	}

	// 滑动内容子页视图适配器
	public class ColumnPagerAdapter extends FragmentPagerAdapter {

		int fragmentCount = 0;

		public ColumnPagerAdapter(android.support.v4.app.FragmentManager fm) {
			super(fm);

			fragmentCount = useList.size();
		}

		@Override
		public int getCount() {
			return useList.size();
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return NewsGalleryFragment.newInstance(position);
			} else {
				return NewsGalleryFragment.newInstance(position);
			}
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	/**
	 * A String overload, so String calls land here instead of Activity.setTitle(CharSequence); it
	 * updates the stored title and the header view, not the window title.
	 */
	public void setTitle(String str) {

		currentTitle = str;
		this.titleView.setText(str);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.cancel_btn:
			// 首页侧滑菜单
			DrabeTro.getSlidingMenu().showMenu();
			break;

		// Closing the editor: if either drag adapter reports a change, the strip and pager are
		// rebuilt and the header takes the entry at currentIndex, which the rebuild has just reset
		// to 0; if not, a toast appears. In both cases the strip is shown again.
		case R.id.change_column_up:
			if (useAdapter.changed || unuseAdapter.changed) {
				// 如果排序有变化 重新加载标题、栏目以及选中栏目
				// 刷新列表
				setupColumnGrid();

				// 初始化标题setTitle

				currentTitle = useList.get(currentIndex).getName();
				currentColumnId = useList.get(currentIndex).getId();
				setTitle(currentTitle);

				// 标题水平移动
				appScrollView.smoothScrollTo(0, 0);
			} else {
				AppUtils.showToast("没有变化");
			}

			columnListLayout.setVisibility(View.VISIBLE);
			columnChangeLayout.setVisibility(View.GONE);
			break;
		// Opening the editor refreshes the strip, then swaps it out for the editing panel.
		case R.id.change_column_down:
			columnAdapter.notifyDataSetChanged();

			columnListLayout.setVisibility(View.GONE);
			columnChangeLayout.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.centerview_layout_new);
		// Registered here and removed in onDestroy.
		ActivityTracker.addActivity(this);
		activity = this;
		UiStyles.applyTitleBarColor(activity);

		// 设置移动动画
		DragViewHelper.init(this);

		titleView = (TextView) findViewById(R.id.title_tv);
		TextView send_btn = (TextView) this.findViewById(R.id.send_btn);
		TextView cancel_btn = (TextView) this.findViewById(R.id.cancel_btn);

		UiStyles.setIconText(activity, cancel_btn, R.string.txicon_leftmenu_btn);
		UiStyles.setIconText(activity, send_btn, R.string.txicon_rightmenu_btn);

		cancel_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);

		// 设置头部标题
		userSession = AppUtils.getAppConfig(activity);
		String toptitle = userSession.getHomeColumn().getName();
		if (!AppUtils.isEmpty(toptitle)) {
			currentTitle = String.valueOf(toptitle);
		} else {
			currentTitle = this.getString(R.string.myFirstPage);
		}

		titleView.setText(currentTitle);

		headLayout = (RelativeLayout) findViewById(R.id.head_layout);
		// Drags that start on the header are not taken by the sliding menu.
		DrabeTro.getSlidingMenu().addIgnoredView(headLayout);

		columnListLayout = (RelativeLayout) findViewById(R.id.column_listview_layout);
		columnChangeLayout = (RelativeLayout) findViewById(R.id.column_change_layout);

		findViewById(R.id.change_column_down)
				.setOnClickListener(this);
		findViewById(R.id.change_column_up)
				.setOnClickListener(this);

		useGrid = (DragGridView) findViewById(R.id.gridview_use);
		useGrid.setNumColumns(5);

		unuseGrid = (DragGridView) findViewById(R.id.gridview_unuse);
		unuseGrid.setNumColumns(5);

		// 初始化标题
		loadTitleFromSettings();
		// userSession is assigned above before this, which loadColumns(1) needs for the home
		// entry; flag 1 gives the shown columns, 0 the hidden ones.
		useList = loadColumns(1);
		unuseList = loadColumns(0);

		
		useAdapter = new DragGridAdapter(activity, useList,1);
		useGrid.setAdapter(useAdapter);

		unuseAdapter = new DragGridAdapter(activity, unuseList,0);
		unuseGrid.setAdapter(unuseAdapter);

		// 设置两个gridview的adapter
		useGrid.setReferGridViewAdapter(unuseAdapter);
		unuseGrid.setReferGridViewAdapter(useAdapter);

		useGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A tap moves the column into the other grid; both adapters are refreshed because
				// both lists changed.
				ColumnItem column = useAdapter.removeItem(position);
				unuseAdapter.addItem(column);
				unuseAdapter.notifyDataSetChanged();
				useAdapter.notifyDataSetChanged();
			}
		});
		unuseGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ColumnItem column = unuseAdapter.removeItem(position);
				useAdapter.addItem(column);

				unuseAdapter.notifyDataSetChanged();
				useAdapter.notifyDataSetChanged();
			}
		});

		// 设置全局变量
		setColumnList(useList);
		// 设置滑动标题
		appScrollView = (HorizontalScrollView) findViewById(R.id.app_grid);
		columnGridView = (GridView) findViewById(R.id.column_listview);

		// 设置滑动内容
		contentPager = (ViewPager) findViewById(R.id.newViewPager);
		setSharedViewPager(contentPager);
		contentPager.setOffscreenPageLimit(0);

		// Needs appScrollView, columnGridView and contentPager already looked up, which is why it
		// runs after them.
		setupColumnGrid();
		// Page 0 is shown first, so the menu starts with full-screen swipe like onPageSelected
		// sets for index 0.
		DrabeTro.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		DrabeTro.getSlidingMenu().setMode(SlidingMenu.LEFT);

		contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				AppUtils.log("arg0+arg0", state + "");
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int index) {
				currentIndex = index;
				columnAdapter.setSelectedIndex(currentIndex);
				columnAdapter.notifyDataSetChanged();

				// getChildAt counts from the first visible child; the grid is sized to hold every
				// column, so child index and position match.
				View currentTabView = columnGridView.getChildAt(currentIndex);
				int offset = (int) (currentTabView.getLeft() + currentTabView
						.getWidth() / 2.0 - screenWidth / 2.0);
				// 标题水平移动
				appScrollView.smoothScrollTo(offset, 0);
				// Title comes from useList at the new index; message 0 then writes it to the
				// header.
				currentTitle = useList.get(index).getName();

				AppUtils.sendMessage(uiHandler, 0);

				// The left menu with full-screen touch is set only on the first page or when there is
				// a single page. Later pages switch just the touch mode to none, leaving the mode as
				// it was.
				if (useList.size() <= 1) {
					DrabeTro.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					DrabeTro.getSlidingMenu().setMode(SlidingMenu.LEFT);
				} else {
					if (index == 0) {
						DrabeTro.getSlidingMenu().setMode(SlidingMenu.LEFT);

						DrabeTro.getSlidingMenu()
								.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					} else {

						DrabeTro.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
					}
				}
			}
		});

		// The network check runs off the main thread and its result is posted as message 5 or 4;
		// uiHandler acts only on 0, so both fall into its default case.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (AppUtils.isNetworkAvailable(activity)) {
					AppUtils.sendMessage(uiHandler, 5);
				} else {
					AppUtils.sendMessage(uiHandler, 4);
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread, so messages from the network thread and from listeners are
	 * handled there; message 0 applies currentTitle and currentIndex to the header and pager.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DrabeTroHome.this.setTitle(currentTitle);
				// No effect when the pager is already on currentIndex; otherwise it triggers
				// onPageSelected.
				contentPager.setCurrentItem(currentIndex);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Mirrors the registration in onCreate.
		ActivityTracker.removeActivity(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed; other keys go on to the system.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			return true;
		}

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

}
