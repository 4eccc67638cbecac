/*
 * Supplies full-size gallery slides, each showing one GalleryItem's thumbnail loaded from a URL or
 * a local file. getItem and getView index with position modulo the list size, so positions past
 * getCount wrap back into the list. The adapter stores itself in selfAdapter so its Handler can
 * call notifyDataSetChanged when a message whose what is 0 arrives on the constructing thread's
 * looper.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.drabetro.model.GalleryItem;
import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;
import com.drabetro.util.BitmapUtils;

import java.io.File;
import java.util.List;

/**
 * 左右滑动的图片adapter
 */
public class SlideGalleryAdapter extends BaseAdapter {

	private Context context;
	private SlideGalleryAdapter selfAdapter;
	/**
	 * The slides of this adapter's column.
	 */
	public List<GalleryItem>  items;
	Activity activity;

	public SlideGalleryAdapter(Context context,Activity activity, List<GalleryItem>  items) {
		this.context = context;
		// The handler refreshes through this reference, so it must be set before any message is
		// handled.
		this.selfAdapter = this;
		this.items =items;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Wraps the index; with 3 slides, position 4 returns slide 1. The list must be non-empty,
		// since modulo by zero throws ArithmeticException.
		return items.get((position % items.size()));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only what 0 triggers notifyDataSetChanged; every message then also reaches the base handler.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				selfAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.slide_pagegallery_item, null);
			// FILL_PARENT in both directions makes each slide fill the gallery.
			convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			holder.imageView = (ImageView) convertView.findViewById(R.id.pagegallery_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For an empty list the cell is returned without binding, which avoids the modulo by zero.
		if(items.size() != 0){
			GalleryItem gItem = items.get(position
					% items.size());
		try {
			// Only a thumb containing http and not containing offline goes to the loader, with
			// slide_default as placeholder. Any other value is decoded as a local file path when
			// that file exists.
			if (gItem.getThumb().contains("http") && !gItem.getThumb().contains("offline")) {
				AppUtils.displayImage(AppUtils.getImageLoader(), gItem.getThumb(), holder.imageView, AppUtils
						.getDisplayOptions(R.drawable.slide_default));
			} else {
				File thumbFile = new File(gItem.getThumb());
				if (thumbFile.exists()) {
					Bitmap bitmap = BitmapUtils.decodeFile(thumbFile);
					holder.imageView.setImageBitmap(bitmap);
				}
			}
		} catch (Exception e) {
			// An exception in the file branch falls back to the loader with the raw thumb string.
			AppUtils.displayImage(AppUtils.getImageLoader(), gItem.getThumb(), holder.imageView,AppUtils.getDisplayOptions(R.drawable.slide_default));
			
		}
		// The scale type is applied only when a slide was bound, after its image source is set.
		holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;

	}

}
