/*
 * Shows weibo pictures as grid cells, each loaded by URL with a default placeholder. Clicking any
 * cell opens DrabeTroWeiboPics with the whole picture list in the extras under the key "listItem".
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drabetro.android.DrabeTroWeiboPics;
import com.drabetro.model.WeiboPic;
import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;

import java.util.ArrayList;

public class WeiboPicsAdapter extends BaseAdapter {
	private Activity activity;
	ArrayList<WeiboPic> pics;

	public WeiboPicsAdapter(Activity activity, ArrayList<WeiboPic> pics) {
		this.activity = activity;
		this.pics = pics;
	}
	
	public WeiboPic getPic(int position) {
		return pics.get(position);
	}

	@Override
	public int getCount() {
		return pics.size();
	}

	@Override
	public Object getItem(int position) {
		return getPic(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final WeiboPic pic = pics.get(position);

		View view;
		// convertView is never reused; every call inflates a fresh cell and attaches a new click
		// listener.
		view = LayoutInflater.from(activity).inflate(
				R.layout.activity_app_weibo_gridview_item, null);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.baoliao_gridview_item_image);

		AppUtils.displayImage(AppUtils.getImageLoader(), pic.getUrl(),
				imageView, AppUtils.getDisplayOptions(R.drawable.weibo_default_pic));
		
        view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(activity, DrabeTroWeiboPics.class);
                Bundle bundle = new Bundle();
                // The full list is sent, not the clicked position, so the bundle tells the opened
                // screen nothing about which picture was tapped. WeiboPic elements must be
                // Serializable for the extras to be marshalled.
                bundle.putSerializable("listItem", pics);
                it.putExtras(bundle);
                activity.startActivity(it);
			}
        });
        
		return view;
	}

}
