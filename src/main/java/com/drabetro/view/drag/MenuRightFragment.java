/*
 * Drives a sliding side menu that shows the signed-in user's avatar and name and a grid of app
 * shortcuts. Lifecycle callbacks start background threads that load the app list and user state,
 * and those threads report back by posting integer codes to one Handler, which updates views on
 * the main thread. The app list travels loader thread → handler code 8 → weather refresh thread →
 * handler code 6, which appends built-in entries and builds the grid adapter. Avatar changes go
 * from a chooser dialog to the camera or gallery and back through onActivityResult, then upload on
 * a background thread. The `apps` list and `headerFile` are written by background threads and read
 * by handler code.
 */
package com.drabetro.view.drag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroActions;
import com.drabetro.android.DrabeTroBaoLiao;
import com.drabetro.android.DrabeTroFavNews;
import com.drabetro.android.DrabeTroLinkErWeiMa;
import com.drabetro.android.DrabeTroLives;
import com.drabetro.android.DrabeTroLoginActivity;
import com.drabetro.android.DrabeTroMessage;
import com.drabetro.android.DrabeTroSearchNews;
import com.drabetro.android.DrabeTroSpTopic;
import com.drabetro.android.DrabeTroVideos;
import com.drabetro.android.DrabeTroVoteAndSurveys;
import com.drabetro.android.DrabeTroWeibo;
import com.drabetro.android.newhome.DrabeTroWeatherActivity;
import com.drabetro.exception.ApiException;
import com.drabetro.exception.NetworkException;
import com.drabetro.exception.NoDataException;
import com.drabetro.exception.ServerException2;
import com.drabetro.model.AppConfig;
import com.drabetro.model.AppItem;
import com.drabetro.model.CacheData;
import com.drabetro.model.ImageInfo;
import com.drabetro.model.UserInfo;
import com.drabetro.model.WeatherInfo;
import com.drabetro.util.AppHelper;
import com.drabetro.util.AppUtils;
import com.drabetro.util.BitmapUtils;
import com.drabetro.util.UiStyles;
import com.drabetro.nstv.R;
import com.drabetro.picture.pull.PullToRefreshSampleActivity;
import com.drabetro.view.RoundImageView;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuRightFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	private GridView appGrid;
	private ImageView headerImage;
	private TextView loginText;
	private TextView registerText;
	/**
	 * The list is replaced wholesale by LoadAppsThread and by the offline cache parser, so the
	 * adapter only sees it once handler code 6 passes it in.
	 */
	private ArrayList<AppItem> apps = new ArrayList<AppItem>();
	private AppGridAdapter appAdapter;
	private Activity activity;
	/**
	 * Set by the avatar download thread just before it posts code 0. The handler decodes the file
	 * at this object's path.
	 */
	ImageInfo headerFile;
	/**
	 * Becomes true after a camera or gallery image is shown, which makes the header dialog offer
	 * the extra clear item (index 2). It is reset on logout and on clearing.
	 */
	private boolean headerChanged = false;
	/**
	 * The same listener holds the camera output path between takePhoto and onActivityResult. It
	 * must outlive the dialog that uses it.
	 */
	private AvatarChooserListener photoChooser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.menu_right_fragment_layout, null);
		bindViews(rootView);
		// Kept across view recreation so a stored photo path is not lost when the view is rebuilt.
		if (photoChooser == null) {
			photoChooser = new AvatarChooserListener();
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Every later method reads `activity`, and onResume runs after this callback, so the
		// loaders and user refresh started there already have a non-null activity.
		this.activity = getActivity();
		AppUtils.applyViewStyle(activity, rootView);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, so returning from the login or settings screens re-reads both the
		// app list and the stored user.
		loadRemoteApps();
		refreshUserInfo();
	}

	/**
	 * 绑定视图
	 */
	private void bindViews(View rootView) {
		appGrid = (GridView) rootView.findViewById(R.id.app_square_gridview);
		appGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The layout view is cast to RoundImageView but only used through the ImageView API.
		headerImage = (RoundImageView) rootView
				.findViewById(R.id.user_header_image);
		headerImage.setOnClickListener(this);
		loginText = (TextView) rootView.findViewById(R.id.user_login_tv);
		registerText = (TextView) rootView.findViewById(R.id.user_register_tv);
		loginText.setOnClickListener(this);
		registerText.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed pickers leave the avatar untouched. The superclass call below runs
		// either way.
		if (resultCode == Activity.RESULT_OK) {
			Bitmap pickBitmap = null;
			switch (requestCode) {
			// 拍照返回
			case 0:
				// The path was stored by takePhoto before the camera started, and the camera wrote
				// its JPEG there through EXTRA_OUTPUT.
				File file = new File(photoChooser.getPhotoPath());
				// 获得当前图片大小
				String path = photoChooser.getPhotoPath();
				float size = Float.valueOf(BitmapUtils.getFileSize(path));
				// 单位是M
				if (size <= 3) {
					if (file.exists()) {
						// The upload starts on its own thread. The local decode that follows only
						// feeds the preview.
						uploadAvatar(file);
						pickBitmap = BitmapUtils.decodeFile(file);
					} else {
						AppUtils.showAlert(activity,
								getString(R.string.WenXinTip),
								getString(R.string.FileIsNotExist));
					}
				} else {
					pickBitmap = null;
					AppUtils.showAlert(activity,
							getString(R.string.WenXinTip),
							getString(R.string.FileIsTooBig));
				}
				break;
			// 相册返回
			case 1:
				pickBitmap = decodeChosenPhoto(data);
				break;
			}
			if (pickBitmap != null) {
				// Both sources are shown as an 80×80 bitmap, the same size refreshUserInfo and
				// handler code 0 use. Setting headerChanged lets the next header tap offer
				// clearing.
				Bitmap scale = Bitmap.createScaledBitmap(pickBitmap, 80, 80,
						true);
				headerImage.setImageBitmap(scale);
				headerChanged = true;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Bitmap decodeChosenPhoto(Intent data) {
		String photoPath = "";
		// For a gallery pick the image arrives as a content Uri, which is resolved to a file path
		// so the size check and decoders can work on a File.
		Uri imageFileUri = data.getData();
		if (imageFileUri != null) {
			photoPath = AppUtils.getRealPathFromUri(imageFileUri, activity);
		}
		File file = new File(photoPath);
		Bitmap pickBitmap = null;
		float size = Float.valueOf(BitmapUtils.getFileSize(photoPath));
		// 单位是M
		if (size <= 3) {
			// If decodeBitmap yields nothing, the second attempt decodes straight from the File.
			Bitmap originalBitmap = BitmapUtils.decodeBitmap(activity, photoPath);
			if (AppUtils.isEmpty(originalBitmap)) {
				originalBitmap = BitmapUtils.decodeFile(file);
			}
			if (originalBitmap != null) {
				// Remember the gallery path and upload it only when the file decodes, so a later
				// camera result is not confused with an unreadable pick.
				photoChooser.setPhotoPath(photoPath);
				uploadAvatar(file);
			}
			// The returned preview is always decoded from the file, independent of which decoder
			// succeeded above.
			pickBitmap = BitmapUtils.decodeFile(file);
		} else {
			pickBitmap = null;
			AppUtils.showAlert(activity, getString(R.string.WenXinTip),
					getString(R.string.FileIsTooBig));
		}
		return pickBitmap;
	}

	/**
	 * 上传头像
	 */
	private void uploadAvatar(final File file) {
		// The network call is moved off the main thread. Results reach the UI only through handler
		// codes 1 and 2.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					UserInfo userInfo = AppUtils.getUserInfo(activity);
					UserInfo loginInfo = DrabeTro.getDataManager().uploadAvatar(
							file, userInfo.getAuthToken());
					if (!AppUtils.isEmpty(loginInfo)) {
						// Storing the local file path makes refreshUserInfo load the avatar from
						// disk instead of downloading avatarUrl.
						loginInfo.setAvatarPath(file.getAbsolutePath());
						AppUtils.saveUserInfo(activity, loginInfo);
						AppUtils.sendMessage(handler, 1);
					} else {
						AppUtils.sendMessage(handler, 2);
					}
				} catch (ServerException2 e) {
					e.printStackTrace();
				} catch (ApiException e) {
					e.printStackTrace();
				} catch (NetworkException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void confirmLogout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.WenXinTip));
		builder.setMessage(getString(R.string.app_suretogout));
		builder.setPositiveButton(getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Saving an empty UserInfo leaves userId at its default, which
						// refreshUserInfo then treats as logged out once code 3 arrives.
						UserInfo cleanUser = new UserInfo();
						AppUtils.saveUserInfo(activity, cleanUser);
						AppUtils.sendMessage(handler, 3);
					}

				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 刷新用户信息
	 */
	private void refreshUserInfo() {
		UserInfo userInfo = AppUtils.getUserInfo(activity);
		// A non-zero userId marks a logged-in user. The same test guards each branch of onClick.
		if (userInfo.getUserId() != 0
				&& !"".equals(userInfo.getUserId())) {
			loginText.setText(userInfo.getUserName());
			registerText.setText("注销");
			// 如果本地有图像文件，加载本地文件
			if (!AppUtils.isBlank(userInfo.getAvatarPath())) {
				String headerFilePath = userInfo.getAvatarPath();
				Bitmap originalBitmap = BitmapUtils.decodeFile(new File(headerFilePath));
				if (originalBitmap != null) {
					Bitmap scale = Bitmap.createScaledBitmap(originalBitmap, 80,
							80, true);
					this.headerImage.setImageBitmap(scale);
				}
			} else if (!AppUtils.isBlank(userInfo.getAvatarUrl())) {
				// 否则去远程下载头像
				new Thread() {
					@Override
					public void run() {
						try {
							if (AppUtils.isNetworkAvailable(activity)) {
								try {
									// The download result is handed over through the shared
									// headerFile field. Handler code 0 decodes and shows it.
									headerFile = BitmapUtils
											.downloadImage(userInfo.getAvatarUrl());
									AppUtils.sendMessage(handler, 0);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		} else {
			// In the logged-out state the two labels become login and register prompts, and the
			// avatar and headerChanged are reset.
			loginText.setText("点击登录");
			registerText.setText("立即注册");
			headerChanged = false;
			this.headerImage.setImageBitmap(null);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		UserInfo userInfo = AppUtils.getUserInfo(activity);
		switch (v.getId()) {
		case R.id.cancel_btn: {
			DrabeTro.getSlidingMenu().showContent();
		}
			break;
		// Logged-in users get a picker whose items map to AvatarChooserListener indices (0 camera,
		// 1 gallery, 2 clear when headerChanged). Others are sent to login.
		case R.id.user_header_image: {
			if (userInfo.getUserId() != 0
					&& !"".equals(userInfo.getUserId())) {
				if (headerChanged) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					builder.setTitle(getString(R.string.chooseFrom)).setItems(
							R.array.camera_clear, photoChooser);
					builder.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					builder.setTitle(getString(R.string.chooseFrom)).setItems(
							R.array.camera, photoChooser);
					builder.show();
				}
			} else {
				intent.setClass(activity, DrabeTroLoginActivity.class);
				// 0 opens the login screen in login mode. The register label passes 1 instead.
				intent.putExtra("isRegistActivity", 0);
				activity.startActivity(intent);
			}
		}
			break;
		case R.id.user_register_tv: {
			if (userInfo.getUserId() != 0
					&& !"".equals(userInfo.getUserId())) {
				// 注销
				confirmLogout();
			} else {
				// 注册
				intent.setClass(activity, DrabeTroLoginActivity.class);
				// When logged in this label reads "注销" (set in refreshUserInfo), so a tap confirms
				// logout rather than registering.
				intent.putExtra("isRegistActivity", 1);
				activity.startActivity(intent);
			}
		}
			break;
		case R.id.user_login_tv: {
			if (userInfo.getUserId() != 0
					&& !"".equals(userInfo.getUserId())) {
				confirmLogout();
			} else {
				intent.setClass(activity, DrabeTroLoginActivity.class);
				intent.putExtra("isRegistActivity", 0);
				activity.startActivity(intent);
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Every background thread here reports through this handler, so all view updates run on the
	 * thread that created it. Codes: 0 avatar downloaded, 1/2 upload result, 3 logout, 4 no
	 * network, 5 empty app list, 8 refresh weather, 6 build grid.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 更新用户头像
			case 0:
				// headerFile is read here rather than passed in the message, so it must be set
				// before code 0 is posted, as the download thread does.
				Bitmap originalBitmap = BitmapUtils.decodeFile(new File(
						headerFile.getPath()));
				if (originalBitmap != null) {
					Bitmap scale = Bitmap.createScaledBitmap(originalBitmap, 80,
							80, true);
					headerImage.setImageBitmap(scale);
				}
				break;
			// 上传头像成功
			case 1:
				AppUtils.showToast(activity,
						activity.getString(R.string.UpLoadHeadImageSuccess));
				refreshUserInfo();
				break;
			// 上传头像失败
			case 2:
				AppUtils.showToast(activity,
						activity.getString(R.string.UpLoadHeadImagefaliure));
				break;
			// 退出登录
			case 3:
				refreshUserInfo();
				break;
			// 应用列表加载完成，显示九宫格
			case 6:
				// Appends the four built-in entries after any server-provided apps. For example,
				// three remote apps give a seven-cell grid with weather as the fourth cell.
				apps.addAll(buildAppList());
				appAdapter = new AppGridAdapter(apps, activity);
				appGrid.setAdapter(appAdapter);
				appAdapter.notifyDataSetChanged();
				break;
			// 没有可用的应用列表
			case 5:
				// An empty or failed list still reaches the grid: after clearing, the weather step
				// and code 6 add the four built-in entries.
				apps.clear();
				AppUtils.sendMessage(handler, 8);
				break;
			// 网络不可用
			case 4:
				AppUtils.showToast(activity, getString(R.string.net_isnot_response));
				break;
			case 8:
				final CacheData.Entry entry = AppUtils.getCacheEntry(activity);
				// Online, the weather data is refreshed first so buildAppList can read fresh
				// cached weather. Offline, the grid is built from whatever weather is cached.
				if (AppUtils.isNetworkAvailable(activity)) {
					new AvatarUploadThread(entry.getKey(), entry.getValue()).start();
				} else {
					AppUtils.sendMessage(handler, 6);
				}
				break;
			}
		}
	};

	/**
	 * Despite its name, this thread requests weather with the cached key and value and then always
	 * posts code 6. A failure still builds the grid.
	 */
	public class AvatarUploadThread extends Thread {
		String key;
		String value;

		public AvatarUploadThread(String k, String v) {
			this.key = k;
			this.value = v;
		}

		@Override
		public void run() {
			try {
				if (AppUtils.isNetworkAvailable(activity)) {
					DrabeTro.getDataManager().getWeather(activity, key, value);
				}
				// Posted whether or not the network was available or the request succeeded, so the
				// grid appears in every case.
				AppUtils.sendMessage(handler, 6);
			} catch (Exception e) {
				AppUtils.sendMessage(handler, 6);
			}
		}

	}

	public class LoadAppsThread extends Thread {
		@Override
		public void run() {
			try {
				// Replaces `apps` with the server list. A non-empty result goes on to code 8, an
				// empty one to code 5.
				apps = DrabeTro.getDataManager().getAppConfig(activity);
				if (apps.size() > 0 && !AppUtils.isEmpty(apps)) {
					AppUtils.sendMessage(handler, 8);
				} else {
					AppUtils.sendMessage(handler, 5);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The grid is still built, with the built-in entries, in a list of its own.
				apps = new ArrayList<AppItem>();
				AppUtils.sendMessage(handler, 5);
			}
		}
	}

	private void loadRemoteApps() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The cache is read first but only used when offline. Online, a fresh fetch is
				// always preferred.
				String appJson = AppUtils
						.getCachedApps(activity);
				if (AppUtils.isNetworkAvailable(activity)) {
					fetchAppsInBackground();
				} else {
					if (!AppUtils.isBlank(appJson)) {
						JSONObject jsonobj;
						try {
							jsonobj = new JSONObject(appJson);
							// A false state flag ends the offline path with no message, so the
							// grid keeps its previous content.
							boolean resState = jsonobj.getBoolean("state");
							if (resState) {
								JSONArray array = jsonobj.getJSONArray("data");
								int count = array.length();
								// An empty cached array throws into the catch below, which retries
								// a fetch. Offline, that retry only posts code 4.
								if (count == 0) {
									throw new NoDataException();
								}
								AppItem app;
								// A new list: the grid's adapter keeps reading the one it was given.
								if (count != 0) {
									apps = new ArrayList<AppItem>();
								}
								for (int i = 0; i < count; i++) {
									app = new AppItem(
											array.getJSONObject(i));
									apps.add(app);
								}
								// The loop has added `count` (at least one) items, so this test
								// normally passes and code 8 is posted.
								if (apps.size() > 0 && !AppUtils.isEmpty(apps)) {
									AppUtils.sendMessage(handler, 8);
								} else {
									AppUtils.sendMessage(handler, 5);
								}
							}
						} catch (Exception e) {
							fetchAppsInBackground();
						}
					} else {
						fetchAppsInBackground();
					}
				}
			}
		}).start();

	}

	/**
	 * 获取应用列表
	 */
	public void fetchAppsInBackground() {
		// Checked again here because this method is also called from the offline path's catch and
		// else branches.
		if (AppUtils.isNetworkAvailable(activity)) {
			new LoadAppsThread().start();
		} else {
			AppUtils.sendMessage(handler, 4);
		}
	}

	/**
	 * 构造默认应用列表
	 */
	public ArrayList<AppItem> buildAppList() {
		ArrayList<AppItem> appList = new ArrayList<AppItem>();
		// This entry's title and icon start as fixed defaults. They are overwritten from the
		// cached weather below when that JSON reports a true state.
		AppItem weatherApp = new AppItem("8-12°C",
				"app:weather",
				R.string.txicon_weather_duoyun);
		try {
			// Any parse failure is ignored, so the weather cell falls back to the defaults above
			// instead of being omitted.
			String appsJson = AppUtils.getCachedWeather(activity);
			if (!AppUtils.isBlank(appsJson)) {
				JSONObject jsonobj = new JSONObject(appsJson);
				boolean resState = jsonobj.getBoolean("state");
				if (resState) {
					JSONObject json = jsonobj.getJSONObject("data");
					WeatherInfo weatherApi = new WeatherInfo(json);
					if (!AppUtils.isEmpty(weatherApi)) {
						weatherApp.setTitle(weatherApi.getTemperature());
						weatherApp.setIcon(weatherApi.getIconType());
					}
				}
			}
		} catch (Exception e) {
		}
		// The order here is the order of the built-in cells at the end of the grid: weather,
		// favorites, search, messages.
		appList.add(weatherApp);
		appList.add(new AppItem("收藏",
				"app:favorite",
				R.string.txicon_to_favorite));
		appList.add(new AppItem("搜索",
				"app:search",
				R.string.txicon_search));
		appList.add(new AppItem("消息",
				"app:message",
				R.string.txicon_setting_message));
		return appList;
	}

	/**
	 * 实现应用九宫格
	 */
	private class AppGridAdapter extends BaseAdapter {
		/**
		 * Caches the four child views in the item view's tag, so a recycled convertView skips
		 * findViewById.
		 */
		class AppViewHolder {
			RelativeLayout layout;
			ImageView icon;
			TextView nameText;
			TextView badgeText;
		}

		private ArrayList<AppItem> apps;
		private Activity activity;

		public AppGridAdapter(ArrayList<AppItem> apps, Activity activity) {
			this.apps = apps;
			this.activity = activity;
		}

		private void showTextIcon(AppViewHolder holder, int resid) {
			holder.icon.setVisibility(View.GONE);
			holder.badgeText.setVisibility(View.VISIBLE);
			UiStyles.setIconText(activity,
					holder.badgeText, resid);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holds its own reference to the list it was built with. A later reassignment of the
			// fragment's `apps` field does not change it.
			final AppItem app = apps.get(position);
			AppViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(activity);
				convertView = inflater.inflate(R.layout.rightfrag_app_item,
						null);
				holder = new AppViewHolder();
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.ivAppIcon_laytou);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.ivAppIcon);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tvAppName);
				holder.badgeText = (TextView) convertView
						.findViewById(R.id.ivAppIcon_tv);
				convertView.setTag(holder);
			} else {
				holder = (AppViewHolder) convertView.getTag();
			}
			holder.nameText.setText(app.getTitle());
			holder.icon
					.setScaleType(ImageView.ScaleType.FIT_XY);
			// Weather is tested first: its icon value is a weather code that getWeatherIconRes
			// maps to a glyph drawn white.
			if ("app:weather".equals(
					app.getType())) {
				holder.icon.setVisibility(View.GONE);
				holder.badgeText.setVisibility(View.VISIBLE);
				UiStyles.setIconTextColor(activity,
						holder.badgeText,
						UiStyles.getWeatherIconRes(app
								.getIcon()),
						com.drabetro.nstv.R.color.white);
			} else if (app.getIcon() == 0) {
				// An icon of 0 marks an item whose image comes from iconUrl, loaded with select_no
				// as the display option. The built-in entries carry non-zero string resource ids
				// and fall through to their own branches.
				holder.icon.setVisibility(View.VISIBLE);
				holder.badgeText.setVisibility(View.GONE);
				AppUtils.displayImage(AppUtils.getImageLoader(),
						app.getIconUrl(), holder.icon,
						AppUtils
								.getDisplayOptions(R.drawable.select_no)
						);
			} else if ("app:favorite".equals(app.getType())) {
				showTextIcon(holder, R.string.txicon_to_favorite);
			} else if ("app:search".equals(app.getType())) {
				showTextIcon(holder,
						R.string.txicon_search);
			} else if ("app:message".equals(app.getType())) {
				showTextIcon(holder,
						R.string.txicon_setting_message);
			} else {
				holder.icon.setVisibility(View.VISIBLE);
				holder.badgeText.setVisibility(View.GONE);
				holder.icon.setBackgroundResource(app
						.getIcon());
			}
			// A new listener is attached on every bind, so a recycled view always opens the item
			// now at this position.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Every target screen gets isTab=false. The vote and survey screens share one
					// activity and are told apart by isVote (1 vote, 0 survey).
					intent.putExtra("isTab", false);
					if ("app:baoliao"
							.equals(app.getType())) {
						intent.setClass(activity, DrabeTroBaoLiao.class);
						activity.startActivity(intent);
						AppHelper.applyPageTransition(activity, 0);
					} else if ("app:weather".equals(
							app.getType())) {
						intent.setClass(activity,DrabeTroWeatherActivity.class);				
						startActivity(intent);
						AppHelper.applyPageTransition(activity, 0);
					} else if ("app:favorite".equals(
							app.getType())) {
						intent.setClass(activity,
								DrabeTroFavNews.class);
						activity.startActivity(intent);
						AppHelper.applyPageTransition(activity, 0);
					} else if ("app:search"
							.equals(app.getType())) {
						intent.setClass(activity, DrabeTroSearchNews.class);
						activity.startActivity(intent);
						AppHelper.applyPageTransition(activity, 0);
					} else if ("app:message"
							.equals(app.getType())) {
						intent.setClass(activity, DrabeTroMessage.class);
						activity.startActivity(intent);
						AppHelper.applyPageTransition(activity, 0);
					} else if ("app:picture"
							.equals(app.getType())) {
						intent.setClass(activity,
								PullToRefreshSampleActivity.class);
						activity.startActivity(intent);
						AppHelper.applyPageTransition(activity, 0);
					} else if ("app:special"
							.equals(app.getType())) {
						intent.setClass(activity, DrabeTroSpTopic.class);
						activity.startActivity(intent);
						AppHelper.applyPageTransition(activity, 0);
					} else if ("app:live"
							.equals(app.getType())) {
						intent.setClass(activity, DrabeTroLives.class);
						activity.startActivity(intent);
						AppHelper.applyPageTransition(activity, 0);
					} else if ("app:video"
							.equals(app.getType())) {
						intent.setClass(activity, DrabeTroVideos.class);
						activity.startActivity(intent);
						AppHelper.applyPageTransition(activity, 0);
					} else if ("app:qrcode"
							.equals(app.getType())) {
						if (AppUtils.isCameraAvailable(activity)) {
							intent.setClass(activity,CaptureActivity.class);
							activity.startActivity(intent);
							AppHelper.applyPageTransition(activity, 0);
						} else {
							AppUtils.showToast(activity,
									activity.getString(R.string.msg_check_camera));
						}
					} else if ("app:vote"
							.equals(app.getType())) {
						intent.putExtra("isVote", 1);
						intent.setClass(activity,
								DrabeTroVoteAndSurveys.class);
						activity.startActivity(intent);
						AppHelper.applyPageTransition(activity, 0);
					} else if ("app:activity"
							.equals(app.getType())) {
						intent.setClass(activity,
								DrabeTroActions.class);
						activity.startActivity(intent);
						AppHelper.applyPageTransition(activity, 0);
					} else if ("app:survey"
							.equals(app.getType())) {
						intent.putExtra("isVote", 0);
						intent.setClass(activity,
								DrabeTroVoteAndSurveys.class);
						activity.startActivity(intent);
						AppHelper.applyPageTransition(activity, 0);
					} else if ("app:weibo"
							.equals(app.getType())) {
						// The Weibo screen opens only when the stored config has Weibo state 1 and
						// a non-blank app key. Otherwise an alert is shown.
						AppConfig appConfig = AppUtils.getAppConfig(activity);
						if (appConfig.getWeiboState() == 1
								&& !AppUtils.isBlank(appConfig.getWeiboAppKey())) {
							intent.setClass(activity, DrabeTroWeibo.class);
							activity.startActivity(intent);
							AppHelper.applyPageTransition(activity, 0);
						} else {
							AppUtils.showAlert(activity,
									activity.getString(R.string.WenXinTip),
									activity.getString(R.string.WeiboNotCanUse));
						}
					} else if (app.getType().contains("http://")) {
						intent.putExtra("content", app.getType());
						intent.setClass(activity, DrabeTroLinkErWeiMa.class);
						activity.startActivity(intent);
						AppHelper.applyPageTransition(activity, 0);
					} else {
						AppUtils.showAlert(activity,
								activity.getString(R.string.WenXinTip),
								activity.getString(R.string.NotCanUse));
					}
				}
			});
			return convertView;
		}

		public AppItem getItemAt(int position) {
			return apps.get(position);
		}

		@Override
		public int getCount() {
			return this.apps.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids because the list has no stable keys.
			return position;
		}

	}

	/**
	 * 扩展从相册或照相机获取照片的OnClickListener
	 */
	private class AvatarChooserListener implements DialogInterface.OnClickListener {
		/**
		 * Written by takePhoto before the camera launches and by decodeChosenPhoto after a
		 * readable gallery pick. onActivityResult case 0 reads it back.
		 */
		private String photoPath = "";

		public String getPhotoPath() {
			return photoPath;
		}

		public void setPhotoPath(String photoPath) {
			this.photoPath = photoPath;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// `which` is the item index in the camera or camera_clear array. Index 2 exists only
			// in the latter, shown when headerChanged is true.
			switch (which) {
			// 用户点击了从照相机获取
			case 0:
				takePhoto();
				break;
			// 用户点击了从相册获取
			case 1:
				pickPhoto();
				break;
			case 2: {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(getString(R.string.WenXinTip));
				builder.setMessage(activity.getString(R.string.SureToClearPhoto));
				builder.setPositiveButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Clearing blanks the stored avatar path, so refreshUserInfo falls
								// back to avatarUrl next time. It does not contact the server.
								headerChanged = false;
								UserInfo userInfo = AppUtils.getUserInfo(activity);
								userInfo.setAvatarPath("");
								AppUtils.saveUserInfo(activity, userInfo);
								headerImage.setImageBitmap(null);
							}
						});
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
				break;
			default:
				dialog.dismiss();
			}
		}

		/*
		 * 用于选择图片
		 */
		private void pickPhoto() {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			// Request code 1 routes the result to decodeChosenPhoto in onActivityResult. The
			// chooser lets the user pick among gallery apps.
			startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.ChoosePhoto)),
					1);
		}

		/*
		 * 用于拍照
		 */
		private void takePhoto() {
			if (BitmapUtils.isSdCardAvailable()) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The name is the current time in milliseconds plus ".jpg", which keeps each
				// capture in its own file.
				String fileName = System.currentTimeMillis() + ".jpg";// 照片命名
				try {
					// 保存到本地
					String photoPath = BitmapUtils.getImageFilePath(fileName);
					Uri imageFileUri = Uri.fromFile(new File(photoPath));// 缓存
					// The path is stored before the camera starts so that onActivityResult case 0
					// can read it back. If getImageFilePath throws, the camera is not started.
					photoChooser.setPhotoPath(photoPath);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
				} catch (FileNotFoundException e) {
					Toast.makeText(activity,
							getString(R.string.InsertSD),
							Toast.LENGTH_LONG).show();
					return;
				}
				// Request code 0 routes the result to the camera branch of onActivityResult, which
				// reads the path stored above.
				startActivityForResult(intent, 0);
			} else {
				Toast.makeText(activity,
						getString(R.string.InsertSD),
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
