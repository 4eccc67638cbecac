/*
 * Shows a picture group one picture at a time. After loadContent hands the group to show, the
 * group's pictures fill the gallery strip. Each gallery selection runs showPicture, which writes
 * the picture's number and text and starts an image load for it. The image load is stopped and
 * replaced whenever another picture is chosen.
 */
package com.drabetro.android;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.adapter.PageGalleryAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.exception.NetworkException;
import com.drabetro.exception.ServerException2;
import com.drabetro.model.GroupImageTag;
import com.drabetro.model.NewsSummaryItem;
import com.drabetro.model.PictureDetail;
import com.drabetro.nstv.R;
import com.drabetro.util.ImageLoadTask;

/**
 * A picture group (model 2, "contentid"): one picture at a time with its number and text; the
 * group's strip below chooses the picture.
 */
public class DrabeTroGroupPicsDetail extends DrabeTroContentDetail<PictureDetail> {

	/**
	 * The loaded group; set in show before the gallery gets its adapter, so every later selection
	 * finds it.
	 */
	private PictureDetail detail;
	private ImageView pictureView;
	private ProgressBar loadingBar;
	private TextView pictureText;
	private Gallery gallery;
	/**
	 * The load of the picture now shown, kept so that choosing another picture can cancel it.
	 */
	private ImageLoadTask imageTask;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_group_pics;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pictureView = (ImageView) findViewById(R.id.group_pic_image);
		loadingBar = (ProgressBar) findViewById(R.id.group_pic_progress);
		pictureText = (TextView) findViewById(R.id.group_pic_text);
		gallery = (Gallery) findViewById(R.id.group_pic_gallery);
		// The gallery reports a selection once it has an adapter, so the first picture is shown
		// without a tap.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showPicture(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		loadContent();
	}

	@Override
	protected PictureDetail load(int contentId) throws ApiException, ServerException2, NetworkException {
		return DrabeTro.getDataManager().getPicture(contentId);
	}

	@Override
	protected void show(PictureDetail group) {
		detail = group;
		titleView.setText(detail.getTitle());
		gallery.setAdapter(new PageGalleryAdapter(activity, activity, detail.getPictures()));
	}

	/** Shows picture position ("2/5  text") and loads it, the spinner turning until it is there. */
	private void showPicture(int position) {
		// For position 1 of a group of 5, the text reads "2/5  " followed by that picture's
		// description.
		NewsSummaryItem picture = (NewsSummaryItem) detail.getPictures().get(position);
		pictureText.setText((position + 1) + "/" + detail.getPictures().size() + "  "
				+ picture.getDescription());
		// Cancelling the earlier load keeps a slow earlier picture from starting to replace the
		// one just chosen.
		if (imageTask != null) {
			imageTask.cancel(true);
		}
		// Clearing the view and showing the spinner makes the old picture vanish while the new one
		// loads.
		pictureView.setImageDrawable(null);
		loadingBar.setVisibility(View.VISIBLE);
		// ImageLoadTask writes the picture into the tag and hides the spinner kept under pic_loading_tag
		pictureView.setTag(new GroupImageTag());
		pictureView.setTag(R.string.pic_loading_tag, loadingBar);
		imageTask = new ImageLoadTask(pictureView, ImageLoadTask.ImageKind.GROUPSINGLE, activity);
		imageTask.execute(picture.getThumb());
	}
}
