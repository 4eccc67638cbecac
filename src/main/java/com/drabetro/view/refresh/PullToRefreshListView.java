/*
 * Wraps a ListView in the pull-to-refresh base. The base asks isReadyForPullDown and
 * isReadyForPullUp whether the list sits fully at its top or bottom edge. When scroll loading is
 * on, setScrollLoadEnabled adds the footer and registers this class as the scroll listener, so a
 * scroll that comes to rest at the bottom calls startLoading.
 */
package com.drabetro.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/** Pull-to-refresh ListView; with scroll loading, reaching the list's end loads more. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements
		AbsListView.OnScrollListener {

	private boolean scrollLoadEnabled;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	public void setScrollLoadEnabled(boolean enabled) {
		// Setting the same value twice would otherwise add a second footer or remove one that was
		// never added.
		if (enabled == scrollLoadEnabled) {
			return;
		}
		scrollLoadEnabled = enabled;
		ListView list = getRefreshableView();
		if (enabled) {
			// The footer is added as not selectable, so taps on it are not treated as item clicks.
			list.addFooterView(footerView, null, false);
			list.setOnScrollListener(this);
		} else {
			list.removeFooterView(footerView);
			list.setOnScrollListener(null);
		}
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = getRefreshableView();
		View first = list.getChildAt(0);
		// An empty list counts as being at the top. Otherwise row 0 must be first and its top must
		// not sit above the top padding.
		return first == null
				|| (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView list = getRefreshableView();
		int last = list.getCount() - 1;
		View lastChild = list.getChildAt(list.getChildCount() - 1);
		// An empty list is never ready, since lastChild is null. getCount includes the footer, so
		// with scroll loading on, the footer is the row that must be fully shown.
		return lastChild != null && list.getLastVisiblePosition() == last
				&& lastChild.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The check runs only when scrolling stops, so one fling asks for at most one load.
		if (scrollState == SCROLL_STATE_IDLE && isReadyForPullUp()) {
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
