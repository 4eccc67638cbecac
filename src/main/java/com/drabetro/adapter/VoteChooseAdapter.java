/*
 * Shows vote options as checkable rows. When maxChoices is 1 the adapter runs in single-choice
 * mode; otherwise it allows multiple choices capped at maxChoices. Checked states, options and
 * bound checkboxes live in static maps keyed by position, so getCheckedOptions can be read without
 * the instance. Building a new adapter replaces those maps. When voteEnded is set, clicks only
 * show an alert.
 */
package com.drabetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drabetro.model.VoteOption;
import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class VoteChooseAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * Static fields are shared by every instance, and the latest constructor call overwrites them.
	 */
	private static ArrayList<VoteOption> options;
	private static HashMap<Integer, Boolean> checkedStates;
	/**
	 * Each time a row is bound, the entry for its position is overwritten with that row's
	 * CheckBox.
	 */
	private static HashMap<Integer, CheckBox> checkBoxes;
	private int selectedCount;
	private int maxChoices;
	private int selectedPosition = 0;
	/**
	 * selectedPosition starts at 0, but while firstLoad is true no row is drawn checked, until the
	 * first click.
	 */
	private boolean firstLoad = true;
	private boolean singleChoice = false;
	private boolean voteEnded;
	

	public VoteChooseAdapter(ArrayList<VoteOption> options, Context context,int maxChoices,boolean voteEnded) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		checkedStates = new HashMap<Integer, Boolean>();
		checkBoxes = new HashMap<Integer, CheckBox>();
		this.maxChoices=maxChoices;
		this.voteEnded=voteEnded;
		VoteChooseAdapter.options = options;
		if (maxChoices == 1)
			this.singleChoice = true;
		// Puts false for every index 0..size-1, so getCheckedOptions can unbox map.get(i) for each
		// of them.
		resetCheckedStates();
	}

	public static HashMap<Integer, Boolean> getCheckedStates() {
		return checkedStates;
	}

	/**
	 * Walks indexes 0..map.size()-1 and collects the option at each true entry. For example,
	 * states {0:false, 1:true, 2:true} return options 1 and 2.
	 */
	public static ArrayList<VoteOption> getCheckedOptions() {
		ArrayList<VoteOption> checkedOptions = new ArrayList<VoteOption>();
		HashMap<Integer, Boolean> map = getCheckedStates();
		int size = map.size();
		for (int i = 0; i < size; ++i) {
			if (map.get(i)) {
				checkedOptions.add(options.get(i));
			}
		}
		return checkedOptions;
	}
	
	//每次选中一个选项时，将所有position对应的值重置为未选中
	private void resetCheckedStates() {
		// Only keys 0..options.size()-1 are set to false; no key is removed.
		int size = options.size();
		for (int i = 0; i < size; i++)
			getCheckedStates().put(i, false);
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.vote_choose_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.item_tv);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		final CheckBox checkBox = holder.checkBox;
		checkBoxes.put(position, checkBox);
		holder.title.setText(options.get(position).getName());
		if (singleChoice) {
			if (position == selectedPosition)
				holder.checkBox.setChecked(true);
			else
				holder.checkBox.setChecked(false);
			// This overrides the selectedPosition check above, so position 0 is not shown checked
			// before any click.
			if (firstLoad)
				holder.checkBox.setChecked(false);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (voteEnded) {
						AppUtils.showAlert(context,context.getString(R.string.WenXinTip),context.getString(R.string.HadStop));
						return;
					}
					firstLoad = false;
					selectedPosition = position;
					getCheckedStates().put(position, checkBoxes.get(position).isChecked());
					// Clicking an unchecked row checks it, clears every stored state, marks only
					// this position, and redraws so other rows uncheck through selectedPosition.
					// Clicking a row that is already checked leaves it checked.
					if (!checkBox.isChecked()) {
						checkBox.toggle();
						resetCheckedStates();
						getCheckedStates().put(position, true);
						notifyDataSetChanged();
					}
					getCheckedOptions();
				}
			});
		} else {
			// Multi-choice rows restore their box from the state map, since recycled views carry
			// another row's check.
			holder.checkBox.setChecked(getCheckedStates().get(position));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(voteEnded)
						AppUtils.showAlert(context,context.getString(R.string.WenXinTip),context.getString(R.string.HadStop));
					else{
						// Below the cap a click toggles either way and adjusts selectedCount. At
						// the cap, only unchecking is allowed. For example, with maxChoices 2 and
						// two boxes checked, clicking a third shows the OverItemNumber alert,
						// while clicking a checked one unchecks it and the count drops to 1.
						if (selectedCount < maxChoices) {
							checkBoxes.get(position).toggle();
							getCheckedStates().put(position, checkBoxes.get(position).isChecked());
							if (checkBoxes.get(position).isChecked())
								selectedCount++;
							else {
								selectedCount--;
							}
						} else {
							if (checkBoxes.get(position).isChecked()) {
								checkBoxes.get(position).toggle();
								getCheckedStates().put(position, checkBoxes.get(position).isChecked());
								selectedCount--;
							} else {
								AppUtils.showAlert(context,context.getString(R.string.WenXinTip),
												context.getString(R.string.OverItemNumber));
							}
						}
					}
					getCheckedOptions();
				}
			});
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView title;
		CheckBox checkBox;
	}
}
