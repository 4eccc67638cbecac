package com.drabetro.view.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Column grid whose cells are reordered by long-press and drag. A cell dropped outside the grid
 * goes over to the other grid (setReferGridViewAdapter).
 */
public class DragGridView extends GridView implements AdapterView.OnItemLongClickListener {

	private DragGridAdapter referAdapter;
	private int dragPosition = INVALID_POSITION;
	private int downRawX, downRawY;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(this);
	}

	/** The other grid's adapter, which takes the cells dropped outside this grid. */
	public void setReferGridViewAdapter(DragGridAdapter adapter) {
		referAdapter = adapter;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (!((DragGridAdapter) getAdapter()).isMovable(position)) {
			return false;
		}
		dragPosition = position;
		getParent().requestDisallowInterceptTouchEvent(true);
		DragViewHelper.startDrag(view, downRawX, downRawY);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			downRawX = (int) ev.getRawX();
			downRawY = (int) ev.getRawY();
		}
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		DragGridAdapter adapter = (DragGridAdapter) getAdapter();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			DragViewHelper.moveDrag((int) ev.getRawX(), (int) ev.getRawY());
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (to != INVALID_POSITION && to != dragPosition && adapter.isMovable(to)) {
				adapter.exchange(dragPosition, to);
				dragPosition = to;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			DragViewHelper.stopDrag();
			if (action == MotionEvent.ACTION_UP && referAdapter != null
					&& (ev.getY() < 0 || ev.getY() > getHeight())) {
				referAdapter.addItem(adapter.removeItem(dragPosition));
				referAdapter.notifyDataSetChanged();
				adapter.notifyDataSetChanged();
			}
			dragPosition = INVALID_POSITION;
			// end the grid's own gesture without a click
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			break;
		}
		return true;
	}
}
