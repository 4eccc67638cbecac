/*
 * Supplies gallery cells that each show one summary item's thumbnail, loaded from a URL or from a
 * local file. getItem and getView both index with position modulo the list size, so every position
 * maps back into the list, while getCount reports the plain size. A Handler bound to the
 * constructing thread's looper calls notifyDataSetChanged when it receives a message whose what is
 * 0, provided selfAdapter is non-null.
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

import com.drabetro.model.ListItem;
import com.drabetro.model.NewsSummaryItem;
import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;
import com.drabetro.util.BitmapUtils;

import java.io.File;
import java.util.List;

/**
 * 画廊页
 */
public class PageGalleryAdapter extends BaseAdapter {

	private Context context;
	private PageGalleryAdapter selfAdapter;
	/**
	 * The pictures of this adapter's gallery.
	 */
	public List<ListItem> items;
	Activity activity;

	public PageGalleryAdapter(Context context,Activity activity, List<ListItem> items) {
		this.context = context;
		// The public list is kept by reference, so outside changes appear on the next getCount or
		// getView.
		this.items =items;
		this.activity = activity;
	}

	public int getCount() {

		return items.size();
	}

	public Object getItem(int position) {
		// Wraps the index; with 5 items, position 7 returns item 2. The list must be non-empty,
		// since modulo by zero throws ArithmeticException.
		NewsSummaryItem item = (NewsSummaryItem) items.get(position% items.size());
		return item;
	}

	public long getItemId(int position) {

		return position;
	}

	/**
	 * Messages with what 0 trigger a refresh; every message, including other values, is then
	 * passed to the base handler.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(selfAdapter!=null)
				selfAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pagegallery_item, null);
			// Each cell wraps its content in both directions instead of filling the gallery.
			convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.imageView = (ImageView) convertView.findViewById(R.id.pagegallery_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Same wrap as getItem, so the cell for position 7 of 5 items shows item 2.
		final NewsSummaryItem  summaryitem = (NewsSummaryItem) items.get(position% items.size());
		holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        try{
			// A thumb containing http goes to the image loader; any other value is decoded as a
			// local file only when the file exists.
			if (summaryitem.getThumb().contains("http")) {
				AppUtils.displayImage(AppUtils.getImageLoader(),
						summaryitem.getThumb(), holder.imageView, AppUtils
								.getDisplayOptions(R.drawable.weibo_default_pic));
			} else {
				File thumbFile = new File(summaryitem.getThumb());
				if (thumbFile.exists()) {
					Bitmap bitmap = BitmapUtils.decodeFile(thumbFile);
					holder.imageView.setImageBitmap(bitmap);
				}
			}
		}
		catch(Exception e){
			// An exception in the file branch hands the raw thumb to the image loader with
			// weibo_default_pic as placeholder.
			AppUtils.displayImage(AppUtils.getImageLoader(),
					summaryitem.getThumb(), holder.imageView, AppUtils
							.getDisplayOptions(R.drawable.weibo_default_pic));
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;

	}

}
