/*
 * Shows the detail page for one video item and runs its toolbar, share popup and swipe gestures.
 * onCreate reads the content id from the launch intent, records a history row and loads a
 * VideoDetail. With a network it loads on a VideoLoader thread; with no network and the offline
 * flag set, it reads a saved JSON file. Either path stores the result in the shared detail field
 * and posts a message to the handler, which fills the views on the main thread. onClick and
 * onTouch later read that same detail field to share, toggle the favorite, open comments or start
 * an external video player.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.drabetro.database.FavoriteDao;
import com.drabetro.database.ContentDao;
import com.drabetro.database.OfflineDao;
import com.drabetro.exception.ServerException;
import com.drabetro.exception.ApiException;
import com.drabetro.model.ImageInfo;
import com.drabetro.model.HistoryRecord;
import com.drabetro.model.OfflineRecord;
import com.drabetro.model.AppConfig;
import com.drabetro.model.VideoDetail;
import com.drabetro.model.FavoriteItem;
import com.drabetro.util.UiStyles;
import com.drabetro.util.ActivityTracker;
import com.drabetro.util.AppHelper;
import com.drabetro.util.DateUtil;
import com.drabetro.util.AppUtils;
import com.drabetro.nstv.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DrabeTroVideosDetail extends DrabeTroAbstractActivity implements View.OnClickListener, View.OnTouchListener {
    private ImageView coverImage;
    private TextView descView;
    private TextView titleView;
    private TextView favoriteBtn;
    private Activity activity;
    private TextView fromTitle;
    /**
     * X of the latest ACTION_DOWN; isTouchScrolling measures horizontal travel from it.
     */
    private float touchStartX;
    private float touchStartY;
    private PopupWindow sharePopup;
    private TextView commentNumber;
    private LayoutInflater inflater;
    private View sharePopView;
    private DisplayMetrics dm;
    /**
     * Set from a launch-intent extra in onCreate and only consulted when no network is available.
     */
    boolean offline = false;
    /**
     * Reset to false on every ACTION_DOWN; once a move sets it to true, it stays true for the rest
     * of the gesture.
     */
    private boolean scrolling = false;
    /**
     * Zero means no content id arrived; favoriting, commenting and loading all treat zero as
     * unusable.
     */
    private int contentId = 0;
    /**
     * Created once in onCreate and reused; each use replaces its text before calling show.
     */
    Toast toast;
    float downX;
    /**
     * Set on ACTION_DOWN and used only in the ACTION_UP log line.
     */
    long downTime;

    @Override
    protected int getLayoutId(){
        // onCreate looks up views right after super.onCreate, so every id it uses must exist in
        // this layout.
        return R.layout.activity_home_videos_detail;
    }


    /**
     * Returns true once the flag is already set, so a gesture stays a scroll even if the finger
     * drifts back. Example: down at x=100, a move to 112 gives 12 > 10 and returns true; a later
     * move to 105 still returns true because the flag was set.
     */
    private boolean isTouchScrolling(MotionEvent event) {
        if (scrolling) {
            return true;
        }
        if (Math.abs(event.getX() - touchStartX) > 10) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onClick(View v) {
        // This is the activity's own launch intent; setClass and putExtra change it in place, so
        // extras such as contentid travel on to the comment and share screens.
        Intent intent = getIntent();
        String defaultContent;
        try {
            // Joins title, share URL and description with "###" as separators; for example "A",
            // "u" and "d" give "A###u###d". This text feeds every share target below.
            defaultContent = detail.getTitle() + "###" + detail.getShareUrl() + "###" + detail.getDescription();
        } catch (Exception e) {
            defaultContent = " ";
            // without loaded content only the back button still works
            if (v.getId() != R.id.tool_back_imgBtn) {
                return;
            }
            if (sharePopup.isShowing()) {
                sharePopup.dismiss();
            }
            finish();
            AppHelper.applyPageTransition(activity, 1);
        }
        switch (v.getId()) {
            case R.id.tool_free_imgBtn:
                // Hands the joined text, share URL, thumbnail and title to AppUtils.showShare.
                AppUtils.showShare(activity, false, null, defaultContent, detail.getShareUrl(), detail.getThumb(), detail.getTitle());
                break;
            case R.id.tool_back_imgBtn:
                if (sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
                finish();
                AppHelper.applyPageTransition(activity, 1);
                break;
            case R.id.tool_favorite_imgBtn:
                if (sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
                // Favoriting needs both a content id and a non-empty detail; otherwise a toast
                // explains the feature is unavailable.
                if (contentId == 0 || AppUtils.isEmpty(detail)) {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                    break;
                }
                FavoriteItem item = new FavoriteItem();
                item.setContentId(contentId);
                item.setModelId(4);
                item.setCommentCount(this.detail.getCommentCount());
                item.setDescription(this.detail.getDescription());
                item.setThumb(this.detail.getThumb());
                item.setUrl(this.detail.getUrl());
                item.setTitle(this.detail.getTitle());
                try {
                    // Favorite time is built from seconds since the epoch; if formatting throws,
                    // the favorite is still saved without a time.
                    item.setTime(DateUtil.formatTimestamp(String.valueOf(System.currentTimeMillis() / 1000)));
                } catch (Exception e) {
                }
                FavoriteDao dao = new FavoriteDao(activity);

                // Toggles the favorite: an existing entry is removed, otherwise the item is added.
                // The icon and toast text change only when the DAO call reports success.
                if (dao.hasFavorite(contentId)) {
                    if (dao.removeFavorite(contentId)) {
                        toast.setText(R.string.UnFav);
                        UiStyles.setIconText(activity, favoriteBtn, R.string.txicon_to_favorite);
                    }
                } else {
                    if (dao.addFavorite(item)) {
                        toast.setText(R.string.ToFav);
                        UiStyles.setIconText(activity, favoriteBtn, R.string.txicon_favorited);
                    }
                }
                // The DAO is closed on both toggle paths before the toast is shown.
                dao.close();

                toast.show();
                break;
            case R.id.tool_comment_imgBtn:
                if (sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
                if (contentId == 0 || AppUtils.isEmpty(detail)) {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                    break;
                }
                AppConfig config = AppUtils.getAppConfig(activity);
                // Comments open only when the item allows them, the app-wide comment switch is on,
                // and the topic id is non-zero; otherwise an alert is shown.
                if (detail.getAllowComment() != 0 && config.getCommentSwitch() != 0 && detail.getTopicId() != 0) {
                    intent.setClass(activity, DrabeTroComment.class);
                    intent.putExtra("topicid", detail.getTopicId());
                    activity.startActivity(intent);
                    AppHelper.applyPageTransition(activity, 0);
                } else {
                    AppUtils.showAlert(activity, getString(R.string.WenXinTip),
                            activity.getString(R.string.CantComment));
                }
                break;
            // Sina and QQ sharing both open DrabeTroShare with mode 0, a share type string and the
            // joined text.
            case R.id.share_sina_btn:
                intent.setClass(activity, DrabeTroShare.class);
                intent.putExtra("transmitOrComent", 0);
                intent.putExtra("shareType", "sina");
                intent.putExtra("defaultContent", defaultContent);
                activity.startActivity(intent);
                sharePopup.dismiss();
                break;
            case R.id.share_qq_btn:
                intent.setClass(activity, DrabeTroShare.class);
                intent.putExtra("transmitOrComent", 0);
                intent.putExtra("shareType", "qq");
                intent.putExtra("defaultContent", defaultContent);
                activity.startActivity(intent);
                sharePopup.dismiss();
                break;
            case R.id.share_sms_btn:
                sharePopup.dismiss();
                Uri smsUri;
                try {
                    // "smsto:" with no number leaves the recipient for the user to pick. The catch
                    // shows the unavailable toast when no SMS activity can start.
                    smsUri = Uri.parse("smsto:");
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                    smsIntent.putExtra("sms_body", defaultContent);
                    activity.startActivity(smsIntent);
                } catch (Exception e) {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                }
                break;
            case R.id.share_email_btn:
                // The message/rfc822 type limits the chooser to mail-capable apps; the joined text
                // becomes the body and a fixed string resource becomes the subject.
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                String emailString[] = {"contact@mail.example"};
                String ccString[] = {"contact@mail.example"};
                emailIntent.putExtra(Intent.EXTRA_EMAIL, emailString);
                emailIntent.putExtra(Intent.EXTRA_CC, ccString);
                emailIntent.putExtra(Intent.EXTRA_TEXT, defaultContent);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.ShareArticalLink));
                emailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(emailIntent,
                        activity.getString(R.string.Send)));
                sharePopup.dismiss();
                break;
            // Tapping either the play button or the cover image starts playback.
            case R.id.vedio_play_btn:
            case R.id.surfaceView:
                if (sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }

                // Playback is refused without a network or a video URL, and each case gets its own
                // message.
                if (!AppUtils.isNetworkAvailable(activity)) {
                    toast.setText(R.string.net_isnot_response);
                    toast.show();
                    break;
                }
                if (AppUtils.isEmpty(detail.getVideoUrl())) {
                    AppUtils.showAlert(activity, getString(R.string.WenXinTip),
                            activity.getString(R.string.wrong_data_null));
                    break;
                }
                Uri uri = Uri.parse(detail.getVideoUrl());
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setType("video/*");
                intent.setDataAndType(uri, "video/*");
                startActivity(intent);
                AppHelper.applyPageTransition(activity, 0);
                break;


        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the page with the exit transition. The method returns true for every
        // key code, so no key press reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            AppHelper.applyPageTransition(activity, 1);
        }
        return true;
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Starts as an empty VideoDetail rather than null. It is replaced either on the VideoLoader
     * thread or by the offline parse in onCreate, and is read on the main thread.
     */
    VideoDetail detail = new VideoDetail();
    /**
     * Built with the no-argument constructor during activity construction, so it binds to the main
     * looper and handleMessage may touch views. Message 0 decodes a cover file, 1 fills the page
     * from detail, and 2 shows a no-data toast.
     */
    private Handler handler = new Handler() {
        private ImageInfo imageInfo;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        // An inSampleSize of 1 decodes the cover at full resolution.
                        opt.inSampleSize = 1;
                        Bitmap img = BitmapFactory.decodeFile(imageInfo.getPath(), opt);
                        coverImage.setImageBitmap(img);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // Hides the source row when published and source together are empty; the
                    // comment badge is updated only in the other branch.
                    if (AppUtils.isEmpty(detail.getPublished() + detail.getSource())) {
                        fromTitle.setVisibility(View.GONE);
                    } else {
                        // Caps the badge text: 150 comments show "99+", 42 show "42", and 0 leaves
                        // the badge untouched.
                        int count = detail.getCommentCount();
                        if (count > 0) {
                            if (count > 99) {
                                commentNumber.setText("99+");
                            } else {
                                commentNumber.setText(count + "");
                            }
                        }

                        fromTitle.setVisibility(View.VISIBLE);
                        try {
                            if (AppUtils.isEmpty(detail.getPublished())) {
                                if (!AppUtils.isEmpty(detail.getSource())) {
                                    fromTitle.setText(detail.getSource());
                                } else {
                                    fromTitle.setVisibility(View.GONE);
                                }

                            } else {
                                // Published holds Unix seconds as a string and is multiplied by
                                // 1000 for Date's milliseconds; for example "1000" becomes 1000000
                                // ms. A parse failure is caught and leaves the previous text in
                                // place.
                                fromTitle.setText(DateUtil.formatDate(new Date(Long.parseLong(detail.getPublished()) * 1000))+ "   " + detail.getSource());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    if (AppUtils.isEmpty(detail.getTitle())) {
                        titleView.setVisibility(View.GONE);
                    } else {
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText(detail.getTitle());
                    }
                    if (AppUtils.isEmpty(detail.getDescription())) {
                        descView.setVisibility(View.GONE);
                    } else {
                        descView.setVisibility(View.VISIBLE);
                        descView.setText(detail.getDescription());
                    }
                    // Loads the thumbnail through the shared image loader, showing the
                    // vedio_loading drawable as the placeholder.
                    AppUtils.displayImage(AppUtils.getImageLoader(), detail.getThumb(),coverImage, AppUtils.getDisplayOptions(R.drawable.vedio_loading));

                    break;
                case 2:
                    toast.setText(R.string.wrong_data_null);
                    toast.show();
                    break;

                default:
                    break;
            }


        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with ActivityTracker here and removed in onDestroy.
        ActivityTracker.addActivity(this);
        activity = this;
        // The ShareSDK session opened here is stopped in onDestroy.
        ShareSDK.initSDK(activity);
        RelativeLayout all_layout = (RelativeLayout) findViewById(R.id.all_layout);
        // Both layouts share one touch listener, so a swipe starting over either area is
        // recognised.
        all_layout.setOnTouchListener(this);
        findViewById(R.id.dec_layout).setOnTouchListener(this);
        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A missing contentid extra reads as 0, which keeps the field at its default of 0.
        if (getIntent().getIntExtra("contentid", 0) != 0) {
            contentId = getIntent().getIntExtra("contentid", 0);
        }
        offline = getIntent().getBooleanExtra("offlilne", false);
        ImageButton playButton = (ImageButton) findViewById(R.id.vedio_play_btn);
        playButton.setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.surfaceView);
        coverImage.setOnClickListener(this);

        fromTitle = (TextView) findViewById(R.id.video_from_title);
        titleView = (TextView) findViewById(R.id.video_detail_title);
        descView = (TextView) findViewById(R.id.description_tv);
        TextView commentBt = (TextView) findViewById(R.id.tool_comment_imgBtn);
        commentBt.setOnClickListener(this);
        TextView backImg = (TextView) findViewById(R.id.tool_back_imgBtn);
        backImg.setOnClickListener(this);
        favoriteBtn = (TextView) findViewById(R.id.tool_favorite_imgBtn);
        favoriteBtn.setOnClickListener(this);
        TextView freeImageButton = (TextView) findViewById(R.id.tool_free_imgBtn);
        freeImageButton.setOnClickListener(this);
        UiStyles.setIconText(activity, backImg, R.string.txicon_goback_btn);
        UiStyles.setIconText(activity, commentBt, R.string.txicon_comment_btn);
        // Sets an initial icon that the FavoriteDao lookup below overwrites.
        UiStyles.setIconText(activity, favoriteBtn, R.string.txicon_favorited);
        UiStyles.setIconText(activity, freeImageButton, R.string.txicon_share_btn);
        commentNumber = (TextView) findViewById(R.id.tool_comment_number);
        inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        sharePopView = inflater.inflate(R.layout.share_pop_layout, null);
        // The popup spans the full screen width and is 350 pixels tall; its four buttons route
        // back into onClick.
        sharePopup = new PopupWindow(sharePopView, dm.widthPixels, 350);
        sharePopView.findViewById(R.id.share_qq_btn).setOnClickListener(this);
        sharePopView.findViewById(R.id.share_sms_btn).setOnClickListener(this);
        sharePopView.findViewById(R.id.share_email_btn).setOnClickListener(this);
        sharePopView.findViewById(R.id.share_sina_btn).setOnClickListener(this);
        // Chooses the favorite icon from the database state for this id.
        FavoriteDao fDao = new FavoriteDao(activity);
        if (fDao.hasFavorite(contentId)) {
            UiStyles.setIconText(activity, favoriteBtn, R.string.txicon_favorited);
        } else {
            UiStyles.setIconText(activity, favoriteBtn, R.string.txicon_to_favorite);
        }
        fDao.close();

        // The history row is written only the first time an id is opened, marked as read and not
        // offline.
        if (contentId != 0) {

            HistoryRecord history = new HistoryRecord();
            history.setContentId(contentId);
            history.setOfflineState(0);
            history.setReadState(1);
            ContentDao contentDao = new ContentDao(this);
            if (!contentDao.hasContent(contentId)) {
                contentDao.addContent(history);
            }
            contentDao.close();

            // The network is preferred. The offline copy is read only when there is no network and
            // the offline flag is set; if neither holds, nothing is loaded.
            if (AppUtils.isNetworkAvailable(activity)) {
                new VideoLoader(contentId).start();
            } else {
                if (offline) {

                    try {
                        OfflineDao dao = new OfflineDao(this);
                        OfflineRecord record = dao.getOfflineRecord(contentId);
                        dao.close();
                        // The offline record's content locates a JSON file holding "state" and
                        // "data". When state is false, detail stays empty but message 1 is still
                        // sent. JSON or server exceptions are printed and no message is sent.
                        String data = AppUtils.readFile(record.getContent());
                        JSONObject json = new JSONObject(data);
                        if (json.getBoolean("state")) {
                            detail = new VideoDetail(json.getJSONObject("data"), record.getFilePath());
                        }
                        AppUtils.sendMessage(handler, 1);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ServerException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {

            AppUtils.sendMessage(handler, 2);
        }

    }
    /**
     * Runs the network fetch off the main thread and hands display work to the handler, since
     * views may only be touched on the main thread. An ApiException sends message 2.
     */
    public class VideoLoader extends Thread {
        int contentId;

        public VideoLoader(int contentId) {
            this.contentId = contentId;
        }

        @Override
        public void run() {
            try {
                // This is a blocking network call, which is why it runs off the main thread.
                VideoDetail loaded = DrabeTro.getDataManager().getVideo(DrabeTroVideosDetail.this.contentId);
                // A video the server no longer has keeps the previous detail and sends message 2.
                if (loaded == null) {
                    AppUtils.sendMessage(handler, 2);
                } else {
                    // detail is assigned before message 1 is sent, so the handler reads the new
                    // value.
                    detail = loaded;
                    AppUtils.sendMessage(handler, 1);
                }
            } catch (ApiException e) {
                e.printStackTrace();
                AppUtils.sendMessage(handler, 2);
            }


        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Intent intent;
        // The activity's default touch handling supplies the return value whenever no swipe
        // matches.
        boolean isIntercept = super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                AppUtils.log("lastTouchX" + touchStartX);
                // Records the start point and clears the scroll flag so each gesture is judged
                // afresh.
                touchStartX = event.getX();
                touchStartY = event.getY();
                downX = event.getX();

                downTime = event.getEventTime();
                scrolling                       = false;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Re-evaluated on every move; once true, it stays true until the next down.
                scrolling = isTouchScrolling(event);
            }
            break;
            case MotionEvent.ACTION_UP: {
                float upX = event.getX();
                long upTime = event.getEventTime();

                // A swipe needs more than 200 px of horizontal travel and less than 100 px of
                // vertical travel, and its direction comes from comparing downX with upX. Example:
                // down at 50 and up at 300 gives 250 to the right, which closes the page; down at
                // 400 and up at 150 is a left swipe.
                float distanceX = Math.abs(downX - upX);
                float distanceY = Math.abs(touchStartY - event.getY());
                AppUtils.log("Touch Event========"+"Distance: " + distanceX + "px " +
                        "Time: " + (upTime - downTime) + "ms");
                // swipe right closes the page
                if (downX < upX && distanceX > 200 && distanceY < 100) {
                    finish();
                    AppHelper.applyPageTransition(activity, 1);
                    isIntercept = true;
                    return isIntercept;
                }
                // swipe left opens the comments
                if (downX > upX && distanceX > 200 && distanceY < 100) {
                    AppConfig config = AppUtils.getAppConfig(activity);
                    if (sharePopup.isShowing()) {
                        sharePopup.dismiss();
                    }
                    // A left swipe with no content id or empty detail is consumed without any
                    // action.
                    if (contentId == 0 || AppUtils.isEmpty(detail)) {
                        isIntercept = true;
                        break;
                    }

                    // Uses the same three conditions as the comment button, but shows no alert
                    // when commenting is not allowed.
                    if (detail.getAllowComment() != 0 && config.getCommentSwitch() != 0 && detail.getTopicId() != 0) {
                        intent = getIntent();
                        intent.setClass(activity, DrabeTroComment.class);
                        intent.putExtra("topicid", detail.getTopicId());
                        activity.startActivity(intent);
                        AppHelper.applyPageTransition(activity, 0);
                        isIntercept = true;
                        return isIntercept;
                    } else {
                        isIntercept = true;
                        break;
                    }


                }
            }
            break;
        }
        // Returns the default handling's result, or true when a left swipe was consumed without
        // opening comments.
        return isIntercept;
    }
    @Override
    protected void onDestroy() {
        ActivityTracker.removeActivity(this);
        ShareSDK.stopSDK(activity);
        // Requests a garbage collection after tracker removal and SDK shutdown, before the base
        // class tears down.
        System.gc();
        super.onDestroy();

    }
    @Override
    protected void onResume() {
        super.onResume();

    }

}
