/*
 * Runs the app's start-up sequence. onCreate records the screen size, fills the channel list and
 * queues handler messages 3 then 7, which either show the introduction pager or send message 0.
 * Message 0 shows the cached splash image and starts delayThenStart, which sleeps, checks the
 * network and a server probe, and starts ChannelSyncThread. That thread fetches the remote
 * AppConfig and compares it with the saved one to set the shared flags. It then reconciles the
 * column table and asks the handler for a forced update or an optional update, or goes to the home
 * activity.
 */
package com.drabetro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drabetro.database.ChannelDatabase;
import com.drabetro.exception.ApiException;
import com.drabetro.model.AppConfig;
import com.drabetro.model.Channel;
import com.drabetro.model.ColumnItem;
import com.drabetro.nstv.R;
import com.drabetro.util.ActivityTracker;
import com.drabetro.util.ApkDownloader;
import com.drabetro.util.AppHelper;
import com.drabetro.util.AppUtils;
import com.drabetro.util.BitmapUtils;
import com.drabetro.view.PageIndicatorView;
import com.mato.sdk.proxy.Proxy;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;

/*
 * Entry activity of the application.
 * Shows the splash screen and the introduction pages, checks for a new version
 * and syncs the list of channels/columns with the local database.
 */

public class SplashActivity  extends Activity {

	/**
	 * Same object as this; inner classes and threads use it as the context for dialogs,
	 * preferences and the database.
	 */
	private Activity activity;
	
	/**
	 * Set false by ChannelSyncThread.run when the saved and remote columns versions differ; only
	 * then does syncChannels rebuild a non-empty local table.
	 */
	private boolean columnsUnchanged = true;
	/**
	 * Static, so it keeps its value across instances of this activity in the same process;
	 * ChannelSyncThread sets it false when the cache versions differ.
	 */
	private static boolean configChanged = true;
	/**
	 * False means the remote version is newer than the installed version name, which leads to
	 * message 1 and the optional update dialog.
	 */
	private boolean apkDownloaded = true;
	/**
	 * True when the installed version is below the remote minimum version; it selects message 6
	 * and stops the download notice dialog from leading to the home activity.
	 */
	private boolean versionTooLow = false;
	/**
	 * Written by the probe thread in isServerReachable and read by the caller after the join.
	 */
	private boolean serverReachable = false;
	
	private ImageView splashImage;
	private DisplayMetrics metrics;
	private DrabeTro app;
	
	private PagerAdapter adapter = null;
	private PageIndicatorView linePageIndicatorView;
	private Button welcomebtn;
	private ViewPager vPager;
	private ArrayList<View> views;
	private RelativeLayout introductionLayout;
	
	private ChannelDatabase database;
	
	/**
	 * Filled by ChannelSyncThread from the server; the update dialogs and ApkDownloadTask read its
	 * update message, version and download address, so they only run after that thread has set it.
	 */
	private AppConfig appConfig = null;
	
	/* 
	 * Override the method of the superclass
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		Proxy.supportWebview(this);
		Proxy.start(this);
	    StatService.trackCustomEvent(this, "onCreate", "");
	    //注册push服务
		XGPushManager.registerPush(this);
		ActivityTracker.addActivity(this);	//Tracks currently running activity
		DrabeTro.setAppContext(getApplicationContext());
		activity = SplashActivity.this;  //Current activity
		// requestWindowFeature must come before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		
		// Obtains the display resolution
		metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    // The cast holds only if the manifest declares DrabeTro as the application class.
	    app = (DrabeTro) activity.getApplicationContext(); 
		app.initDataManager(); //Initializes the data manager
		
		//Initializes the list of channels to be loaded
		DrabeTro.setChannelList(AppHelper.fillChannels(new ArrayList<Channel>()));
		
		// Sets the display mode and text size
		DrabeTro.setDisplayMode(metrics.heightPixels);
		DrabeTro.setScreenWidth(metrics.widthPixels);
		
		splashImage = (ImageView) findViewById(R.id.splash_layout);
	    
		// Message 3 is handled only after onCreate returns. By then initViews has set
		// introductionLayout, which message 7 needs about 100 ms later.
		AppUtils.sendMessage(handler, 3);
		
		// The three drawables become the introduction pages in this order; initViews reads them
		// through pageResIds, so the field must be set before it is called.
		int[] resIds = new int[]{ R.drawable.welcome1,  
				R.drawable.welcome2, R.drawable.welcome3};
		
		pageResIds = resIds;
		initViews();
	} 
	
	// Handles the messages sent by background threads: splash image, update dialogs,
	// network error dialog and the introduction pages
	private Handler handler = new Handler() {
		   @Override
		   public void handleMessage(Message msg) {
			   switch (msg.what) {
			   // Reached from the welcome button, or from message 7 when this is not a first
			   // launch; the delay starts once the splash image step is done or has failed.
			   case 0: 
				   	String download = AppUtils.getSplashInfo(activity).getPath();
				   	AppConfig localConfig = AppUtils.getAppConfig(activity);
					/* Shows the cached splash image if it is valid,
					 * otherwise deletes it and fetches it again
					 */
					try {
						// An empty cached path skips the image and goes straight to the delay. An
						// existing image file is decoded and shown, an existing non-image file is
						// deleted and fetched again, and a missing image file is fetched; the
						// delay follows in each case.
						if (!AppUtils.isEmpty(download)) {
							File downdir = new File(download);
							
							if (BitmapUtils.isImageFile(download)) {
								if (downdir.exists()) {
									Bitmap brandingImage = BitmapUtils.decodeFile(downdir);
									//将图片的比例设置到全屏（除了电量条，按其实际大小手机会比图片要大）
									splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
									splashImage.setImageBitmap(brandingImage);
								} else {
									AppUtils.downloadSplashImage(localConfig, activity);
								}
							} else {
								if (downdir.exists()) {
									downdir.delete();
								}
								AppUtils.downloadSplashImage(localConfig, activity);
							}					
						}						
					} catch (Exception ex) {

					}
					// Waits the configured delay before going on
					delayThenStart(localConfig);
					break;
				// Sent by ChannelSyncThread when a newer version exists but the installed one is
				// not below the minimum.
				case 1:				
					showUpdateDialog(appConfig.getUpdateMessage());
					break;
				// Sent by delayThenStart when there is no network or the server probe fails.
				case 2:
					showNetworkErrorDialog();					
					break;	
				case 3:
					// Delays message 7 by 100 ms on a Timer thread; sending through the handler
					// brings message 7 back onto the UI thread.
					new Timer().schedule(new TimerTask(){

						@Override
						public void run() {
							AppUtils.sendMessage(handler, 7);
							
						}
						
					}, 100);
					break;
				// Shown by ApkDownloadTask.onPreExecute while the package is fetched. Back and OK
				// both close it and open the home activity unless versionTooLow is true, in which
				// case it stays open.
				case 5:
				    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setCancelable(false);
					builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if(keyCode == KeyEvent.KEYCODE_BACK) {
								if(versionTooLow == false){
									dialog.dismiss();
									enterMainActivity();
								}
							}
							
							// Returning true consumes every key, so keys other than back do
							// nothing while the dialog is up.
							return true;
						}
					});
					builder.setTitle(getString(R.string.WenXinTip));
					builder.setMessage(activity.getString(R.string.downAndInstall));
					builder.setPositiveButton(activity.getString(R.string.sure), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							//点击确定按钮后关闭升级提示框
							if(versionTooLow == false){
								dialog.dismiss();
								enterMainActivity();
							}
						}					
					});
					AlertDialog alert = builder.create();
					alert.show();
					break;
				// Sent when the installed version is below the server's minimum version.
				case 6:

					showForcedUpdateDialog("\u4f60\u7684\u7248\u7248\u672c\u8f83\u4f4e\uff0c\u9700\u8981\u5347\u7ea7\u624d\u80fd\u4f7f\u7528");
					break;
				// Chooses between the introduction pages and the normal splash path using the
				// first-launch flag, which ChannelSyncThread sets to true again when the intro
				// version changes.
				case 7:
					if(AppUtils.isFirstLaunch(activity)){
						introductionLayout.setVisibility(View.VISIBLE);

					}else{
						introductionLayout.setVisibility(View.GONE);
						AppUtils.sendMessage(handler, 0);
					}
					break;
				}
		  }

	};
	
	
	// Waits the splash delay, then checks the network and syncs the channels
	private void delayThenStart(final AppConfig config) {
		// Runs on its own thread because the sleep and the server probe would block the UI thread.
		new Thread(){
			public void run() {
				try {
					// The delay is read in seconds from the config; empty or zero falls back to
					// 2000 ms. Example: "3" gives 3 * 1000 = 3000 ms, "0" gives 2000 ms.
					if (AppUtils.isEmpty(config.getSplashDelay())) {
						Thread.sleep(2000);
					} else {
						int sleepTime = Integer.valueOf(config.getSplashDelay());
						if (sleepTime == 0)
							Thread.sleep(2000);
						else
							Thread.sleep(sleepTime * 1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			
				
				
				// Both failure paths send message 2, so the user sees the same network dialog
				// whether the device is offline or the server does not answer.
				if (AppUtils.isNetworkAvailable(activity)) {
					if (isServerReachable()) {
						new ChannelSyncThread().start();
					} else {
						AppUtils.sendMessage(handler, 2);
					}
				} else {
					AppUtils.sendMessage(handler, 2);
				}
		}
		}.start();
	}
	
	//提示版本过低强制升级
	private void showForcedUpdateDialog(String text){
		// Non-cancelable, and back finishes the activity, so the only way on is to download the
		// update.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					//点击返回按钮后，直接退出程序
					activity.finish();
				}
				
				return true;
			}
		});
		builder.setTitle(activity.getString(R.string.NewVersiong));
		builder.setMessage(text);
		builder.setPositiveButton(activity.getString(R.string.sure),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The single empty string becomes the params array; downloadApk ignores it and
					// takes the URL from appConfig.
					new ApkDownloadTask().execute(new String[]{""});
				}					
			}
		);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	//提示新版本更新
	private void showUpdateDialog(String text){
		// Unlike the forced dialog, back and cancel both continue to the home activity, so this
		// update can be skipped.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					//点击返回按钮后，直接进入主页面
					enterMainActivity();
				}
				
				return true;
			}
		});
		builder.setTitle(activity.getString(R.string.NewVersiong));
		builder.setMessage(text);
		builder.setPositiveButton(activity.getString(R.string.sure),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					new ApkDownloadTask().execute(new String[]{""});
				}					
			}
		);
		builder.setNegativeButton(activity.getString(R.string.cancel), 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					enterMainActivity();				
				}		
			}
		);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Reads metrics and the handler set up in onCreate; it runs the whole config and column sync
	 * off the UI thread.
	 */
	class ChannelSyncThread extends Thread {
		@SuppressWarnings({ "unchecked" })
		public void syncChannels() throws ApiException {

				// Fetches the remote categories first; an ApiException here leaves the database
				// untouched and reaches run, which then opens the home activity.
				List<ColumnItem> remoteColumns = DrabeTro.getDataManager()
					.getCategories();
					database = new ChannelDatabase(activity); 
				
				int remoteSize = remoteColumns.size();
				List<ColumnItem> localcolumns = database
					.query("localsort asc"); 
				int localSize = localcolumns.size();
				
				// An empty local table takes the remote list as it is, whatever the columns
				// version says.
				if (localSize < 1) {
					database.insertAll(remoteColumns);
					database.close();
				} else {
					database.close();
					// A non-empty table is rebuilt only when the columns version changed;
					// otherwise the saved order and names stay as they are.
					if (columnsUnchanged != true) {
					List<Integer> localID = new ArrayList<Integer>();
					for (int i = 0; i < localSize; i++) {
					localID.add(localcolumns.get(i).getId());
					}
					List<Integer> remoteID = new ArrayList<Integer>();
					for (int i = 0; i < remoteSize; i++) {
					remoteID.add(remoteColumns.get(i).getId());
					}
					// insert holds remote IDs missing locally; update holds local IDs still
					// present remotely, so local columns the server no longer lists are left out
					// of the rebuilt table.
					List<Integer> insert = new ArrayList<Integer>();
					List<Integer> update = new ArrayList<Integer>();
					int re_size = remoteID.size();
					for (int i = 0; i < re_size; i++) {
					if (localID.contains(remoteID.get(i)) == false) {
					insert.add(remoteID.get(i));
					}
					}
					int lo_size = localID.size();
					for (int i = 0; i < lo_size; i++) {
					if (remoteID.contains(localID.get(i)) == true) {
					update.add(localID.get(i));
					}
					}
					// Kept columns keep their local sort order but take the remote name and URL,
					// then new remote columns are appended in remote order. Example: local IDs
					// 1,2,3 and remote IDs 2,3,4 give insert [4] and update [2,3], so the table
					// becomes 2 and 3 with remote names, then 4.
					List<ColumnItem> update_columns = new ArrayList<ColumnItem>();
					int update_size = update.size();
					for (int i = 0; i < update_size; i++) {
					int update_id = update.get(i);
					for (int j = 0; j < localSize; j++) {
					if (update_id == localcolumns.get(j).getId()) { 
						if (remoteID.contains(update_id) == true) {
						for (int l = 0; l < remoteSize; l++) {
						if (update_id == remoteColumns
						.get(l).getId()) {
						localcolumns
						.get(j)
						.setName(
						remoteColumns
						.get(l).getName());
						localcolumns
						.get(j)
						.setUrl(
						remoteColumns
						.get(l).getUrl());
						update_columns
						.add(localcolumns
						.get(j));
						}
						}
						} else {
						update_columns.add(localcolumns.get(j));
						}
					}
					}
					}
					int inser_size = insert.size();
					for (int i = 0; i < inser_size; i++) {
					int insert_id = insert.get(i);
					for (int j = 0; j < remoteSize; j++) {
					if (insert_id == remoteColumns.get(j).getId()) {
						update_columns.add(remoteColumns.get(j));
					}
					}
					}
					// The table is cleared and refilled only if at least one column survives;
					// clear must succeed before insertAll runs, and the database is closed either
					// way.
					if (update_columns.size() > 0) {
					database = new ChannelDatabase(
					getApplicationContext());
					if (database.clear()) {
					database.insertAll(update_columns);
					}
					database.close();
					}
					}
		
				 }
		}
		
		@Override
		public void run() {
			
			try {
				// Requests the config for this screen's pixel size, using the metrics measured in
				// onCreate.
				appConfig = DrabeTro.getDataManager().getSplash(metrics.widthPixels, metrics.heightPixels);
				// The saved config is replaced only when the server returned a non-empty one. The
				// flags are compared only if a version was saved before, so on a first run none of
				// them change.
				if(!AppUtils.isAppConfigEmpty(appConfig)){
					AppConfig oldConfig = AppUtils.getAppConfig(activity);
					if(!AppUtils.isEmpty(oldConfig.getVersion())){
						//判断如果栏目不一致就需要重新获取栏目
						if (oldConfig.getColumnsVersion() != appConfig.getColumnsVersion()) {
							columnsUnchanged = false;
						}
						if(oldConfig.getCacheVersion() != appConfig.getCacheVersion()){
							configChanged = false;
						}
						if (AppUtils.isNewerVersion(AppUtils.getVersionName(activity), appConfig.getVersion())) {
							apkDownloaded = false;
						}
						//判断并提示更新就版本太低
						if (AppUtils.isNewerVersion(AppUtils.getVersionName(activity), appConfig.getMinVersion())) {
							versionTooLow = true;
						}
						// A new intro version makes the introduction pages show again on the next
						// launch.
						if (oldConfig.getIntroVersion() != appConfig.getIntroVersion()) {
							AppUtils.setFirstLaunch(activity, true);
						}
					}
			        // Saved after the comparisons above, so the next start compares against this
			        // config.
			        AppUtils.saveConfig(activity, appConfig);
				}
				// syncChannels runs whether or not the config was empty, and applyConfig runs
				// after it.
				syncChannels();
				AppUtils.applyConfig(appConfig, activity);
			
				// The forced update takes precedence over the optional one; with neither, the app
				// goes straight to the home activity. Any exception in the steps above also leads
				// to the home activity.
				if (versionTooLow) {
					AppUtils.sendMessage(handler, 6);
				} else if (!apkDownloaded) {
					AppUtils.sendMessage(handler, 1);
				} else {
					enterMainActivity();
				}
			} catch (Exception e) {
				e.printStackTrace();	
				enterMainActivity();
				return;
			}
		}
	}
	
	// Downloads the new version of the application (or reuses an already
	// downloaded one) and starts its installation
	private class ApkDownloadTask extends AsyncTask {
		/**
		 * Reuses the file at external storage /nstv/<version>.apk when it exists and passes the
		 * signature check; otherwise it deletes that file and downloads again. A downloaded file
		 * that fails the check is deleted and apkFile set to null. It always returns null, and
		 * exceptions are only printed.
		 */
		protected String downloadApk(String... urls) {
			try {
				localApkFile = new File(Environment.getExternalStorageDirectory().getPath()
						+ "/nstv/" + appConfig.getVersion() + ".apk");
				if (localApkFile.exists() && isSignedLikeThisApp(localApkFile)) {
					apkFile = localApkFile;
				} else {
					if (localApkFile.exists()) {
						localApkFile.delete();
					}
					apkFile = ApkDownloader.downloadApk(appConfig.getApkUrl(), appConfig.getVersion()); 
				}
				if (apkFile != null && !isSignedLikeThisApp(apkFile)) {
					apkFile.delete();
					apkFile = null;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
		
		protected void updateProgress(Integer... progress) {
		   	super.onProgressUpdate(progress);
		}
		/**
		 * Starts the package installer only when a checked file is present; the activity finishes
		 * in both cases.
		 */
		protected void installApk(String result) {
			if (apkFile != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile),
						"application/vnd.android.package-archive");
				SplashActivity.this.startActivity(intent);
			}
			finish();  //Finish the current activity
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// execute received a String[], which Java passes as the params array itself, so this
			// cast holds.
			return downloadApk((String[])params);
		}
		@Override
		protected void onPostExecute(Object result) {
			installApk((String)result);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the download starts, queuing the download notice
			// dialog.
			AppUtils.sendMessage(handler, 5);
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Object[] progress) {
			updateProgress((Integer[])progress);
		}
	}

	/**
	 * Shared between downloadApk on the background thread and installApk on the UI thread; a
	 * non-null apkFile has passed isSignedLikeThisApp.
	 */
	File localApkFile, apkFile;	
	
	// Checks that the package archive has the same package name and signing
	// certificates as the installed application
	private boolean isSignedLikeThisApp(File file) {
		// The archive must parse, carry at least one signature and have this app's package name;
		// the signature arrays are then compared element by element in order with Arrays.equals.
		// Any exception, such as an unreadable file, yields false.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * The back key and Cancel both continue to the home activity; OK opens system settings with
	 * request code 0, which onActivityResult picks up.
	 */
	public void showNetworkErrorDialog(){	    		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(false);
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					enterMainActivity();
				}
				return true;
			}
		});
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.setTitle(R.string.netState);
		alertDialog.setMessage(R.string.setnetwork);
 
		//设置正面按钮(启动网络设置程序)
		alertDialog.setPositiveButton(R.string.sure, new
					DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							//调用系统内置的“网络设置”页面
							if(Build.VERSION.SDK_INT>10){
								// API levels above 10 get the general settings screen, older ones
								// the wireless settings screen.
								startActivityForResult(new Intent(Settings.ACTION_SETTINGS),0);
							} else {
								startActivityForResult(new Intent( 
								Settings.ACTION_WIRELESS_SETTINGS),0); 
							}
					 }
				 });//end PositiveButton
		
		alertDialog.setNegativeButton(R.string.cancel, new
				DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						enterMainActivity();
					}
				}); //end NegativeButton
		
		alertDialog.create();
		//显示对话框
		alertDialog.show();
	}
	/**
	 * Probes the server with a GET on a worker thread and waits at most 6 seconds. The client has
	 * a 6 s connection timeout and a 4 s read timeout. If the worker is still alive after the
	 * join, the result is forced to false, the connection manager is shut down and the worker
	 * interrupted.
	 */
	private boolean isServerReachable()
	{
	    serverReachable = false;
	    
		MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
		final HttpClient client = new HttpClient(connectionManager);
		
		client.setConnectionTimeout(6000);
		client.setTimeout(4000);
		final GetMethod method = new GetMethod("http://api.portal.example");

		final Thread t = new Thread(new Runnable() {
		   public void run() {
		      try {
		         client.executeMethod(method);
		         // The body is read in full before the server counts as reachable; any status code
		         // counts, since only an exception sets false.
		         method.getResponseBodyAsString();
		         serverReachable = true; //client.executeMethod() successful, 
		         //therefore server reachable
		      } catch (Exception e) {
		    	  AppUtils.log("ggg"+e.getMessage());
		         serverReachable = false;
		      } finally {
		         // Releases the connection whether the request succeeded or failed.
		         method.releaseConnection();
		      }
		   }
		}, "Timeout guard");
		// Daemon, so a hung probe does not keep the process alive.
		t.setDaemon(true);
		t.start();
		try {
		   t.join(6000);
		} catch(InterruptedException e) {
			serverReachable = false;
		    AppUtils.log("ggg1"+e.getMessage());
		    MultiThreadedHttpConnectionManager cm = (MultiThreadedHttpConnectionManager) client
		    		.getHttpConnectionManager();
		    cm.shutdown();
		}
		if (t.isAlive()) {    //The thread is still working and needs to be killed
			serverReachable = false;
			MultiThreadedHttpConnectionManager cm = (MultiThreadedHttpConnectionManager) client
		    		.getHttpConnectionManager();
		    cm.shutdown();
		    t.interrupt();	
		}
		AppUtils.log("done");
		// Shut down in every case once the result is settled.
		connectionManager.shutdown();
		return serverReachable;
	}
	
	// The method to call after the loading
	public void enterMainActivity() {
		//Handoff processing to the main activity
		Intent intent = new Intent();
		// finish removes the splash from the back stack, so back from the home activity does not
		// return here.
		intent.setClass(activity, com.drabetro.android.newhome.DrabeTroHome.class);
		activity.startActivity(intent);
		finish();
	}
	
	// Called when returning from the network settings
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes from the network dialog's OK button. With a network, the probe and
		// sync run again; without one, the app goes to the home activity.
		if (requestCode == 0) {
			if (AppUtils.isNetworkAvailable(activity)) {
				// isServerReachable blocks for up to 6 seconds, so it runs off the UI thread.
				new Thread() {
					public void run() {
						if (isServerReachable()) {
							new ChannelSyncThread().start();
						} else {
							enterMainActivity();
						}
					}
				}.start();
			} else {
				enterMainActivity();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
 
	}	
	
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
    protected void onDestroy() {
    	// Matches addActivity in onCreate, so the tracker drops this activity once it is
    	// destroyed.
    	ActivityTracker.removeActivity(this);
        System.gc();
        super.onDestroy();
    }
	
	  /**
	   * Set in onCreate before initViews; each ID becomes the background of one full-page
	   * ImageView.
	   */
	  private int[] pageResIds;
	    
	   // 初始化引导页视图列表
	    private void initViews() {
	    	introductionLayout=(RelativeLayout)findViewById(R.id.introduction_layout);
	    	vPager=(ViewPager)findViewById(R.id.viewpage);
	    	// Keeps one page on each side of the current one attached.
	    	vPager.setOffscreenPageLimit(1);
			welcomebtn=(Button)findViewById(R.id.welcomebtn);
			// Finishing the intro clears the first-launch flag and enters the normal splash path
			// with message 0, as a later launch does through message 7.
			welcomebtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					AppUtils.setFirstLaunch(activity,false);
					introductionLayout.setVisibility(View.GONE);
					AppUtils.sendMessage(handler, 0);
				}
				
			});
			linePageIndicatorView=(PageIndicatorView)findViewById(R.id.pageIndicatorView);
			views=new ArrayList<View>();
			for(int i=0,size=pageResIds.length;i<size;i++){
				ImageView imageView=new ImageView(activity);
				imageView.setBackgroundResource(pageResIds[i]);
				views.add(imageView);
			}
		    linePageIndicatorView.initIndicator(views.size(), 50, 50, 5);
		    linePageIndicatorView.setCurrentPage(0);
		    adapter = new ViewListAdapter(views);
	        vPager.setAdapter(adapter);
	        // The welcome button is shown only on the last page; on earlier pages it is invisible
	        // but still laid out.
	        vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	        	
	        	//设置页面变换的监听
	            @Override
	            public void onPageSelected(int position) {
	            	//设置当前页显示为第几页
	            	if(position==views.size()-1){
	            		welcomebtn.setVisibility(View.VISIBLE);
	            	}
	            	else{
	            		welcomebtn.setVisibility(View.INVISIBLE);
	            	}
	            	linePageIndicatorView.setCurrentPage(position);
	            }
	            
	            @Override
	            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	                
	            }
	            
	            @Override
	            public void onPageScrollStateChanged(int state) {
	                
	            }
	        });
	    }
	
	    
	    // 填充ViewPager的数据适配器
	    public class ViewListAdapter extends PagerAdapter {
	    	/**
	    	 * Holds the same View instances for the pager's whole life; instantiateItem attaches
	    	 * the stored view and returns it as the page key, so isViewFromObject can compare by
	    	 * identity.
	    	 */
	    	private List<View> views = new ArrayList<View>();
	    	
	    	public ViewListAdapter(List<View> views) {
	    		this.views = views;
	    	}
	    	
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
	        
	        /**
	         * Detaches the view but keeps it in the list, so it can be attached again when the
	         * user swipes back.
	         */
	        @Override
	        public void destroyItem(View container, int position, Object object) {
	               ((ViewPager) container).removeView(views.get(position));
	             }

	        @Override
	        public Object instantiateItem(View container, int position) {
	             ((ViewPager) container).addView(views.get(position));
	             return views.get(position);
	       }

	    }
}
