/*
 * Renders read-only vote results. Each row shows the option name, its percent string with "%"
 * appended, and a progress bar set from AppUtils.parsePercent of that same string. A divider
 * separates every row except the last.
 */
package com.drabetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.model.VoteOption;
import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;

import java.util.ArrayList;

public class VoteResultAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private ArrayList<VoteOption> options;

	public VoteResultAdapter(ArrayList<VoteOption> items, Context context) {
		options=items;

		this.inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		VoteOption option=options.get(position);
		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.vote_choose_result_item,
					null);

			holder.title = (TextView) convertView.findViewById(R.id.column_name_show);
			holder.percent = (TextView) convertView.findViewById(R.id.textShowProgress);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
			holder.divideLine=(ImageView)convertView.findViewById(R.id.divide_line);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 最后一行不显示分割线
		if (position == options.size() - 1){
			// Rows are recycled, so non-last rows must set the divider visible again.
			holder.divideLine.setVisibility(View.GONE);
		} else {
			holder.divideLine.setVisibility(View.VISIBLE);
		}
		holder.title.setText(option.getName());
		holder.percent.setText(option.getPercent() + "%");
		// If parsing throws, the stack trace is printed and the bar keeps whatever progress the
		// recycled row last had.
		try {
			holder.progressBar.setProgress(AppUtils.parsePercent(option
					.getPercent()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView percent;
		ProgressBar progressBar;
		ImageView divideLine;
	}

}
