/*
 * Collects a report made of a title, body text, contact details, pictures and an optional video,
 * and submits it through the data manager. onCreate reads the limits from the app config and seeds
 * mediaItems with one empty entry that the grid shows as its add slot. It then builds the views.
 * The two dialog listeners start camera or picker activities, and their results reach
 * onActivityResult, which inserts pictures before that last entry or sets videoPath. Tapping send
 * checks the fields, then either uploads the video on a worker thread or posts uploadHandler
 * message 1 directly. The handler runs each later step on the UI thread: message 1 starts the
 * submit on another thread, and messages 2 to 4 report progress, result and failure.
 */
package com.drabetro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.exception.ApiException;
import com.drabetro.exception.NetworkException;
import com.drabetro.exception.ServerException2;
import com.drabetro.model.AppConfig;
import com.drabetro.model.ImageInfo;
import com.drabetro.model.UploadResult;
import com.drabetro.model.UserInfo;
import com.drabetro.util.ActivityTracker;
import com.drabetro.util.AppHelper;
import com.drabetro.util.AppUtils;
import com.drabetro.util.BitmapUtils;
import com.drabetro.util.UiStyles;
import com.drabetro.nstv.R;
import com.drabetro.view.MyRelativeLayout;
import com.wole56.sdk.APP;
import com.wole56.sdk.Uploader;
import com.wole56.sdk.Video;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the send, cancel, photo, video and people buttons and the video preview,
 * because initViews registers this activity as their listener. Picture and video state lives in
 * fields shared by the dialog listeners, the result handlers and uploadHandler.
 */
public class DrabeTroBaoLiao extends DrabeTroAbstractActivity implements View.OnClickListener {

	/* 界面布局的定义 */
	private EditText 		titleEditText			= null;
	private EditText 		contentEditText			= null;
	private EditText 		nameEditText			= null;
	private EditText 		phoneEditText			= null;
	private EditText 		emailEditText			= null;
	private ImageView		videoImage	 			= null;
	private GridView		picsGridView			= null;
	private Button 			sendButton 			    = null;
	/**
	 * Holds progressBar and progressText, which show the video upload percentage. Message 2 hides
	 * it at 99 and message 4 hides it on failure.
	 */
	private RelativeLayout	uploadLayout	 		= null;
	/**
	 * Shown while a video upload or a submit is running. Messages 3 and 4 hide it again.
	 */
	private ProgressBar     uploadProgressBar       = null;
	private ProgressBar 	progressBar 			= null;
	private TextView 		progressText 			= null;
	private LinearLayout	peopleInfoLayout		= null;
	
	/**
	 * Set to this at the start of onCreate. Every later step, including the SDK init thread, uses
	 * it as the Context.
	 */
	private Activity 				activity 					= null;	
	/**
	 * Besides handling the picture dialog, it keeps the path of the last photo taken or picture
	 * picked. The camera result (request 0) reads it back.
	 */
	private PhotoDialogListener 	photoListener 				= null; 	 
	private VideoDialogListener		videoListener 				= null;
	/**
	 * Reads mediaItems directly instead of a copy, so every change to the list must be followed by
	 * notifyDataSetChanged.
	 */
	private MediaGridAdapter		gridAdapter					= null;
	/**
	 * Picture entries shown by the grid. onCreate and a successful tab-mode submit start it with
	 * one ImageInfo that has no path, and new pictures are inserted just before the last entry.
	 */
	private ArrayList<ImageInfo>	mediaItems					= null;
	/**
	 * The default of 10 is replaced by the app config when one is stored. The insert checks accept
	 * a picture while the size is below or equal to this value, so the list can hold this many
	 * pictures plus the last entry.
	 */
	private int 					maxImageCount 				= 10;
	/**
	 * Pictures whose BitmapUtils.getFileSize value exceeds this are left out of the submit without
	 * notice. onCreate turns a value of 0 into 100.
	 */
	private int						imageSizeLimit				= 0;
	/**
	 * Checked against the video's getFileSize value before upload, and the toast shows it with an
	 * "M" suffix. recordVideo also passes it to the camera as a size limit after multiplying by
	 * 1024 * 1024.
	 */
	private int						videoSizeLimit				= 100;
	/**
	 * When it is 1, sending needs a stored user with a name and email, plus a name, a valid email
	 * and a valid phone in the form. Any other value makes those fields optional.
	 */
	private int						requireUserInfo				= 1;
	
	/**
	 * The grid index that the picture dialog acts on. A grid click sets it, take_photos reuses the
	 * last value (0 at first), and a tab-mode submit resets it to 0.
	 */
	private int						selectedPosition			= 0;
	/**
	 * Receives the 80x60 thumbnail after a camera or picker result. It is set from the clicked
	 * grid row, or from an item view that take_photos inflates.
	 */
	private ImageView				selectedImage				= null;
	/**
	 * Empty means no video is attached. Request results 2 and 3 fill it, and the clear dialog and
	 * a tab-mode submit empty it. A non-empty value makes send upload the file first.
	 */
	private String 					videoPath	 				= "";
	/**
	 * Filled from the upload's success JSON and passed to submitBaoliao. It is reset after a
	 * successful submit, so a report without a new video sends an empty id.
	 */
	String 							videoId						= "";
	
	/**
	 * Read from the "isTab" extra. It decides whether activities are started through getParent(),
	 * what cancel and back do, and whether a successful submit closes the screen or clears the
	 * form.
	 */
	boolean 	fromTab				= false;
	/**
	 * Written by the submit thread before it posts message 3, which then reads it.
	 */
	UploadResult	uploadResult 	= null;	
	/*---------------------------------
	| 视频上传处理
	-----------------------------------*/
	public String uploadVideo(String videoPath){
        // Fixed metadata plus the current time in milliseconds. A JSONException is only logged,
        // and the upload goes ahead with whatever keys were already put.
        JSONObject info = new JSONObject();
        try {
			info.put("drabetro", "drabetro");
			info.put("title", "测试");
			info.put("desc", "测试SDK");
			info.put("time", System.currentTimeMillis()+"");
			info.put("sid", "qq123456");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
        // Each callback only posts to uploadHandler, so the view changes they cause run on the UI
        // thread, whichever thread calls them.
        Uploader.uploadVideo(activity, videoPath, info, new Uploader.UploadCallback() {
            @Override
            public void onFail(String message) {
            	AppUtils.log("info");
            	// Posted without obj, so message 4 shows the net_not_response text.
            	uploadHandler.obtainMessage(4).sendToTarget();
            }

            @Override
            public void onProgress(int percent) {
                // arg1 carries the percent, and message 2 moves the bar and text to it.
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = percent;
                uploadHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String result) {
        		try {
					// videoId is set before message 1 is posted, so the submit thread that message
					// 1 starts passes the new id. A parse failure is only logged and posts no
					// message.
					JSONObject json = new JSONObject(result);
					videoId	 = json.getString("videoId");
					AppUtils.sendMessage(uploadHandler, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
                AppUtils.log("successinfo", result);
            }
        });
        // onClick ignores this return value. The submit reads the videoId field instead.
        return videoId;
	}
	
	/**
	 * Handles a picked picture (request 1). It resolves the URI to a file path, inserts an entry
	 * for it, and decodes the file to check that it is readable. It returns the bitmap, or null
	 * when the file can't be decoded, the list is full or anything throws, because the outer catch
	 * swallows all exceptions.
	 */
	private Bitmap addPictureFromIntent(Intent data) {
        Bitmap bitmap = null;
        try {
        	// When data is null this throws a NullPointerException, which the outer catch turns
        	// into a null result.
        	Uri mUri =data.getData();
    		String path = "";
    		// With no URI the path stays empty; the item inserted for it leaves the grid below.
    		if (mUri != null) {
    			path = AppUtils.getRealPathFromUri(mUri,activity);
    		}
            ImageInfo item = new ImageInfo();
            item.setPath(path);
            // Example with maxImageCount 10: at size 10 (nine pictures and the last entry) the
            // picture is inserted at index 9, making ten pictures. At size 11 the next one is
            // refused with a toast.
            if( mediaItems.size()<maxImageCount){
            	mediaItems.add(mediaItems.size()-1, item);
	        	}else if(mediaItems.size() == maxImageCount){
	        		mediaItems.add(mediaItems.size()-1, item);
	            }else{
	            	AppUtils.showToast(activity, activity.getString(R.string.HadEnoughImages));
	            }
	            
            // The grid is refreshed before the decode. If the decode then fails, the entry is
            // removed and the grid refreshed again.
            gridAdapter.notifyDataSetChanged();
            try{
            	   // Tries decodeBitmap first and falls back to decodeFile when the result is
            	   // empty. Any exception leaves bitmap null, which removes the entry below.
            	   bitmap = BitmapUtils.decodeBitmap(activity, path);
            	   if(AppUtils.isBitmapEmpty(bitmap)){
            		   bitmap = BitmapUtils.decodeFile(new File(path));
            	   }
            }catch (Exception e) {
            	
			}
            if(bitmap!=null){
            	// Remembered as the latest picture path, the same slot takePhoto fills for camera
            	// shots.
            	photoListener.setPhotoPath(path);
            }else{
            	// A picture that can't be read leaves the grid again.
            	mediaItems.remove(item);
            	gridAdapter.notifyDataSetChanged();
            	AppUtils.showToast(activity, activity.getString(R.string.FileIsNotExist));
            }
        } catch (Exception e) {}
       
        return bitmap;
    } 

	/*---------------------------------
	| 处理选择事件
	-----------------------------------*/
	public void handleResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results change nothing. The resultCode checks inside cases 2 and 3
		// therefore always pass.
		if (resultCode == Activity.RESULT_OK) {
		    	Bitmap mBitmap = null;	
				switch (requestCode) {
					
				// Camera shot: takePhoto stored the output file path before launching, so the
				// image is read from that file rather than from the intent.
				case 0: {
	                try {
	                	mBitmap = BitmapUtils.decodeBitmap(activity,photoListener.getPhotoPath());
	                	ImageInfo item = new ImageInfo();
	                	item.setPath(photoListener.getPhotoPath());
	                	if( mediaItems.size()<maxImageCount){
		                	mediaItems.add(mediaItems.size()-1, item);
		            	}else if(mediaItems.size() == maxImageCount){
		            		mediaItems.add(mediaItems.size()-1, item);
		            	}else{
		            		AppUtils.showToast(activity, activity.getString(R.string.HadEnoughImages));
		            	}
	                	
		            	gridAdapter.notifyDataSetChanged();
		            	if(AppUtils.isBitmapEmpty(mBitmap)){
		            		mBitmap = BitmapUtils.decodeFile(new File(photoListener.getPhotoPath()));
		            	}
					} catch (Exception e) {
					}
	                if(mBitmap!=null){
	                	// Scaled to the same 80x60 size as the grid thumbnails in getView.
	                	Bitmap bitmap = Bitmap.createScaledBitmap(mBitmap, 80, 60, true);
	                	selectedImage.setImageBitmap(bitmap);
	                }
	                break;
				}
		        case 1: {
		        	mBitmap = addPictureFromIntent(data);
		        	if(mBitmap!=null){
		        		Bitmap bitmap = Bitmap.createScaledBitmap(mBitmap, 80, 60, true);
		        		selectedImage.setImageBitmap(bitmap);
		        	}
		        	break;
		        }
				// Recorded video: the path comes from the returned URI. A MICRO_KIND thumbnail is
				// scaled to the current size of videoImage.
				case 2:{
					if(resultCode == Activity.RESULT_OK){		        
						Uri uri = data.getData();
						videoPath = Video.getFilePath(activity, uri);
						if(!AppUtils.isEmpty(videoPath)){
							mBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
				        	if(mBitmap!=null){
			        			mBitmap = Bitmap.createScaledBitmap(mBitmap, videoImage.getWidth(), videoImage.getHeight(), true);
				        		videoImage.setImageBitmap(mBitmap);
				        	}
						}
					}
					break;
				}
				// Picked video: only a path that isVideoFile accepts replaces videoPath. Otherwise
				// the earlier video stays attached.
				case 3:{
					if(resultCode == Activity.RESULT_OK){
						Uri uri = data.getData();
						String picked = Video.getFilePath(activity, uri);
						if(!AppUtils.isEmpty(picked) && AppUtils.isVideoFile(picked) ){
							videoPath = picked;
							// Uses BitmapUtils.loadVideoBitmap here, where the recorded-video case
							// uses ThumbnailUtils.
							mBitmap = BitmapUtils.loadVideoBitmap(activity,videoPath);
				        	if(mBitmap!=null){
			        			mBitmap = Bitmap.createScaledBitmap(mBitmap, videoImage.getWidth(), videoImage.getHeight(), true);
				        		videoImage.setImageBitmap(mBitmap);
				        	}
						}
					}
					break;
				}
				default:break;
				}
	        }
	  
	}

	/*---------------------------------
	| 处理点击事件
	-----------------------------------*/
	public void onClick(View v) {
		// Fetched for every click, since most branches hide the keyboard before switching panels.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
			// Shows the picture grid alone. The dialog offers the list with a clear option
			// (camera_clear) only when the entry at selectedPosition already has a path.
			case R.id.take_photos:{
				imm.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);
				videoImage.setVisibility(View.GONE);
				picsGridView.setVisibility(View.VISIBLE);
				peopleInfoLayout.setVisibility(View.GONE);
                int position = selectedPosition;
                // Inflates a fresh item view for the position, and its image view becomes the
                // target for the next thumbnail.
                View itemView = gridAdapter.getView(position, null, null);
                ImageView view = (ImageView)itemView.findViewById(R.id.baoliao_gridview_item_image);
				selectedImage = view;
				if(!AppUtils.isEmpty(mediaItems.get(selectedPosition).getPath())){
					new AlertDialog.Builder(activity)
					.setTitle(activity.getString(R.string.chooseFrom))
					.setItems(R.array.camera_clear, photoListener)
					.show();
				}else{
					new AlertDialog.Builder(activity)
					.setTitle(activity.getString(R.string.chooseFrom))
					.setItems(R.array.camera, photoListener)
					.show();
				}
				break;
			}
			// Shows the video preview alone. The variant with a clear option is offered only when
			// a video path is set.
			case R.id.take_videos:{
				imm.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);
				videoImage.setVisibility(View.VISIBLE);
				picsGridView.setVisibility(View.GONE);
				peopleInfoLayout.setVisibility(View.GONE);
				if(!AppUtils.isEmpty(videoPath)){
					new AlertDialog.Builder(activity)
					.setTitle(activity.getString(R.string.chooseFrom))
					.setItems(R.array.camera_video_clear, videoListener)
					.show();
				}else{
					new AlertDialog.Builder(activity)
					.setTitle(activity.getString(R.string.chooseFrom))
					.setItems(R.array.camera_video, videoListener)
					.show();
				}
				break;
			}
			// Shows only the contact fields.
			case R.id.take_people:{
				imm.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);
				videoImage.setVisibility(View.GONE);
				picsGridView.setVisibility(View.GONE);
				peopleInfoLayout.setVisibility(View.VISIBLE);
				break;
			}
			// Tapping the preview opens the same video dialog as take_videos without changing
			// panel visibility.
			case R.id.baoliao_show_vedio:{
				if(!AppUtils.isEmpty(videoPath)){
					new AlertDialog.Builder(activity)
					.setTitle(activity.getString(R.string.chooseFrom))
					.setItems(R.array.camera_video_clear, videoListener)
					.show();
				}else{
					new AlertDialog.Builder(activity)
					.setTitle(activity.getString(R.string.chooseFrom))
					.setItems(R.array.camera_video, videoListener)
					.show();
				}
				break;
			}
			// In tab mode the sliding menu opens and the screen stays. Otherwise the activity
			// finishes with transition 1.
			case R.id.cancel_btn:{
				imm.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);
				if(fromTab){
					DrabeTro.getSlidingMenu().showMenu();
			    }else{
			    	activity.finish();
			    	AppHelper.applyPageTransition(activity, 1);
			    } 
				break;
			}
			// Shows the contact panel so that a field focused by a failed check is on screen. The
			// checks run in order: title, content, the required-user checks, the format checks,
			// then the name rule. Each failure focuses a field, shows a toast and breaks out
			// before anything is sent.
			case R.id.send_btn:{
				videoImage.setVisibility(View.GONE);
				picsGridView.setVisibility(View.GONE);
				peopleInfoLayout.setVisibility(View.VISIBLE);
				String title = titleEditText.getText().toString();
				String content = contentEditText.getText().toString();
				String email = emailEditText.getText().toString();
				String name = nameEditText.getText().toString();
				String phone = phoneEditText.getText().toString();
				if(AppUtils.isEmpty(title)){
					titleEditText.requestFocus();
					AppUtils.showToast(activity, activity.getString(R.string.BaolliaoAppTitleNotNull));
					break;
				}else if(AppUtils.isEmpty(content)){
					contentEditText.requestFocus();
					AppUtils.showToast(activity, activity.getString(R.string.BaolliaoAppContentNotNull));
					break;
				}else if(requireUserInfo == 1){
					// With no stored name or email, the login screen opens with isRegistActivity 0
					// and sending stops. After login, onResume fills the empty name and email
					// fields.
					UserInfo user = AppUtils.getUserInfo(activity);
					if(AppUtils.isEmpty(user.getUserName()) || AppUtils.isEmpty(user.getEmail())){
						nameEditText.requestFocus();
						AppUtils.showToast(activity, activity.getString(R.string.BaolliaoAppNameNotNull));
						
						Intent intent = new Intent();
						intent.setClass(activity, DrabeTroLoginActivity.class);
						intent.putExtra("isRegistActivity", 0);
						activity.startActivity(intent);
						AppHelper.applyPageTransition(activity, 0);
						break;
					}else if(AppUtils.isEmpty(name)){
						nameEditText.requestFocus();
						AppUtils.showToast(activity, activity.getString(R.string.BaolliaoAppNameNotNull));
						break;
					}else if(AppUtils.isEmpty(email) || !AppUtils.isEmailValid(email)){
						emailEditText.requestFocus();
						AppUtils.showToast(activity, activity.getString(R.string.userEmailNotNull));
						break;
					}else if(AppUtils.isEmpty(phone) || !AppUtils.isPhoneValid(phone)){
						phoneEditText.requestFocus();
						AppUtils.showToast(activity, activity.getString(R.string.BaolliaoAppPhoneNotillegal));
						break;
					}
				}
				
				// These run even when requireUserInfo is not 1, so optional email and phone values
				// must still be well formed.
				if(!AppUtils.isEmpty(email) && !AppUtils.isEmailValid(email)){
					emailEditText.requestFocus();
					AppUtils.showToast(activity, activity.getString(R.string.userEmailNotIllegal));
					break;
				}else if(!AppUtils.isEmpty(phone) && !AppUtils.isPhoneValid(phone)){
					phoneEditText.requestFocus();
					AppUtils.showToast(activity, activity.getString(R.string.BaolliaoAppPhoneNotillegal));
					break;
				}else if(!AppUtils.isEmpty(phone) && !AppUtils.isEmpty(email) && AppUtils.isEmpty(name)){
					nameEditText.requestFocus();
					AppUtils.showToast(activity, activity.getString(R.string.BaolliaoAppNameNotNull));
					break;
				}

				
				if(!AppUtils.isEmpty(videoPath)){
					// The getFileSize string is parsed as a float. Example with limit 100: 99.9
					// passes, while 100.0 and above are refused.
					if(Float.valueOf(BitmapUtils.getFileSize(videoPath))>= videoSizeLimit){
						videoImage.requestFocus();
						AppUtils.showToast(activity, activity.getString(R.string.VideoCantBigger)+videoSizeLimit+"M");
						break;
					}
					// The button stays disabled until message 3 or 4 re-enables it. Reports without
					// a video skip the upload and go straight to message 1.
					sendButton.setClickable(false);
					uploadLayout.setVisibility(View.VISIBLE);
					uploadProgressBar.setVisibility(View.VISIBLE);
					// The upload runs off the UI thread. Its progress, success and failure all
					// come back as handler messages.
					new Thread(new Runnable() {           
				        public void run() {  
				        	uploadVideo(videoPath);
				        }
			    	}).start(); 
				}else{
					sendButton.setClickable(false);
					// Without a video no upload is needed, and message 1 submits at once with the
					// current videoId.
					AppUtils.sendMessage(uploadHandler, 1);
				}
				break;
			}
		}
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread. Worker
	 * threads post to it. Message 1 submits the report, 2 carries upload progress in arg1, 3
	 * shows the submit result, and 4 reports a failed upload or submit (the reason in obj).
	 */
	private Handler uploadHandler = new Handler(){
		// Runs on the UI thread, which is why only it touches views. Work that may block goes to a
		// new thread from case 1.
		public void handleMessage(Message msg) {
			switch(msg.what) {
				// Field texts are read and mediaItems copied here on the UI thread, before the
				// worker starts. Grid edits made during the submit then don't change what is sent.
				case 1: {
					uploadProgressBar.setVisibility(View.VISIBLE);
					final String title = titleEditText.getText().toString();
		        	final String content = contentEditText.getText().toString();
		        	final String email = emailEditText.getText().toString();
		        	final String name = nameEditText.getText().toString();
		        	final String phone = phoneEditText.getText().toString();
		        	final List<ImageInfo> items = new ArrayList<ImageInfo>(mediaItems);
					new Thread(new Runnable() {           
				        public void run() {  
				        	try {
				        		List<File> pics = new ArrayList<File>();
				        		// items, copied from mediaItems on the UI thread, always ends with an
				        		// empty placeholder item. Only entries with a path are sent.
				        		int size = items.size();
				        		for(int i=0;i<size;i++){
				        			if(!AppUtils.isEmpty(items.get(i).getPath())){
					        			float bitmapSize = Float.valueOf(BitmapUtils.getFileSize(items.get(i).getPath()));
					        			// Kept when the size is at most the limit. Example with
					        			// limit 100: 100.0 is kept and 100.5 is dropped without
					        			// notice.
					        			if(bitmapSize-imageSizeLimit<=0){
						    				pics.add(new File(items.get(i).getPath()));
						    			}
				        			}
				        		}
				        		
								// Runs on the worker thread. The result goes into a field because
								// message 3 carries no payload.
								uploadResult = DrabeTro.getDataManager().
										submitBaoliao(title, content, name, phone, email,pics,videoId);
								// Message 3 is posted only after submitBaoliao returns. If one of
								// the caught exceptions is thrown, message 4 reports it instead.
								AppUtils.sendMessage(uploadHandler,3); 
							} catch (ServerException2 e) {
								// Each of the three exception types posts message 4 with its
								// message text, which becomes the toast.
								e.printStackTrace();
								uploadHandler.obtainMessage(4, e.getMessage()).sendToTarget();
							} catch (ApiException e) {
								e.printStackTrace();
								uploadHandler.obtainMessage(4, e.getMessage()).sendToTarget();
							} catch (NetworkException e) {
								e.printStackTrace();
								uploadHandler.obtainMessage(4, e.getMessage()).sendToTarget();
							}
				        }
					}).start();  
					break;
				}
				case 2: {
					// Example: arg1 40 gives a bar at 40 with the HadDone text and "40%". Exactly
					// 99 hides the progress layout.
					progressBar.setProgress(msg.arg1);
					progressText.setText(activity.getString(R.string.HadDone) + msg.arg1 + "%");
					if (msg.arg1 == 99) {
						uploadLayout.setVisibility(View.GONE);
					}
					break;
				}
				case 3: {
					// Re-enables the send button that onClick disabled and hides the spinner and
					// the keyboard. The server message is shown whether or not the submit
					// succeeded.
					sendButton.setClickable(true);
					uploadProgressBar.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);
					if(uploadResult.isSuccess()){
						AppUtils.showToast(activity, uploadResult.getMessage());
						// Cleared so a later report without a new video doesn't reuse this id.
						videoId = "";
						// A standalone screen closes. In tab mode the screen stays and only title,
						// content, pictures and video are reset, so name, email and phone carry
						// over to the next report.
						if(!fromTab){
							activity.finish();
							AppHelper.applyPageTransition(activity, 1);
						}else{
							titleEditText.setText("");
							contentEditText.setText("");
							// Clearing and then adding one empty entry restores the list state
							// that onCreate creates.
							mediaItems.clear();
							selectedPosition = 0;
							mediaItems.add(new ImageInfo());
							videoPath = "";
							videoImage.setImageBitmap(null);
							videoImage.setBackgroundResource(R.drawable.vedio_loading);
							gridAdapter.notifyDataSetChanged();
						}
					}else{
						AppUtils.showToast(activity,  uploadResult.getMessage());
					}
					break;
				}
				case 4: {
					// Undoes everything onClick set up for a send: the button is clickable again
					// and both progress views are hidden.
					sendButton.setClickable(true);
					uploadProgressBar.setVisibility(View.GONE);
					uploadLayout.setVisibility(View.GONE);
					// Falls back to the net_not_response text when no reason was attached, as in
					// the upload onFail callback.
					AppUtils.showToast(activity, msg.obj != null ? (String) msg.obj : activity.getString(R.string.net_not_response));
					break;
				}
			}
		}
	};
	
	/*---------------------------------
	| 初始化界面组件
	-----------------------------------*/
	private void initViews() {
		TextView leftButton = null;
		
		titleEditText = (EditText)findViewById(R.id.baoliao_title);
		titleEditText.requestFocus();
		
		sendButton = (Button)findViewById(R.id.send_btn);
		sendButton.setBackgroundResource(R.drawable.btn_blue_status);
		sendButton.setText(getString(R.string.SubmitBaoliao));
		sendButton.setOnClickListener(this);
		
		leftButton = (TextView)findViewById(R.id.cancel_btn);
		leftButton.setOnClickListener(this);
		// Any exception in this block is swallowed, leaving fromTab at whatever was read (false if
		// the read itself failed).
		try{
			fromTab = getIntent().getBooleanExtra("isTab", false);
			if(fromTab){
				// Tab mode shows a menu icon on the left button, because cancel then opens the
				// sliding menu.
				UiStyles.setIconText(activity, leftButton, R.string.txicon_leftmenu_btn);
			}else{
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
				// Outside tab mode the keyboard is forced open for the focused title.
				// MyRelativeLayout receives the activity and the title field.
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY); 
				
				MyRelativeLayout mainLayout =(MyRelativeLayout) findViewById(R.id.all_layout); 
				mainLayout.setActivity(activity);
				mainLayout.setEditText(titleEditText);
				UiStyles.setIconText(activity, leftButton, R.string.txicon_goback_btn);
			}
		}catch (Exception e) {
			
		}
		
		TextView titleTextview = (TextView)findViewById(R.id.title_tv);
		titleTextview.setText(getString(R.string.BaolliaoApp));

		uploadProgressBar = (ProgressBar)findViewById(R.id.progressBar_baoliao_up);
		contentEditText = (EditText)findViewById(R.id.baoliao_content);
		ImageView takePeople = (ImageView)findViewById(R.id.take_people);
		ImageView takePhotos = (ImageView)findViewById(R.id.take_photos);
		ImageView takeVideos = (ImageView)findViewById(R.id.take_videos);
		takePeople.setOnClickListener(this);
		takePhotos.setOnClickListener(this);
		takeVideos.setOnClickListener(this);
		
		uploadLayout     = (RelativeLayout)findViewById(R.id.upvideo_layout_show);
		progressBar  	 = (ProgressBar) findViewById(R.id.progress);				
		progressText 	 = (TextView) findViewById(R.id.textShowProgress);
		
		videoImage = (ImageView) findViewById(R.id.baoliao_show_vedio);
		videoImage.setOnClickListener(this);
		
		picsGridView = (GridView) findViewById(R.id.baoliao_pics_gridview);
		// The adapter reads mediaItems, which onCreate has filled before calling this method.
		gridAdapter = new MediaGridAdapter(activity);
		picsGridView.setAdapter(gridAdapter);
		
		peopleInfoLayout = (LinearLayout) findViewById(R.id.baoliao_people_info_layout);
		
		// Starting state: only the contact panel is visible, and the picture grid and video
		// preview stay hidden until their buttons are tapped.
		videoImage.setVisibility(View.GONE);
		videoImage.setOnClickListener(this);
		picsGridView.setVisibility(View.GONE);
		peopleInfoLayout.setVisibility(View.VISIBLE);
		
		emailEditText = (EditText)findViewById(R.id.baoliao_email_et);
		nameEditText = (EditText)findViewById(R.id.baoliao_name_et);
		phoneEditText = (EditText)findViewById(R.id.baoliao_phone_et);
		
		// Email and name are prefilled from the stored user. onResume repeats this for fields left
		// empty, so values from a login screen appear on return and typed ones stay.
		UserInfo userInfo =  AppUtils.getUserInfo(activity);
		if(!AppUtils.isEmpty(userInfo.getEmail())){
			emailEditText.setText(userInfo.getEmail());
		}
		if(!AppUtils.isEmpty(userInfo.getUserName())){
			nameEditText.setText(userInfo.getUserName());
		}

		// Records the tapped row's image view and index for the dialog and the later result. Like
		// take_photos, it offers the clear option only for an entry with a path.
		picsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int location,
					long id) {
				selectedImage = (ImageView) view.findViewById(R.id.baoliao_gridview_item_image);
				selectedPosition = location;
				if(!AppUtils.isEmpty(mediaItems.get(selectedPosition).getPath())){
					new AlertDialog.Builder(activity)
					.setTitle(activity.getString(R.string.chooseFrom))
					.setItems(R.array.camera_clear, photoListener)
					.show();
				}else{
					new AlertDialog.Builder(activity)
					.setTitle(activity.getString(R.string.chooseFrom))
					.setItems(R.array.camera, photoListener)
					.show();
				}
			}
		});

	}
	
	@Override
	protected int getLayoutId() {
		// Layout resource for this screen, supplied to the base activity.
		return R.layout.activity_app_baoliao;
	}
	
	/*---------------------------------
	| onCreate
	-----------------------------------*/
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: activity must be set before anything uses it, and mediaItems and the
		// limits must exist before initViews builds the adapter.
		super.onCreate(savedInstanceState);
		ActivityTracker.addActivity(this);
		activity = this;
		
		UiStyles.applyTitleBarColor(activity);
		// The SDK is initialised on its own thread with a key and secret from the resources.
		// Nothing waits for it to finish.
		new Thread(new Runnable() {           
			public void run() {	
				APP.init(activity,getString(R.string.SDK56_APPKEY),getString(R.string.SDK56_SECRET));
			}
		}).start();
		
		// The fields are still null when a new instance runs onCreate, so both listeners are
		// created here.
		if (photoListener == null) {
            photoListener = new PhotoDialogListener();
        }
		if (videoListener == null) {
            videoListener = new VideoDialogListener();
        }
        mediaItems = new ArrayList<ImageInfo>();
        // The grid's first entry: an ImageInfo with no path, which getView draws without a chosen
        // marker.
        mediaItems.add(new ImageInfo());
        AppConfig appConfig = AppUtils.getAppConfig(activity);
        // All four limits are replaced together only when a config is stored. Otherwise the field
        // defaults stay.
        if(!AppUtils.isAppConfigEmpty(appConfig)){
        	maxImageCount = appConfig.getMaxImageCount();
        	videoSizeLimit = appConfig.getVideoSizeLimit();
        	imageSizeLimit = appConfig.getImageSizeLimit();
        	requireUserInfo = appConfig.getRequireUserInfo();
        }
        
        // Example: a config imageSizeLimit of 0 becomes 100, while 50 stays 50.
        if(imageSizeLimit == 0){
        	imageSizeLimit = 100;
        }
        initViews();
		
	}
	
	protected void onDestroy() {
		// Removes the entry that onCreate added to ActivityTracker, then asks the VM to collect
		// garbage before the base teardown.
		ActivityTracker.removeActivity(this);
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Hides the keyboard whenever the screen leaves the foreground.
	 */
	@Override
	public void onPause() {
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		UserInfo userInfo = AppUtils.getUserInfo(activity);
		if(!AppUtils.isEmpty(userInfo.getEmail()) && AppUtils.isEmpty(emailEditText.getText().toString())){
			emailEditText.setText(userInfo.getEmail());
		}
		if(!AppUtils.isEmpty(userInfo.getUserName()) && AppUtils.isEmpty(nameEditText.getText().toString())){
			nameEditText.setText(userInfo.getUserName());
		}
		super.onResume();
	}
	
	/*---------------------------------
	| 处理物理按钮消息
	-----------------------------------*/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. Tab mode asks for a second press, and the standalone screen
		// finishes with transition 1. Other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(fromTab){
		    	handleBackPress();
		    }else{
		    	activity.finish();
		    	AppHelper.applyPageTransition(activity, 1);
		    }
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
	
	/**
	 * Time of the last warning press in milliseconds. Its start value of 0 means the first press
	 * always warns.
	 */
	private long lastBackTime = 0;
	/*---------------------------------
	| 处理系统返回按钮事件
	-----------------------------------*/
	public void handleBackPress() {
		// Example: presses at t and t+1500 ms finish the activity. A second press at t+2500 warns
		// again and restarts the window.
		if(System.currentTimeMillis() - lastBackTime > 2000){
			AppUtils.showToast(activity, activity.getString(R.string.AgainToExit));
			lastBackTime = System.currentTimeMillis();
		}else{
			finish();
		}
	}

	/**
	 * which is the index of the tapped item: 0 records, 1 picks a file, 2 asks before clearing the
	 * video, and any other index just dismisses.
	 */
	private class VideoDialogListener implements DialogInterface.OnClickListener {
		   public void onClick(DialogInterface dialog, int which) {
		        switch (which) {
				case 0:
					if(AppUtils.isCameraAvailable(activity)){
						recordVideo();									
					}else{
						AppUtils.showToast(activity,activity.getString(R.string.msg_check_camera));
					}
					break;
				case 1: {
					pickVideo();
					break;
				}
                case 2: {
        			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        			String title = getString(R.string.WenXinTip);
        			builder.setTitle(title);
        			builder.setMessage(activity.getString(R.string.SureToClearVideo));
        			// Confirming clears only videoPath and the preview. videoId is reset only
        			// after a successful submit.
        			builder.setPositiveButton(activity.getString(R.string.sure),new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog,int which) {
        					videoPath = "";
        					videoImage.setImageBitmap(null);
        					videoImage.setBackgroundResource(R.drawable.vedio_loading);
        				}
        			});

        			// The cancel button does nothing beyond closing the confirmation.
        			builder.setNegativeButton(activity.getString(R.string.cancel),new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog,int which) {}
        			});
        			builder.create().show();
                	break;
                }
                default: {
                	dialog.dismiss();
                	break;
                }
		        }
		    }
		   
		    private void pickVideo() {
		    	Intent intent_video = new Intent(Intent.ACTION_GET_CONTENT);
                intent_video.addCategory(Intent.CATEGORY_OPENABLE);
                intent_video.setType("video/*");
                if(fromTab){
        			getParent().startActivityForResult(Intent.createChooser(intent_video,
        					activity.getString(R.string.ChooseVideo)), 3);
                }else{
			        startActivityForResult(Intent.createChooser(intent_video,
			                activity.getString(R.string.ChooseVideo)), 3);
                }
			    
			}
		    private void recordVideo() {
		    	// Without external storage, only a toast is shown and the camera isn't started.
		    	if (!BitmapUtils.isSdCardAvailable()) {
		    		AppUtils.showToast(activity,activity.getString(R.string.InsertSD));
				}else{
				    Intent intent_video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				    // The limit is converted with long arithmetic. Example: 100 becomes 104857600
				    // bytes, and a value of 2048 or more would overflow an int.
				    intent_video.putExtra(MediaStore.EXTRA_SIZE_LIMIT, videoSizeLimit * 1024L * 1024L);
					if(fromTab){
						getParent().startActivityForResult(intent_video,2);
	                }else{
	                	DrabeTroBaoLiao.this.startActivityForResult(intent_video,2);
	                } 	
				}
			}
	}
	
	
	
//==============================================================================================
	
	private class PhotoDialogListener implements DialogInterface.OnClickListener {			
		/**
		 * Written by takePhoto before the camera opens and by addPictureFromIntent after a
		 * readable pick. Request 0 reads it to locate the new photo.
		 */
		private String photoPath = "";
		public String getPhotoPath() {
			return photoPath;
		}
		public void setPhotoPath(String photoPath) {
			this.photoPath = photoPath;
		}
		/**
		 * which follows the dialog list: 0 takes a photo, 1 picks one, 2 asks before removing the
		 * selected picture, and anything else dismisses.
		 */
		public void onClick(DialogInterface dialog, int which) {
	        switch (which) {
			case 0:
				if(AppUtils.isCameraAvailable(activity)){
					takePhoto();									
				}else{
					AppUtils.showToast(activity,activity.getString(R.string.msg_check_camera));
				}
				break;
			case 1: {
				pickPhoto();
				break;
			}
            case 2: {
    			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    			String title = getString(R.string.WenXinTip);
    			builder.setTitle(title);
    			builder.setMessage(activity.getString(R.string.SureToClearPhoto));
    			builder.setPositiveButton(activity.getString(R.string.sure),new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog,int which) {
    					// Confirming resets the thumbnail to no_img, empties the entry's path and
    					// removes it from mediaItems. The grid then redraws from the list.
    					selectedImage.setBackgroundResource(R.drawable.no_img);
    					mediaItems.get(selectedPosition).setPath("");
    					mediaItems.remove(selectedPosition);
    					gridAdapter.notifyDataSetChanged();
    				}
    			});

    			builder.setNegativeButton(activity.getString(R.string.cancel),new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog,int which) {}
    			});
    			builder.create().show();
            	break;
            }
            default: {
            	dialog.dismiss();
            	break;
            }
	        }
	    }

	    /*-----------------------------------------------
	    | 拍照
	    ------------------------------------------------*/
	    private void takePhoto() {
	    	if (!BitmapUtils.isSdCardAvailable()) {
				AppUtils.showToast(activity,activity.getString(R.string.InsertSD));
			} else {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Named after the current time in milliseconds, so each shot gets its own file.
				String fileName = System.currentTimeMillis() + ".jpg";
				try {
					String filePath = BitmapUtils.getImageFilePath(fileName);
					Uri uri = Uri.fromFile(new File(filePath));
					// The path is stored before the camera starts so case 0 can find the file. If
					// getImageFilePath throws, the camera is not launched.
					photoListener.setPhotoPath(filePath);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				} catch (FileNotFoundException e) {
					AppUtils.showToast(activity,activity.getString(R.string.InsertSD));
					return;
				}
				if(fromTab){
					getParent().startActivityForResult(intent,0);
                }else{
                	DrabeTroBaoLiao.this.startActivityForResult(intent,0);
                }
			}
		}

	    /*-----------------------------------------------
	    | 选择照片
	    ------------------------------------------------*/
	    private void pickPhoto() {
		    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            if(fromTab){
    			getParent().startActivityForResult(Intent.createChooser(intent,
    					activity.getString(R.string.ChoosePhoto)), 1);
            }else{
		        startActivityForResult(Intent.createChooser(intent,
		                activity.getString(R.string.ChoosePhoto)), 1);
            }
		}
	}
//=======================================================================================================================
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled. Each request code takes the same steps as in
		// handleResult, and super always runs at the end.
		if (resultCode == RESULT_OK) {
			Bitmap mBitmap = null;
			switch (requestCode) {
			// Request 0 reads the photo from the file path that takePhoto stored before the camera
			// started.
			case 0: {
				try {
					mBitmap = BitmapUtils.decodeBitmap(activity,photoListener.getPhotoPath());
					ImageInfo item = new ImageInfo();
					item.setPath(photoListener.getPhotoPath());
					if (mediaItems.size() < maxImageCount) {
						mediaItems.add(mediaItems.size() - 1, item);
					} else if (mediaItems.size() == maxImageCount) {
						mediaItems.add(mediaItems.size() - 1, item);
					} else {
						AppUtils.showToast(activity, activity.getString(R.string.HadEnoughImages));
					}
					gridAdapter.notifyDataSetChanged();
					if (AppUtils.isBitmapEmpty(mBitmap)) {
						mBitmap = BitmapUtils.decodeFile(new File(photoListener.getPhotoPath()));
					}
				} catch (Exception e) {}
				if (mBitmap != null) {
					Bitmap bitmap = Bitmap.createScaledBitmap(mBitmap, 80, 60, true);
					selectedImage.setImageBitmap(bitmap);
				}
				break;
			}
			case 1: {
				// addPictureFromIntent inserts the entry, or returns null and removes it again
				// when the file is unreadable.
				mBitmap = addPictureFromIntent(data);
				if (mBitmap != null) {
					Bitmap bitmap = Bitmap.createScaledBitmap(mBitmap, 80, 60, true);
					selectedImage.setImageBitmap(bitmap);
				}
				break;
			}
			case 2: {
				if (resultCode == RESULT_OK) {
					Uri uri = data.getData();
					videoPath = Video.getFilePath(activity, uri);
					if (!AppUtils.isEmpty(videoPath)) {
						// Thumbnail of the recorded file, scaled to the preview view's current
						// size.
						mBitmap = ThumbnailUtils.createVideoThumbnail(videoPath,MediaStore.Images.Thumbnails.MICRO_KIND);
						if (mBitmap != null) {
							mBitmap = Bitmap.createScaledBitmap(mBitmap,videoImage.getWidth(), videoImage.getHeight(), true);
							videoImage.setImageBitmap(mBitmap);
						}
					}
				}
				break;
			}
			case 3: {
				if (resultCode == RESULT_OK) {
					Uri uri = data.getData();
					String picked = Video.getFilePath(activity, uri);
					// A picked file is accepted only when it is recognised as a video.
					if (!AppUtils.isEmpty(picked) && AppUtils.isVideoFile(picked)) {
						videoPath = picked;
						mBitmap = BitmapUtils.loadVideoBitmap(activity, videoPath);
						if (mBitmap != null) {
							mBitmap = Bitmap.createScaledBitmap(mBitmap,videoImage.getWidth(), videoImage.getHeight(), true);
							videoImage.setImageBitmap(mBitmap);
						}
					}
				}
				break;
			}
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
//==============================================================================	
		private class MediaGridAdapter extends BaseAdapter {
			/**
			 * Used only to get a LayoutInflater for each row.
			 */
			private Activity context;

			public MediaGridAdapter(Activity context) {
				this.context = context;
			}
			/**
			 * Reads the outer mediaItems list live, so position matches the list index directly.
			 */
			public ImageInfo getMediaItem(int position) {
				return mediaItems.get(position);
			}
			public int getCount() {
				// Counts every entry, including the empty last one that acts as the add slot.
				return mediaItems.size();
			}
			public Object getItem(int position) {
				return getMediaItem(position);
			}
			public long getItemId(int position) {
				return position;
			}
			public View getView(int position, View convertView, ViewGroup parent) {
				
				//返回当前的item
				ImageInfo item = mediaItems.get(position);
				
				//1.得到整个数据项的View
				View view = LayoutInflater.from(context).inflate(R.layout.activity_app_baoliao_gridview_item, null);
				// convertView is not reused. Each call inflates a fresh row and decodes the
				// picture file again.
				ImageView imageview = (ImageView) view.findViewById(R.id.baoliao_gridview_item_image);
				ImageView image = (ImageView) view.findViewById(R.id.baliao_pic_choose);
				
		        // An entry with a path shows the chosen marker and an 80x60 thumbnail. An entry
		        // without a path hides the marker and keeps the layout's default image.
		        if(!AppUtils.isEmpty(item.getPath())){
		        	image.setVisibility(View.VISIBLE);
		        	Bitmap sourceBitmap = BitmapUtils.decodeFile(new File(item.getPath()));
		        	if(sourceBitmap != null){
		        		imageview.setImageBitmap(Bitmap.createScaledBitmap(sourceBitmap, 80, 60, true));
		        	}
		        }else{
		        	image.setVisibility(View.GONE);
		        }
		        
				return view;
			}
		};
}
