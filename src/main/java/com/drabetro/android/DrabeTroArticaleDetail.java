/*
 * Shows one article, chosen by the "contentid" intent extra, in a WebView, and handles sharing,
 * favorites, comments and swipe gestures around it. onCreate sets up the web view, toolbar, share
 * popup, favorite icon and history record, then calls loadArticle, which either starts a
 * LoadArticleThread or posts code 4 at once. The thread fetches the article from the data manager,
 * caches it in ArticleStore and posts a code to the handler, which renders it on the main thread.
 * When the fetch fails, the handler falls back to a saved offline file or the cached copy. The
 * fields article, articleStore and offlineInfo are shared by the thread and the handler, and links
 * tapped in the page are routed to other screens by DetailWebViewClient.
 */
package com.drabetro.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.drabetro.database.ArticleStore;
import com.drabetro.database.ContentDao;
import com.drabetro.database.FavoriteDao;
import com.drabetro.database.OfflineDao;
import com.drabetro.exception.ServerException;
import com.drabetro.model.AppConfig;
import com.drabetro.model.Article;
import com.drabetro.model.FavoriteItem;
import com.drabetro.model.HistoryRecord;
import com.drabetro.model.OfflineRecord;
import com.drabetro.nstv.R;
import com.drabetro.util.ActivityTracker;
import com.drabetro.util.AppHelper;
import com.drabetro.util.AppUtils;
import com.drabetro.util.DateUtil;
import com.drabetro.util.UiStyles;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章详细类
 */
public class DrabeTroArticaleDetail extends DrabeTroAbstractActivity implements
        View.OnClickListener, View.OnTouchListener {
    private long timeoutMillis = 15000;
    /**
     * 彈出系統消息框
     */
    Toast toast;
    /**
     * 定义Activity
     */
    private Activity activity;
    /**
     * 内容页Id
     */
    private int contentId = 0;
    /**
     * 文章对象
     */
    Article article = null;
    /**
     * 页面元素
     */
    private WebView webView;
    private ImageView bigImageView;
    /**
     * Toolbar favorite button; its icon text is switched between the favorited and to-favorite
     * glyphs in onCreate and after each successful toggle in onClick.
     */
    private TextView favoriteButton;
    /**
     * Filled in when code 1 renders the article: counts above 99 show as 99+, and a count of zero
     * leaves the view untouched.
     */
    private TextView commentCountView;

    /**
     * 分享弹出窗口
     */
    private PopupWindow sharePopup;
    private View sharePopView;
    private LayoutInflater layoutInflater;
    private WebSettings webSettings;

    /**
     * Shown while loading starts in onCreate and hidden again by codes 1, 3 and 4.
     */
    private ProgressBar loadingBar;

    /**
     * X position at ACTION_DOWN, compared with the ACTION_UP position to tell the swipe direction.
     */
    float touchDownX;

    /**
     * Read from the "offlilne" intent extra; when true, code 4 reads a saved offline file instead
     * of the article cache, and code 1 rewrites image paths to that file's folder.
     */
    boolean offlineMode = false;
    /**
     * Set only by code 4 in offline mode; code 1 uses its file path to rewrite image references.
     */
    private OfflineRecord offlineInfo;

    /**
     * Shared by the loading thread and the handler; each of them opens a new store, uses it and
     * closes it.
     */
    private ArticleStore articleStore;

    /**
     * Event time at ACTION_DOWN, used only to log how long the gesture took on ACTION_UP.
     */
    long touchDownTime;

    /**
     * Runs on the main thread and turns codes from loadArticle, LoadArticleThread, onCreate and
     * DetailWebViewClient into UI changes: 1 renders the article, 2 and 8 report missing data (8
     * also closes the page), 3 ends the loading state, and 4 falls back to stored content.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // No network or a failed fetch: reveal the web view and tell the user, then try
                // local copies; code 1 is posted only if one of them yields an article.
                case 4:
                    loadingBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    toast.setText(R.string.net_isnot_response);
                    toast.show();
                    // In offline mode the record for contentId points to a saved JSON file; a true
                    // state and a data.modelid of 1 build the Article from data plus the record's
                    // file path, cache it and render it, while other model ids or a false state
                    // render nothing.
                    if (offlineMode) {
                        OfflineDao offlineDao = new OfflineDao(activity);
                        offlineInfo = offlineDao.getOfflineRecord(contentId);
                        offlineDao.close();
                        try {
                            if (!AppUtils.isEmpty(offlineInfo)) {
                                String fileContent = AppUtils
                                        .readFile(offlineInfo.getContent());
                                JSONObject jo = new JSONObject(fileContent);
                                Boolean state = jo.getBoolean("state");
                                if (state) {
                                    switch (jo.getJSONObject("data").getInt(
                                            "modelid")) {
                                        case 1:
                                            article = new Article(jo
                                                    .getJSONObject("data"),
                                                    offlineInfo.getFilePath());
                                            if (!AppUtils.isEmpty(article)) {
                                                ArticleStore articleStore = new ArticleStore(
                                                        activity);
                                                articleStore
                                                        .saveArticle(article);
                                                articleStore.close();
                                            }
                                            AppUtils.sendMessage(handler, 1);
                                            break;
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            // JSON and server errors are only printed, so the page stays visible
                            // but empty.
                            e.printStackTrace();
                        } catch (ServerException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Online mode falls back to the copy cached by an earlier successful load;
                        // with no cached copy the page stays empty after the toast.
                        articleStore = new ArticleStore(activity);
                        if (articleStore.hasArticle(contentId)) {
                            article = articleStore.getArticle(contentId);
                            articleStore.close();
                            AppUtils.sendMessage(handler, 1);
                        } else {

                            articleStore.close();
                        }
                    }
                    break;
                // Posted by onCreate when no content id was passed; it only shows a toast, and the
                // activity stays open.
                case 2:
                    toast.setText(R.string.wrong_data_null);
                    toast.show();
                    break;
                // The server returned no article, so the page closes with exit transition 1.
                case 8:
                    toast.setText(R.string.wrong_data_null);
                    toast.show();
                    activity.finish();
                    AppHelper.applyPageTransition(activity, 1);
                    break;
                // Posted by onPageFinished once the HTML has loaded.
                case 3:
                    loadingBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);

                    break;
                // Needs the article field to be set; if it is empty, nothing is rendered.
                case 1:
                    if (!AppUtils.isEmpty(article)) {
                        int commentCount = article.getCommentCount();
                        if (commentCount > 0) {
                            // For example, 150 comments show as 99+, and 42 show as 42.
                            if (commentCount > 99) {
                                commentCountView.setText("99+");
                            } else {
                                commentCountView.setText(commentCount + "");
                            }
                        }
                        if (offlineMode && !AppUtils.isEmpty(offlineInfo)) {
                            String htmlContent = article
                                    .getContent()
                                    .replace(
                                            "url(image/",
                                            "url(file://"
                                                    + offlineInfo.getFilePath()
                                                    + "/image/")
                                    .replace(
                                            "img src=\"image/",
                                            "img src=\"file://"
                                                    + offlineInfo.getFilePath()
                                                    + "/image/")
                                    .replace(
                                            "src=\"image/",
                                            "src=\"file://"
                                                    + offlineInfo.getFilePath()
                                                    + "/image/")
                                    .replace(
                                            "offline://image/",
                                            "file://"
                                                    + offlineInfo.getFilePath()
                                                    + "/image/");
                            webView.setVisibility(View.VISIBLE);
                            loadingBar.setVisibility(View.GONE);
                            // The HTML is passed as data with no base URL and with about:blank as
                            // its history URL, so any relative path that was not rewritten above
                            // is not resolved against a server.
                            webView.loadDataWithBaseURL(null, htmlContent,
                                    "text/html", "UTF-8", "about:blank");
                        } else {
                            webView.setVisibility(View.VISIBLE);
                            loadingBar.setVisibility(View.GONE);
                            webView.loadDataWithBaseURL(null,
                                    article.getContent(), "text/html", "UTF-8",
                                    "about:blank");
                        }
                    }
                    break;
            }
        };
    };

    /**
     * Reset on ACTION_DOWN and updated on each ACTION_MOVE; once true it stays true until the next
     * down.
     */
    private boolean isMoved = false;

    /**
     * 判断是否移动了触发事件的手势
     */
    private boolean isMovedBeyondSlop(MotionEvent event) {
        // Sticky: once a move has passed the threshold the result stays true; otherwise it
        // compares the current X with touchStartX, so a start at 100 and a move to 112 gives 12 >
        // 10, which is true.
        if (isMoved)
            return true;

        return Math.abs(event.getX() - touchStartX) > 10;
    }

    /**
     * Both are set on ACTION_DOWN; touchStartY limits the vertical travel allowed for a swipe.
     */
    private float touchStartX, touchStartY;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_detail;
    }

    /**
     * With a network it starts LoadArticleThread, which posts 1, 8 or 4; without one it posts 4
     * directly, so the handler falls back to stored content.
     */
    public void loadArticle(int contentId) {
        if (AppUtils.isNetworkAvailable((Context) activity)) {
            new LoadArticleThread(contentId).start();
        } else {
            AppUtils.sendMessage(handler, 4);
        }
    }

    /**
     * Builds the share text as title###description###share URL, then dispatches on the clicked
     * view's id; the share, SMS, email and popup buttons all send this text.
     */
    @Override
    public void onClick(View v) {
        Intent intent = getIntent();
        String shareData = " ";
        try {
            shareData = article.getTitle() + "###" + article.getDescription()
                    + "###" + article.getShareUrl();
        } catch (Exception e) {
            // Until the article has loaded, building the share text throws; the back button is
            // then the only view handled here, and every other click returns.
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
            case R.id.news_content_webview:
                // 点击分享消失
                if (sharePopup.isShowing())
                    sharePopup.dismiss();
                break;
            // Opens the share sheet through AppUtils.showShare with the article's description,
            // thumbnail and title.
            case R.id.tool_free_imgBtn:
                AppUtils.showShare(activity, false, null, shareData,
                        article.getDescription(), article.getThumbnail(),
                        article.getTitle());
                break;
            case R.id.tool_back_imgBtn:
                if (sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
                finish();
                AppHelper.applyPageTransition(activity, 1);
                break;
            case R.id.tool_comment_imgBtn:
                // 点击分享消失
                if (sharePopup.isShowing())
                    sharePopup.dismiss();
                // Opening comments needs a nonzero content id, a loaded article and three
                // switches: the article is commentable, comments are turned on in the app config,
                // and the article has a topic id.
                if (contentId != 0 && !AppUtils.isEmpty(article)) {
                    AppConfig appConfig = AppUtils.getAppConfig(activity);
                    if (article.getCommentable() != 0
                            && appConfig.getCommentSwitch() != 0
                            && article.getTopicId() != 0) {
                        // Reuses the activity's own intent, so its existing extras, such as
                        // contentid, go to the comment page along with topicid.
                        intent.setClass(activity, DrabeTroComment.class);
                        intent.putExtra("topicid", article.getTopicId());
                        activity.startActivity(intent);
                        AppHelper.applyPageTransition(activity, 0);
                    } else {
                        AppUtils.showAlert(activity,getString(R.string.WenXinTip),activity.getString(R.string.CantComment));
                    }
                } else {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                }
                break;
            case R.id.tool_favorite_imgBtn:
                // 点击分享消失
                if (sharePopup.isShowing())
                    sharePopup.dismiss();
                // Toggles the favorite: an existing favorite for contentId is removed, otherwise
                // the item built here is added; the icon and the toast text change only when the
                // DAO reports success.
                if (contentId != 0 && !AppUtils.isEmpty(article)) {
                    FavoriteItem favoriteItem = new FavoriteItem();
                    favoriteItem.setContentId(article.getId());
                    favoriteItem.setModelId(1);
                    favoriteItem.setCommentCount(article.getCommentCount());
                    favoriteItem.setUrl(article.getShareUrl());
                    favoriteItem.setThumb(article.getThumbnail());
                    favoriteItem.setSource(article.getSource());
                    favoriteItem.setTitle(article.getTitle());
                    try {
                        // Seconds since the epoch, formatted by DateUtil; if formatting throws,
                        // the time is left unset.
                        favoriteItem.setTime(DateUtil.formatTimestamp(String
                                .valueOf(System.currentTimeMillis() / 1000)));
                    } catch (Exception e) {
                    }

                    FavoriteDao favoriteDao = new FavoriteDao(activity);
                    if (favoriteDao.hasFavorite(contentId)) {
                        if (favoriteDao.removeFavorite(contentId)) {
                            toast.setText(R.string.UnFav);
                            UiStyles.setIconText(activity, favoriteButton,
                                    R.string.txicon_to_favorite);
                        }
                    } else {
                        if (favoriteDao.addFavorite(favoriteItem)) {
                            toast.setText(R.string.ToFav);
                            UiStyles.setIconText(activity, favoriteButton,
                                    R.string.txicon_favorited);
                        }
                    }
                    favoriteDao.close();
                    toast.show();
                } else {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                }
                break;
            // The Sina and QQ buttons open DrabeTroShare with the same extras and differ only in
            // shareType.
            case R.id.share_sina_btn:
                intent.setClass(activity, DrabeTroShare.class);
                intent.putExtra("transmitOrComent", 0);
                intent.putExtra("shareType", "sina");
                intent.putExtra("defaultContent", shareData);
                activity.startActivity(intent);
                sharePopup.dismiss();
                break;
            case R.id.share_qq_btn:
                intent.setClass(activity, DrabeTroShare.class);
                intent.putExtra("transmitOrComent", 0);
                intent.putExtra("shareType", "qq");
                intent.putExtra("defaultContent", shareData);
                activity.startActivity(intent);
                sharePopup.dismiss();
                break;
            // Opens a messaging app with an empty recipient and the share text as the body; if
            // starting it throws, the toast says the function cannot be used.
            case R.id.share_sms_btn:
                sharePopup.dismiss();
                try {
                    Uri smsToUri = Uri.parse("smsto:");
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
                            smsToUri);
                    sendIntent.putExtra("sms_body", shareData);
                    activity.startActivity(sendIntent);
                } catch (Exception e) {
                    toast.setText(R.string.FuntionCantBeUsed);
                    toast.show();
                }

                break;
            case R.id.share_email_btn:
                sharePopup.dismiss();
                // Sends the share text with a subject through a chooser; the message/rfc822 type
                // narrows the choices to mail apps.
                Intent sendEmailIntent = new Intent(Intent.ACTION_SEND);
                String[] tos = {"share@example.com"};
                String[] ccs = {"share@example.com"};
                sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
                sendEmailIntent.putExtra(Intent.EXTRA_CC, ccs);
                sendEmailIntent.putExtra(Intent.EXTRA_TEXT, shareData);
                sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        activity.getString(R.string.ShareArticalLink));
                sendEmailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(sendEmailIntent,
                        activity.getString(R.string.Send)));
                break;
        }
    }

    // 1-------------------页面入口------------------------
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration here is undone in onDestroy, and the same holds for ShareSDK below.
        ActivityTracker.addActivity(this);
        activity = this;

        ShareSDK.initSDK(this);

        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // A missing extra reads as 0, which later leads to code 2 and no load.
        if (getIntent().getIntExtra("contentid", 0) != 0) {
            contentId = getIntent().getIntExtra("contentid", 0);
        }
        if (getIntent().getBooleanExtra("offlilne", false)) {
            offlineMode = getIntent().getBooleanExtra("offlilne", false);
        }
        webView = (WebView) findViewById(R.id.news_content_webview);
        webView.setWebViewClient(new DetailWebViewClient());
        webView.setWebChromeClient(new DetailChromeClient());

        /**
         * 全屏图片
         */
        bigImageView = (ImageView) findViewById(R.id.news_content_BigImageView);

        // 进度条
        loadingBar = (ProgressBar) findViewById(R.id.loading_progressBar);
        loadingBar.setVisibility(View.GONE);

        webView.setOnTouchListener(this);

        webSettings = webView.getSettings();

        // Turns off universal access from file URLs through reflection on Jelly Bean and later;
        // any reflection failure is only printed and setup continues.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Method method = webView.getSettings().getClass()
                        .getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(webView.getSettings(), false);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // JavaScript must be on for the font-size calls in onPageFinished and for the page's
        // dialogs handled by DetailChromeClient; file access lets offline pages load their images
        // from file URLs.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        // Uses cached resources whenever they exist, even if expired, and goes to the network only
        // for missing ones.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);

        // widget

        TextView commentButton = (TextView) findViewById(R.id.tool_comment_imgBtn);
        commentButton.setOnClickListener(this);
        TextView backButton = (TextView) findViewById(R.id.tool_back_imgBtn);
        backButton.setOnClickListener(this);
        favoriteButton = (TextView) findViewById(R.id.tool_favorite_imgBtn);
        favoriteButton.setOnClickListener(this);
        TextView freeButton = (TextView) findViewById(R.id.tool_free_imgBtn);
        freeButton.setOnClickListener(this);

        UiStyles.setIconText(activity, backButton, R.string.txicon_goback_btn);
        UiStyles.setIconText(activity, commentButton, R.string.txicon_comment_btn);
        UiStyles.setIconText(activity, favoriteButton, R.string.txicon_favorited);
        UiStyles.setIconText(activity, freeButton, R.string.txicon_share_btn);

        commentCountView = (TextView) findViewById(R.id.tool_comment_number);

        // 分享弹出窗口
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        sharePopView = layoutInflater.inflate(R.layout.share_pop_layout, null);
        // The popup takes the full screen width measured into dm above and is 300 px tall.
        sharePopup = new PopupWindow(sharePopView, dm.widthPixels, 300);
        sharePopView.findViewById(R.id.share_qq_btn).setOnClickListener(
                this);
        sharePopView.findViewById(R.id.share_sms_btn).setOnClickListener(this);
        sharePopView.findViewById(R.id.share_email_btn).setOnClickListener(
                this);

        sharePopView.findViewById(R.id.share_sina_btn).setOnClickListener(this);

        // The stored favorite state for contentId replaces the favorited icon set above.
        FavoriteDao favoriteDao = new FavoriteDao(activity);
        if (favoriteDao.hasFavorite(contentId)) {
            UiStyles.setIconText(activity, favoriteButton, R.string.txicon_favorited);
        } else {
            UiStyles.setIconText(activity, favoriteButton, R.string.txicon_to_favorite);
        }
        favoriteDao.close();

        // Adds the content to reading history as read and not offline, only when no record for it
        // exists yet, so repeat visits add no duplicates.
        if (contentId != 0) {
            HistoryRecord historyRecord = new HistoryRecord();
            historyRecord.setContentId(contentId);
            historyRecord.setReadState(1);
            historyRecord.setOfflineState(0);
            ContentDao contentDao = new ContentDao(activity);
            if (!contentDao.hasContent(contentId)) {
                contentDao.addContent(historyRecord);
            }
            contentDao.close();
            // The page stays hidden until code 1 or 3 arrives.
            webView.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            loadArticle(contentId);
        } else {
            // With no content id nothing is loaded; code 2 only shows a toast.
            AppUtils.sendMessage(handler, 2);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the tracker registration and the ShareSDK setup from onCreate, then asks for
        // garbage collection before the base class tears down.
        ActivityTracker.removeActivity(this);
        ShareSDK.stopSDK(activity);
        System.gc();
        super.onDestroy();
    }

    /**
     * 回退处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the web view's history and closes the page only when there is
        // none; the share popup is dismissed either way, and other keys return false so default
        // handling applies.
        boolean isKeyDown = true;
        if (webView.canGoBack() && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (sharePopup.isShowing())
                sharePopup.dismiss();
            webView.goBack();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (sharePopup.isShowing())
                sharePopup.dismiss();
            activity.finish();
            AppHelper.applyPageTransition(activity, 1);
        } else {
            isKeyDown = false;
        }
        return isKeyDown;
    }

    // ----------------------------------------
    class DetailWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Font levels 0, 1 and 2 call the page's controlFontSize functions through JavaScript;
            // any other level leaves the page's default size. Code 3 is posted in every case.
            int fontLevel = AppUtils.getFontSettings(activity).getLevel();
            switch (fontLevel) {
                case 0:
                    webView.loadUrl("javascript:$.controlFontSize.small()");
                    break;
                case 1:
                    webView.loadUrl("javascript:$.controlFontSize.normal()");
                    break;
                case 2:
                    webView.loadUrl("javascript:$.controlFontSize.big()");
                    break;
            }
            AppUtils.sendMessage(handler, 3);

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Only 404 is logged; every error is then passed on to the default handling.
            if (errorCode == 404) {
                AppUtils.log("error");
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps every link out of this web view, and handleUrl decides which
            // screen opens it.
            handleUrl(url);
            return true;
        }

        private String handleUrl(String url) {
            Intent intent = getIntent();
            if (AppUtils.isUrl(url) && url.contains("://")) {
                String temp = url.split("//", 2)[1];
                String data[] = temp.split(",", 2);
                intent.putExtra("contentid", Integer.valueOf(data[0]));
                AppHelper.startDetailActivity(activity, intent,
                        Integer.valueOf(data[1]));
                AppHelper.applyPageTransition(activity, 0);
            } else if (url.contains("pic:")) {
                url = url.replace("pic:", "");
                if (!AppUtils.isBlank(url)) {
                    intent.setClass(activity, DrabeTroSingleImageShow.class);
                    url = url.replace("file://", "");
                    intent.putExtra("url", url);

                    activity.startActivity(intent);

                    AppHelper.applyPageTransition(activity, 0);

                }
            } else if (url.contains(".mp4")) {
                Uri uri = Uri.parse(url);
                Intent mediaIntent = new Intent(Intent.ACTION_VIEW, uri);
                mediaIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mediaIntent.setType("video/*");
                mediaIntent.setDataAndType(uri, "video/*");
                activity.startActivity(mediaIntent);
                AppHelper.applyPageTransition(activity, 0);
            } else {
                // Fallback: reuses the activity's intent and passes the link under "vedioUrl".
                intent.setClass(activity, DrabeTroWeiboLinkDetail.class);
                intent.putExtra("vedioUrl", url);
                intent.putExtra("title", "内部跳转");
                activity.startActivity(intent);
                AppHelper.applyPageTransition(activity, 0);
            }
            return url;
        }
    }

    // ------------------------------------------------
    class DetailChromeClient extends WebChromeClient {

        /**
         * The alert, confirm and prompt handlers each show a native dialog and confirm the result
         * at once, so the page never waits for the user's answer.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    AppUtils.log("test");
                                }
                            }).create().show();
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    AppUtils.log("test");
                                }
                            }).create().show();
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("提示" + defaultValue)
                    .setMessage(message)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    AppUtils.log("test");
                                }
                            }).create().show();
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // 加载页面进度条
            setTitle("页面加载中，请稍候..." + newProgress + "%");
            AppUtils.log("进度" + newProgress + "%");
            // Window progress runs from 0 to 10000, so the page percentage is scaled by 100; for
            // example, 45% becomes 4500, and the title returns to the app name at 100%.
            setProgress(newProgress * 100);
            if (newProgress == 100) {
                setTitle(R.string.app_name);
            }
        }

        @Override
        public void onRequestFocus(WebView view) {
            super.onRequestFocus(view);

        }

        @SuppressWarnings("deprecation")
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);

        }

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
    public boolean onTouch(View view, MotionEvent event) {
        // Starts from the activity's own onTouchEvent result; if the value stays false, the web
        // view handles the touch as usual.
        boolean isOnTouch = super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                AppUtils.log("lastTouchX" + touchStartX);

                touchStartX = event.getX();
                touchStartY = event.getY();
                touchDownX = event.getX();

                touchDownTime = event.getEventTime();
                isMoved = false;
                break;
            case MotionEvent.ACTION_UP:
                float touchUpX = event.getX();
                long touchUpTime = event.getEventTime();
                float XDistance = Math.abs(touchDownX - touchUpX);
                float YDistance = Math.abs(touchStartY - event.getY());
                AppUtils.log("Touch Event========" + "Distance: "
                        + XDistance + "px" + " Time: "
                        + (touchUpTime - touchDownTime) + "ms");
                // A swipe counts when horizontal travel is over 200 px and vertical travel is
                // under 100 px; for example, down at x=50 and up at x=300 with a 40 px drop gives
                // 250 > 200 going rightwards, which closes the page.
                if (touchDownX < touchUpX && XDistance > 200 && YDistance < 100) {
                    finish();
                    AppHelper.applyPageTransition(activity, 1);
                    isOnTouch = true;
                } else if (touchDownX > touchUpX && XDistance > 200
                        && YDistance < 100) {
                    // A right-to-left swipe opens comments under the same conditions as the
                    // comment button; it is consumed even when those conditions fail and nothing
                    // opens.
                    AppConfig appConfig = AppUtils.getAppConfig(activity);
                    if (sharePopup.isShowing())
                        sharePopup.dismiss();
                    if (contentId != 0 && !AppUtils.isEmpty(article)) {
                        if (article.getCommentable() != 0
                                && appConfig.getCommentSwitch() != 0
                                && article.getTopicId() != 0) {
                            Intent intent = getIntent();
                            intent.setClass(activity, DrabeTroComment.class);
                            intent.putExtra("topicid", article.getTopicId());
                            activity.startActivity(intent);
                            AppHelper.applyPageTransition(activity, 0);

                        }
                    }
                    isOnTouch = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Updated on every move so that isMovedBeyondSlop can keep its sticky result for
                // the rest of the gesture.
                isMoved = isMovedBeyondSlop(event);
                break;
        }

        return isOnTouch;
    }

    // 加载文章
    public class LoadArticleThread extends Thread {
        int contentId = 0;

        public LoadArticleThread(int contentId) {
            this.contentId = contentId;
        }

        @Override
        public void run() {

            try {
                // This runs off the main thread and reads the activity's contentId field. It does
                // not use this thread's own copy. A null article posts code 8. Any exception posts
                // code 4, as having no network does.
                article = DrabeTro.getDataManager()
                        .getArticle(DrabeTroArticaleDetail.this.contentId);
                if (AppUtils.isEmpty(article)) {
                    AppUtils.sendMessage(handler, 8);
                } else {
                    // 先存储文章
                    articleStore = new ArticleStore(activity);
                    // 缓存数据查询
                    if (!articleStore.hasArticle(DrabeTroArticaleDetail.this.contentId)) {
                        // Saved only if no copy for this id is cached yet, so an existing cached
                        // article is not overwritten.
                        articleStore.saveArticle(article);
                    }
                    articleStore.close();
                    // Posted after the store is closed; the handler then renders the article field
                    // assigned by this thread.
                    AppUtils.sendMessage(handler, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.sendMessage(handler, 4);
            }
        }
    }

}
