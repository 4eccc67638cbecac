package com.drabetro.view.drag;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabetro.database.ChannelDatabase;
import com.drabetro.model.ColumnItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of one column grid (used = 1: the columns shown on the home, the first being the fixed
 * home column; used = 0: the columns not shown). Works on the caller's list itself.
 */
public class DragGridAdapter extends BaseAdapter {

	/** Set when the list was modified; cleared by save(). */
	public boolean changed = false;

	private final Activity activity;
	private final List<ColumnItem> items;
	private final int used;

	public DragGridAdapter(Activity activity, List<ColumnItem> items, int used) {
		this.activity = activity;
		this.items = items;
		this.used = used;
	}

	/** The home column (first of the used grid) can't be moved or removed. */
	boolean isMovable(int position) {
		return !(used == 1 && position == 0);
	}

	/** Takes the column out of this grid; null for the home column. */
	public ColumnItem removeItem(int position) {
		if (!isMovable(position) || position < 0 || position >= items.size()) {
			return null;
		}
		changed = true;
		return items.remove(position);
	}

	public void addItem(ColumnItem item) {
		if (item != null) {
			items.add(item);
			changed = true;
		}
	}

	/** Moves the column at from to position to (drag reorder). */
	void exchange(int from, int to) {
		items.add(to, items.remove(from));
		changed = true;
		notifyDataSetChanged();
	}

	/**
	 * Stores this grid's columns in their order as in use (used = 1) or not (0). The other grid's
	 * stored columns keep their order; the home column is not stored.
	 */
	public void save() {
		List<ColumnItem> rows = new ArrayList<ColumnItem>();
		List<Integer> mine = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++) {
			if (isMovable(i)) {
				mine.add(items.get(i).getId());
			}
		}
		ChannelDatabase db = new ChannelDatabase(activity);
		try {
			for (ColumnItem row : db.query("localsort asc")) {
				if (!mine.contains(row.getId())) {
					rows.add(row);
				}
			}
			for (int i = 0; i < items.size(); i++) {
				if (isMovable(i)) {
					ColumnItem c = items.get(i);
					rows.add(new ColumnItem(0, c.getId(), c.getName(), c.getThumb(), c.getUrl(),
							c.getSort(), i, c.getMovable(), used));
				}
			}
			// insertAll numbers localsort by place in rows
			if (db.clear()) {
				db.insertAll(rows);
			}
		} finally {
			db.close();
		}
		changed = false;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ColumnItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
			cell = new TextView(activity);
			cell.setGravity(Gravity.CENTER);
			cell.setSingleLine(true);
			cell.setPadding(0, pad, 0, pad);
			GradientDrawable frame = new GradientDrawable();
			frame.setColor(Color.WHITE);
			frame.setStroke(1, Color.LTGRAY);
			cell.setBackground(frame);
		}
		cell.setText(items.get(position).getName());
		cell.setTextColor(isMovable(position) ? Color.BLACK : Color.GRAY);
		return cell;
	}
}
