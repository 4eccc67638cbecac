package com.drabetro.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.drabetro.util.AppUtils;
import com.drabetro.util.ImageLoadTask;
import com.drabetro.util.UiStyles;

/**
 * A picture group (model 2, "contentid"): one picture at a time with its number and text; the
 * group's strip below chooses the picture.
 */
public class DrabeTroGroupPicsDetail extends DrabeTroAbscractActivity implements View.OnClickListener {

	private Activity activity;
	private int contentId;
	private PictureDetail detail;
	private String error;
	private TextView titleView;
	private ImageView pictureView;
	private ProgressBar loadingBar;
	private TextView pictureText;
	private Gallery gallery;
	private ImageLoadTask imageTask;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_group_pics;
	}

	/** 1: the group came; 2: there is no such group; 3: it could not be loaded (error). */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				titleView.setText(detail.getTitle());
				gallery.setAdapter(new PageGalleryAdapter(activity, activity, detail.getPictures()));
				break;
			case 2:
				AppUtils.showToast(activity, getString(R.string.wrong_data_null));
				break;
			case 3:
				AppUtils.showToast(activity, error);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		UiStyles.applyTitleBarColor(activity);
		titleView = (TextView) findViewById(R.id.title_tv);
		TextView backButton = (TextView) findViewById(R.id.cancel_btn);
		UiStyles.setIconText(activity, backButton, R.string.txicon_goback_btn);
		backButton.setOnClickListener(this);
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		pictureView = (ImageView) findViewById(R.id.group_pic_image);
		loadingBar = (ProgressBar) findViewById(R.id.group_pic_progress);
		pictureText = (TextView) findViewById(R.id.group_pic_text);
		gallery = (Gallery) findViewById(R.id.group_pic_gallery);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showPicture(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		contentId = getIntent().getIntExtra("contentid", 0);
		if (AppUtils.isNetworkAvailable(activity)) {
			new Thread() {
				@Override
				public void run() {
					try {
						detail = DrabeTro.getDataManager().getPicture(contentId);
						AppUtils.sendMessage(handler, detail != null ? 1 : 2);
						return;
					} catch (ApiException e) {
						error = e.getMessage();
					} catch (ServerException2 e) {
						error = e.getMessage();
					} catch (NetworkException e) {
						error = e.getMessage();
					}
					AppUtils.sendMessage(handler, 3);
				}
			}.start();
		} else {
			error = getString(R.string.net_isnot_response);
			AppUtils.sendMessage(handler, 3);
		}
	}

	/** Shows picture position ("2/5  text") and loads it, the spinner turning until it is there. */
	private void showPicture(int position) {
		NewsSummaryItem picture = (NewsSummaryItem) detail.getPictures().get(position);
		pictureText.setText((position + 1) + "/" + detail.getPictures().size() + "  "
				+ picture.getDescription());
		if (imageTask != null) {
			imageTask.cancel(true);
		}
		pictureView.setImageDrawable(null);
		loadingBar.setVisibility(View.VISIBLE);
		// ImageLoadTask writes the picture into the tag and hides the spinner kept under pic_loading_tag
		pictureView.setTag(new GroupImageTag());
		pictureView.setTag(R.string.pic_loading_tag, loadingBar);
		imageTask = new ImageLoadTask(pictureView, ImageLoadTask.ImageKind.GROUPSINGLE, activity);
		imageTask.execute(picture.getThumb());
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
