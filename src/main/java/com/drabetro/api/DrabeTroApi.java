/*
 * Wraps the news server's mobile endpoint. Each public method builds a query URI through buildUri,
 * loads one of two shared static request objects with parameters, runs it through execute, and
 * turns the JSON reply into a model object, a list or a raw JSONObject. init must run first: it
 * creates the singleton and stores the host, path, context and both request objects in static
 * fields that every call reads. Many methods check the reply's boolean state and return null when
 * it is false, and the paged list methods save paging state and first-page replies through
 * AppUtils and DbOperations. File uploads go through HttpUtil.upload, and submitBaoliao runs
 * uploadFiles before it posts the tip with the returned file ids.
 */
package com.drabetro.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.drabetro.android.DrabeTro;
import com.drabetro.database.DbOperations;
import com.drabetro.exception.ApiException;
import com.drabetro.exception.EmptyDataException;
import com.drabetro.exception.ImageLoadException;
import com.drabetro.exception.NetworkException;
import com.drabetro.exception.ServerException;
import com.drabetro.exception.ServerException2;
import com.drabetro.model.ActionItem;
import com.drabetro.model.ActivityDetail;
import com.drabetro.model.ActivitySignup;
import com.drabetro.model.AppConfig;
import com.drabetro.model.AppItem;
import com.drabetro.model.ArticleDetail;
import com.drabetro.model.ColumnItem;
import com.drabetro.model.CommentActionResult;
import com.drabetro.model.CommentItem;
import com.drabetro.model.CommentReply;
import com.drabetro.model.FormField;
import com.drabetro.model.LinkContent;
import com.drabetro.model.ListItem;
import com.drabetro.model.LiveDetail;
import com.drabetro.model.LiveItem;
import com.drabetro.model.GalleryResponse;
import com.drabetro.model.NewsSummaryItem;
import com.drabetro.model.PageInfo;
import com.drabetro.model.PictureDetail;
import com.drabetro.model.PictureItem;
import com.drabetro.model.SpecialDetail;
import com.drabetro.model.SpecialItem;
import com.drabetro.model.SurveyDetail;
import com.drabetro.model.UploadInfo;
import com.drabetro.model.UploadResult;
import com.drabetro.model.UserInfo;
import com.drabetro.model.VideoDetail;
import com.drabetro.model.VideoItem;
import com.drabetro.model.VoteDetail;
import com.drabetro.model.WeatherInfo;
import com.drabetro.model.WeatherItem;
import com.drabetro.model.WeiboDetail;
import com.drabetro.model.WeiboIndex;
import com.drabetro.http.GetRequest;
import com.drabetro.http.PostRequest;
import com.drabetro.util.AppUtils;
import com.drabetro.util.FormFile;
import com.drabetro.util.HttpUtil;
import com.drabetro.util.ResponseDecoder;
import com.drabetro.nstv.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API client
 */
public class DrabeTroApi {

    /**
     * Server authority that buildUri puts into every URI. It is static, so it holds whatever the
     * latest constructor or setHost call stored, for all instances at once.
     */
    private static String host;

    /**
     * Encoded path appended after the host, by default mobile/index.php. Every endpoint shares it
     * and differs only in the app, controller and action query parameters.
     */
    private static String path;

    /**
     * Shared GET request used by every read method. Each call gives it a fresh builder first, then
     * adds its own parameters, then executes it, and that order has to be kept when adding a new
     * endpoint.
     */
    private static GetRequest getRequest;

    /**
     * Shared POST request used by the submit, login, vote and comment methods in the same builder,
     * then parameters, then execute order. uploadFile and uploadFiles also set its builder even
     * though their bytes go out through HttpUtil.
     */
    private static PostRequest postRequest;
    /**
     * Used to look up the localized strings placed in ApiException messages, so it must be set
     * before any request can fail.
     */
    private static Context context;
    /**
     * Singleton handed out by getInstance; it stays null until init has run once.
     */
    private static DrabeTroApi instance;

    /**
     * Default setup used when init is called with dev false: built-in host and path, plus new
     * request objects that replace any earlier ones.
     */
    private DrabeTroApi(Context context) {
        DrabeTroApi.setContext(context);
        DrabeTroApi.setHost("api.news.example");
        DrabeTroApi.setPath("mobile/index.php");
        postRequest = new PostRequest();
        getRequest = new GetRequest();
    }

    /**
     * Setup used when init is called with dev true. The host and path come from the caller and are
     * written to the static fields shared by every instance.
     */
    private DrabeTroApi(String host, String path, Context context) {
        DrabeTroApi.setContext(context);
        DrabeTroApi.setHost(host);
        DrabeTroApi.setPath(path);
        postRequest = new PostRequest();
        getRequest = new GetRequest();
    }


    /**
     * 初始化接口实例
     *
     * @param context
     * @param host    dev 为 true 时传入的地址与路径
     */
    public static DrabeTroApi init(Context context, boolean dev, String[] host) {
        // dev false keeps the built-in host and path. dev true takes host[0] as the authority and
        // host[1] as the encoded path, so the array needs at least two entries. Each call builds a
        // new instance and overwrites the static host, path, context and request objects that
        // earlier instances also read.
        if (dev == false) {
            instance = new DrabeTroApi(context);
        } else {
            instance = new DrabeTroApi(host[0], host[1], context);
        }
        return instance;
    }


    /**
     * Sends the request and returns its raw reply, which every caller casts to String.
     * ClientProtocolException keeps its own message and must be caught before IOException, its
     * superclass. ImageLoadException from send becomes the host-not-found message and any other
     * IOException the no-response message. PostRequest objects are passed here as well, so
     * PostRequest is assignable to GetRequest.
     */
    private static Object execute(GetRequest request)
            throws ApiException, ImageLoadException {
        try {
            return request.send();
        } catch (ClientProtocolException e) {
            throw new ApiException(e.getMessage());
        } catch (ImageLoadException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.host_not_find));
        } catch (IOException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.net_not_response));
        }
    }


    /**
     * Replaces the context used for error messages by every method of every instance, not just
     * this one.
     */
    public static void setContext(Context context) {
        DrabeTroApi.context = context;
    }

    /**
     * Returns whatever instance the most recent init call created, or null if init has not run
     * yet.
     */
    public static DrabeTroApi getInstance() {
        return DrabeTroApi.instance;
    }

    public static void setHost(String host) {
        DrabeTroApi.host = host;
    }

    private static Uri.Builder buildUri(String app, String controller, String action) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http");
        builder.authority(host);
        builder.appendEncodedPath(path);
        builder.appendQueryParameter("app", app);
        builder.appendQueryParameter("controller", controller);
        builder.appendQueryParameter("action", action);
        return builder;
    }

    public static void setPath(String path) {
        DrabeTroApi.path = path;
    }

    /**
     * 获取每个分类的slide信息
     */
    public GalleryResponse getSlide(int catid, String channelName, String time) throws ApiException {
        // Returns a GalleryResponse built from the whole reply together with the passed catid and
        // channel name when state is true. A false state or a caught ImageLoadException gives
        // null. JSON and ServerException failures both surface as the same wrong-data-type
        // ApiException.
        Uri.Builder builder = buildUri("mobile", "content", "slide");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("catid", catid);
        DrabeTroApi.getRequest.addParam("time", time);
        try {
            Object result = DrabeTroApi.execute(DrabeTroApi.getRequest);
            JSONObject json = new JSONObject((String) result);
            Boolean state = json.getBoolean("state");
            if (state) {
                return new GalleryResponse(json, catid, channelName);
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return null;
    }

    /**
     * 启动业务数据
     */
    public AppConfig getSplash(int screenWidth, int screenHeight)
            throws ApiException, ServerException {
        // Sends the screen width and height as strings with a fixed system name, client version
        // and type. The AppConfig is read from the reply's data object. A ServerException raised
        // inside the try block is turned into ApiException by the catch below rather than passed
        // on.
        Uri.Builder builder = buildUri("mobile", "index", "splash");
        DrabeTroApi.postRequest.setBuilder(builder);
        DrabeTroApi.postRequest.addParam("system_name", "android");
        DrabeTroApi.postRequest.addParam("screen_width", String.valueOf(screenWidth));
        DrabeTroApi.postRequest.addParam("screen_height", String.valueOf(screenHeight));
        DrabeTroApi.postRequest.addParam("version", "2.0.0");
        DrabeTroApi.postRequest.addParam("type", "mobile");
        try {
            Object result = DrabeTroApi.execute(DrabeTroApi.postRequest);
            JSONObject json = new JSONObject((String) result);
            Boolean state = json.getBoolean("state");
            if (state) {
                return new AppConfig(json.getJSONObject("data"));
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return null;
    }

    /**
     * Uploads the file as a multipart part named avatar, with userauth as an extra form field,
     * then reads UserInfo from the data object. A missing file or failed upload becomes
     * NetworkException. A JSON or ServerException while parsing is printed and, like a false
     * state, yields null.
     */
    public UserInfo uploadAvatar(File file, String userauth)
            throws ApiException, ServerException2, NetworkException {
        String result;
        try {
            Uri.Builder builder = buildUri("mobile", "member", "avatar");
            FormFile formFile = new FormFile(new FileInputStream(file),
                    file.getName(), "avatar", "application/octet-stream");
            Map<String, String> map = new HashMap<String, String>();
            map.put("userauth", userauth);
            result = HttpUtil.upload(builder.toString(), map, formFile);
        } catch (FileNotFoundException e) {
            throw new NetworkException("file not found!");
        } catch (IOException e) {
            throw new NetworkException("file upload faild");
        }

        try {
            JSONObject json = new JSONObject(result);
            boolean state = json.getBoolean("state");
            if (state) {
                return new UserInfo(json.getJSONObject("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ServerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据cityid获取指定天气信息
     *
     * @param cityName    城市名称
     */
    public WeatherInfo getWeather(Activity activity, String cityId, String cityName)
            throws ApiException {
        // Sends both the weather id and the city name. Nothing is cached unless state is true.
        Uri.Builder builder = buildUri("mobile", "weather", "weather");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("weatherid", cityId);
        DrabeTroApi.getRequest.addParam("cityname", cityName);
        try {
            Object result = DrabeTroApi.execute(DrabeTroApi.getRequest);
            JSONObject json = new JSONObject((String) result);
            Boolean state = json.getBoolean("state");
            if (state) {
                // The raw reply and its save time are written before WeatherInfo is built. A
                // failure while building it still leaves the new cache and timestamp in place.
                AppUtils.saveWeatherInfo(activity, (String) result);
                // 记录缓存时间
                AppUtils.saveWeatherTime(activity, System.currentTimeMillis());
                return new WeatherInfo(json.getJSONObject("data"));
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (Exception e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return null;
    }

    /**
     * 报名活动提交数据接口
     */
    public UploadResult submitActivity(int contentID, String userAuth, ArrayList<FormField> params)
            throws ApiException {
        // Returns an UploadResult built from the full reply whatever its state, so the caller
        // reads success from that object. It is null only when ImageLoadException is caught.
        UploadResult result = null;
        Uri.Builder builder = buildUri("mobile", "activity", "add");
        DrabeTroApi.postRequest.setBuilder(builder);
        DrabeTroApi.postRequest.addParam("contentid", contentID);
        DrabeTroApi.postRequest.addParam("userauth", userAuth);
        // A field is posted only when AppUtils.isEmpty rejects neither its key nor its value. For
        // example, a field with key name and an empty value is left out entirely rather than sent
        // blank.
        for (int i = 0, size = params.size(); i < size; i++) {
            if (AppUtils.isEmpty(params.get(i).getKey()) == false && AppUtils.isEmpty(params.get(i).getValue()) == false) {
                DrabeTroApi.postRequest
                        .addParam(params.get(i).getKey(), params.get(i).getValue());
            }
        }
        try {
            Object response = DrabeTroApi.execute(DrabeTroApi.postRequest);
            JSONObject json = new JSONObject((String) response);
            result = new UploadResult(json);
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return result;
    }

    /**
     * 意见反馈提交数据接口
     */
    public UploadResult submitFeedback(String userAuth, String contentComment, String email,
                                       String disp) throws ApiException {
        // Posts the user's text and email along with the version name taken from the stored
        // context. system_version is the word Android followed directly by Build.VERSION.RELEASE,
        // with no space between them.
        UploadResult result = null;
        Uri.Builder builder = buildUri("mobile", "index", "feedback");
        DrabeTroApi.postRequest.setBuilder(builder);
        DrabeTroApi.postRequest.addParam("userauth", userAuth);
        DrabeTroApi.postRequest.addParam("content", contentComment);
        DrabeTroApi.postRequest.addParam("email", email);
        DrabeTroApi.postRequest.addParam("app_version", AppUtils.getVersionName(DrabeTroApi.context));
        DrabeTroApi.postRequest.addParam("system_version", "Android" + Build.VERSION.RELEASE);
        try {
            Object response = DrabeTroApi.execute(DrabeTroApi.postRequest);
            JSONObject json = new JSONObject((String) response);
            // As in the other submit methods, the UploadResult is built from the whole reply
            // whether state is true or false.
            result = new UploadResult(json);
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return result;
    }

    /**
     * 提交爆料数据接口
     *
     * @param content   爆料
     * @param mobile    手机号
     * @param fileId    待上传的文件，上传后的文件id之间用逗号分割
     */
    public UploadResult submitBaoliao(String title, String content, String name, String mobile,
                                      String email, List<File> fileId, String videoPath) throws ApiException,
            ServerException2, NetworkException {
        // Every file is uploaded before the tip's own builder is set. uploadFiles sets the upload
        // builder on the shared postRequest, so setting the baoliao builder afterwards is what
        // points the final request at the tip action.
        UploadResult result = null;
        StringBuilder sb = new StringBuilder();
        try {
            List<Integer> list = uploadFiles(fileId);
            // Joins the returned ids with commas and no trailing separator. Ids 12, 15 and 20
            // become 12,15,20, a single id gives just that id, and an empty file list leaves the
            // string empty.
            for (int i = 0, size = list.size(); i < size; i++) {
                if (i == (size - 1)) {
                    sb.append(list.get(i));
                } else {
                    sb.append(list.get(i) + ",");
                }
            }
        } catch (Exception e) {
            // A failed upload fails the tip: it is not sent without its pictures.
            throw e;
        }
        Uri.Builder builder = buildUri("mobile", "baoliao", "baoliao");
        DrabeTroApi.postRequest.setBuilder(builder);
        // The video and image fields are sent on both branches, as an empty string when there is
        // nothing to attach, so the form always carries both.
        if (AppUtils.isEmpty(videoPath) == false) {
            DrabeTroApi.postRequest.addParam("video", videoPath);
        } else {
            DrabeTroApi.postRequest.addParam("video", "");
        }
        if (sb != null && AppUtils.isEmpty(sb.toString()) == false) {
            DrabeTroApi.postRequest.addParam("image", sb.toString());
        } else {
            DrabeTroApi.postRequest.addParam("image", "");
        }
        DrabeTroApi.postRequest.addParam("content", content);
        DrabeTroApi.postRequest.addParam("title", title);
        DrabeTroApi.postRequest.addParam("name", name);
        DrabeTroApi.postRequest.addParam("email", email);
        DrabeTroApi.postRequest.addParam("phone", mobile);
        // The UploadResult comes from the whole reply whatever its state, and is null only if
        // ImageLoadException is caught.
        try {
            Object response = DrabeTroApi.execute(DrabeTroApi.postRequest);
            JSONObject json = new JSONObject((String) response);
            result = new UploadResult(json);
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return result;
    }

    /**
     * 上传单个文件
     */
    public UploadInfo uploadFile(File file) throws ApiException, ServerException2, NetworkException {
        // Uploads one file as the part file1 and returns an UploadInfo parsed from the whole reply
        // without checking state. File and transport errors become NetworkException. A JSON or
        // ServerException while parsing is printed and gives null.
        String result;
        try {
            Uri.Builder builder = buildUri("mobile", "upload", "upload");
            FormFile formFile = new FormFile(new FileInputStream(file),
                    file.getName(), "file1", "application/octet-stream");
            // The shared postRequest receives the upload builder, while the upload itself goes to
            // builder.toString() through HttpUtil.upload.
            DrabeTroApi.postRequest.setBuilder(builder);
            result = HttpUtil.upload(builder.toString(), formFile);

        } catch (FileNotFoundException e) {
            throw new NetworkException("file not found!");
        } catch (IOException e) {
            throw new NetworkException("file upload faild");
        }

        try {
            JSONObject json = new JSONObject(result);
            return new UploadInfo(json);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ServerException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArticleDetail getArticle(int contentid) throws ApiException,
            ServerException2, NetworkException {
        // Fetches one article by content id and builds ArticleDetail from the data object. It
        // returns null when state is false or ImageLoadException is caught; the other single-item
        // getters in this class follow the same pattern.
        ArticleDetail articleDetail = null;
        Uri.Builder builder = buildUri("mobile", "article", "content");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("contentid", contentid);
        try {
            Object result = DrabeTroApi.execute(DrabeTroApi.getRequest);
            JSONObject json = new JSONObject((String) result);
            Boolean state = json.getBoolean("state");
            if (state) {
                articleDetail = new ArticleDetail(json.getJSONObject("data"));
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return articleDetail;
    }

    /**
     * Looks up a weibo entry by a string id. Its catch-all Exception branch turns a
     * ServerException or a cast failure into the wrong-data-type ApiException as well.
     */
    public WeiboDetail getWeibo(String weiboId) throws ApiException {
        WeiboDetail weiboDetail = null;
        Uri.Builder builder = buildUri("mobile", "weibo", "content");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("id", weiboId);
        try {
            Object result = DrabeTroApi.execute(DrabeTroApi.getRequest);
            JSONObject json = new JSONObject((String) result);
            Boolean state = json.getBoolean("state");
            if (state) {
                weiboDetail = new WeiboDetail(json.getJSONObject("data"));
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (Exception e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return weiboDetail;
    }

    /**
     * Passes the raw reply through ResponseDecoder.decode. If that throws anything, the reply is
     * returned unchanged, so the caller can hand either form to JSONObject. In this class only
     * getComments uses it.
     */
    public String decodeResponse(Object response) {
        String result;
        try {
            result = ResponseDecoder.decode((String) response);
        } catch (Exception e) {
            result = (String) response;
        }
        return result;
    }

    /**
     * 获取跳转列表对象
     *
     * @param activity 用于缓存栏目数据对象
     * @return 应用入口列表
     */
    public ArrayList<AppItem> getAppConfig(Activity activity) throws ApiException,
            EmptyDataException {
        // Fetches the app entry list with a fixed version and type. The raw reply is saved through
        // AppUtils.saveAppConfig before any item is parsed, then one AppItem is built per data
        // element. A false state or a caught ImageLoadException gives null.
        Uri.Builder builder = buildUri("mobile", "index", "app");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("version", "2.0.0");
        DrabeTroApi.getRequest.addParam("type", "mobile");
        ArrayList<AppItem> list = new ArrayList<AppItem>();
        JSONObject json = null;
        try {
            String result = (String) DrabeTroApi.execute(DrabeTroApi.getRequest);
            json = new JSONObject(result.toString());
            Boolean state = json.getBoolean("state");
            if (state) {
                // 保存首页栏目数据json
                AppUtils.saveAppConfig(activity, result.toString());
                // 数据解析出错时返回已解析的条目
                try {
                    JSONArray data;
                    data = json.getJSONArray("data");
                    int num = data.length();
                    // An empty data array throws EmptyDataException, which the catch just below
                    // absorbs, so the caller gets an empty list rather than the declared
                    // exception.
                    if (num == 0) {
                        throw new EmptyDataException();
                    }
                    if (num != 0) {
                        for (int i = 0; i < num; i++) {
                            list.add(new AppItem(data.getJSONObject(i)));
                        }
                    }
                } catch (Exception e) {
                }
                return list;
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (Exception e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return null;
    }

    /**
     * 获取栏目列表
     */
    public List<ColumnItem> getCategories() throws ApiException {
        // Posts with no parameters and numbers each ColumnItem by its position in data, starting
        // at 0. data is read with getString and parsed again, so both a JSON array and a string
        // holding one are accepted.
        List<ColumnItem> list = new ArrayList<ColumnItem>();
        Uri.Builder builder = buildUri("mobile", "content", "category");
        DrabeTroApi.postRequest.setBuilder(builder);
        try {
            Object response = DrabeTroApi.execute(DrabeTroApi.postRequest);
            JSONObject json = new JSONObject((String) response);
            Boolean state = json.getBoolean("state");
            if (state) {
                JSONArray data = new JSONArray(json.getString("data"));
                int num = data.length();
                for (int i = 0; i < num; i++) {
                    list.add(new ColumnItem(data.getJSONObject(i), i));
                }
                return list;
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return null;
    }

    /**
     * 获取所有评论
     *
     * @param activity 用于缓存页面评论数据对象
     */
    public List<ListItem> getComments(Activity activity, int id, int page, String time)
            throws ApiException {
        // Fetches one page of comments for a topic. Its paging record lives under group -6 with
        // the topic id as a note, so each topic keeps its own record.
        Uri.Builder builder = buildUri("mobile", "comment", "index");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("topicid", id);
        DrabeTroApi.getRequest.addParam("page", page);
        DrabeTroApi.getRequest.addParam("time", time);
        List<ListItem> list = new ArrayList<ListItem>();
        // Only the more flag of this record is changed below; the stored page and time are saved
        // back as they were read.
        PageInfo pageInfo = AppUtils.getPageInfo(activity, -6, id + "");
        try {
            Object result = DrabeTroApi.execute(DrabeTroApi.getRequest);
            // The reply goes through decodeResponse before parsing, so both a raw reply and one
            // that ResponseDecoder can decode are accepted here.
            JSONObject json = new JSONObject(decodeResponse(result));
            Boolean state = json.getBoolean("state");
            if (state) {
                JSONArray data = json.getJSONArray("data");
                int num = data.length();
                for (int i = 0; i < num; i++) {
                    list.add(new CommentItem(data.getJSONObject(i)));
                }
                pageInfo.setHasMore(json.getBoolean("more"));
                DbOperations.saveGroupSingleByNote(activity, -6, pageInfo, id + "");
                return list;
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return null;
    }

    /**
     * 栏目列表接口
     */
    public List<ListItem> getContents(Activity activity, int catid, int page, String keyword,
                                      String time) throws ApiException {
        // Same catid endpoint as getContentList, but with no caching and no paging record. The
        // list is returned even when state is false or ImageLoadException is caught, so an empty
        // list rather than null means no data.
        List<ListItem> list = new ArrayList<ListItem>();
        Uri.Builder builder = buildUri("mobile", "content", "index");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("catid", catid);
        DrabeTroApi.getRequest.addParam("page", page);
        DrabeTroApi.getRequest.addParam("time", time);
        DrabeTroApi.getRequest.addParam("keyword", keyword);
        try {
            Object result = DrabeTroApi.execute(DrabeTroApi.getRequest);
            JSONObject json = new JSONObject((String) result);
            Boolean state = json.getBoolean("state");
            // time is read before state is checked, so a reply with no time field fails as
            // ApiException even when state is false.
            String time_key = json.getString("time");
            if (state) {
                JSONArray data = new JSONArray(json.getString("data"));
                int num = data.length();
                for (int i = 0; i < num; i++) {
                    list.add(new NewsSummaryItem(data.getJSONObject(i), catid, time_key));
                }
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return list;
    }

    /**
     * @param activity 上下文对象，缓存时使用
     * @param id       根目录类型的id
     * @param page     列表页码
     * @param keyWord  关键字
     * @param time     最新更新时间戳
     */
    public List<ListItem> getContentList(Activity activity, int id, int page, String keyWord,
                                         String time, String disp) throws ApiException {
        Uri.Builder builder = buildUri("mobile", "content", "index");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("catid", id);
        DrabeTroApi.getRequest.addParam("page", page);
        DrabeTroApi.getRequest.addParam("time", time);
        DrabeTroApi.getRequest.addParam("keyword", keyWord);
        List<ListItem> list = new ArrayList<ListItem>();
        // The stored paging record for this category id. It is saved back only when state is true.
        PageInfo pageInfo = AppUtils.getPageInfo(activity, id);
        try {
            Object response = DrabeTroApi.execute(DrabeTroApi.getRequest);
            JSONObject json = new JSONObject((String) response);
            String time_key = json.getString("time");
            boolean state = json.getBoolean("state");
            // Only the first page resets the stored time and more flag from this reply, and it
            // does so before state is checked.
            if (page == 1) {
                pageInfo.setTime(time_key);
                pageInfo.setHasMore(json.getBoolean("more"));
            }
            if (state) {
                JSONArray data = json.getJSONArray("data");
                int num = data.length();
                for (int i = 0; i < num; i++) {
                    list.add(new NewsSummaryItem(data.getJSONObject(i), id, time_key));
                }
                // The stored page advances only if the page held items. Asking for page 3 and
                // getting none stores page 2, the last page that returned data. A non-empty first
                // page also replaces the cached news list for this category through DbOperations,
                // keyed with disp.
                if (list.size() > 0) {
                    pageInfo.setPage(page);
                    if (page == 1) {
                        DbOperations.replaceNewsList(activity, list, id, disp);
                    }
                } else {
                    pageInfo.setPage(page - 1);
                }
                pageInfo.setHasMore(json.getBoolean("more"));
                DbOperations.saveGroupSingle(activity, id, pageInfo);
                return list;
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            // 数据格式错误时返回 null
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return null;
    }

    /**
     * Unlike the other paged lists, it starts from a new PageInfo rather than a stored one, and
     * saves it through AppUtils.savePageInfo under last_request_group_pic_time.
     */
    public List<PictureItem> getPictures(Activity activity, int page, String time)
            throws ApiException, ServerException2, NetworkException {
        Uri.Builder builder = buildUri("mobile", "picture", "index");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("page", page);
        DrabeTroApi.getRequest.addParam("time", time);
        List<PictureItem> list = new ArrayList<PictureItem>();
        PageInfo pageInfo = new PageInfo();
        try {
            Object result = DrabeTroApi.execute(DrabeTroApi.getRequest);
            JSONObject json = new JSONObject((String) result);
            String time_key = json.getString("time");
            // Page 1 takes its time from the reply and, on a true state, caches the raw reply as
            // first_page_group_info. Later pages copy the time saved earlier, so the stored time
            // comes from the most recent successful first-page load.
            if (page == 1) {
                pageInfo.setTime(time_key);
                if (json.getBoolean("state")) {
                    AppUtils.saveResponse(activity, (String) result,
                            "first_page_group_info");
                }
            } else {
                pageInfo.setTime(AppUtils.getPageInfo(activity, "last_request_group_pic_time").getTime());
            }
            Boolean state = json.getBoolean("state");
            if (state) {
                JSONArray data = json.getJSONArray("data");
                int num = data.length();
                for (int i = 0; i < num; i++) {
                    list.add(new PictureItem(data.getJSONObject(i), time_key));
                }
                // Same page bookkeeping as the other lists. An empty page stores page minus one,
                // so the saved page stays at the last page that returned items.
                if (list.size() > 0) {
                    pageInfo.setPage(page);
                } else {
                    pageInfo.setPage(page - 1);
                }
                pageInfo.setHasMore(json.getBoolean("more"));
                AppUtils.savePageInfo(activity, pageInfo, "last_request_group_pic_time");
                return list;
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return null;
    }

    /**
     * @param type 0 为问卷，1 为投票
     */
    public List<ListItem> getSurveyOrVote(Activity activity, int page, String time, int type)
            throws ApiException {
        // type 0 selects the survey endpoint and type 1 the vote endpoint. Any other value leaves
        // builder null and matches none of the caching or saving branches below.
        Uri.Builder builder = null;
        switch (type) {
            case 0:
                builder = buildUri("mobile", "survey", "index");
                break;
            case 1:
                builder = buildUri("mobile", "vote", "index");
                break;
            default:
                break;
        }
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("page", page);
        DrabeTroApi.getRequest.addParam("time", time);
        List<ListItem> list = new ArrayList<ListItem>();
        PageInfo pageInfo = AppUtils.getPageInfo(activity, type);
        try {
            Object result = DrabeTroApi.execute(DrabeTroApi.getRequest);
            JSONObject json = new JSONObject((String) result);
            String time_key = json.getString("time");
            Boolean state = json.getBoolean("state");
            // On the first page the reply's time is always stored. The raw reply is cached as
            // first_page_survey_info or first_page_vote_info, and the more flag is copied, only
            // when state is true.
            if (page == 1) {
                pageInfo.setTime(time_key);
                if (state) {
                    switch (type) {
                        case 0:
                            AppUtils.saveResponse(activity, (String) result,
                                    "first_page_survey_info");
                            break;
                        case 1:
                            AppUtils.saveResponse(activity, (String) result,
                                    "first_page_vote_info");
                            break;
                        default:
                            break;
                    }
                    pageInfo.setHasMore(json.getBoolean("more"));
                }
            }
            if (state) {
                JSONArray data = json.getJSONArray("data");
                int num = data.length();
                for (int i = 0; i < num; i++) {
                    list.add(new NewsSummaryItem(data.getJSONObject(i), time_key));
                }
                // Page bookkeeping as in the other lists. The record is then saved under group -3
                // for surveys and -2 for votes.
                if (list.size() > 0) {
                    pageInfo.setPage(page);
                } else {
                    pageInfo.setPage(page - 1);
                }
                pageInfo.setHasMore(json.getBoolean("more"));
                switch (type) {
                    case 0:
                        DbOperations.saveGroupSingle(activity, -3, pageInfo);
                        break;
                    case 1:
                        DbOperations.saveGroupSingle(activity, -2, pageInfo);
                        break;
                    default:
                        break;
                }
                return list;
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return null;
    }

    /**
     * On success, caches the raw reply as first_page_special_info_slide and returns the slide
     * items tagged with the reply's time. No paging state is kept. A reply without a time field
     * fails before state is checked.
     */
    public List<ListItem> getSpecialSlide(Activity activity, String time) throws ApiException {
        Uri.Builder builder = buildUri("mobile", "special", "slide");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("time", time);
        List<ListItem> list = new ArrayList<ListItem>();
        try {
            Object result = DrabeTroApi.execute(DrabeTroApi.getRequest);
            JSONObject json = new JSONObject((String) result);
            String time_key = json.getString("time");
            Boolean state = json.getBoolean("state");
            if (state) {
                AppUtils.saveResponse(activity, (String) result,
                        "first_page_special_info_slide");
                JSONArray data = json.getJSONArray("data");
                int num = data.length();
                for (int i = 0; i < num; i++) {
                    list.add(new SpecialItem(data.getJSONObject(i), time_key));
                }
                return list;
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return null;
    }

    /**
     * 上传所有文件
     *
     * @return fileID
     */
    public List<Integer> uploadFiles(List<File> files) throws ApiException, ServerException2,
            NetworkException {
        // Uploads the files one at a time, in list order, each as its own request, and collects
        // the file id from each reply, so the returned ids line up with the input files. The first
        // failure ends the loop and throws, and ids of files already uploaded are not returned.
        List<Integer> list = new ArrayList<Integer>();
        String result = null;
        try {
            for (int i = 0, size = files.size(); i < size; i++) {
                Uri.Builder builder = buildUri("mobile", "upload", "upload");
                FormFile formFile = new FormFile(new FileInputStream(files.get(i)), files.get(i)
                        .getName(), "file1", "application/octet-stream");
                DrabeTroApi.postRequest.setBuilder(builder);
                result = HttpUtil.upload(builder.toString(), formFile);
                JSONObject json = new JSONObject(result);
                UploadInfo uploadInfo = new UploadInfo(json);
                list.add(uploadInfo.getFileId());
            }
        } catch (FileNotFoundException e) {
            throw new NetworkException("file not found!");
        } catch (IOException e) {
            throw new NetworkException("file upload faild");
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ServerException2();
        }
        return list;
    }

    /**
     * 用户登陆接口
     */
    public JSONObject login(String userName, String password) throws ApiException {
        // Returns the whole reply as a JSONObject without looking at state, leaving success and
        // message handling to the caller. It is null only if ImageLoadException is caught.
        Uri.Builder builder = buildUri("mobile", "member", "login");
        DrabeTroApi.postRequest.setBuilder(builder);
        DrabeTroApi.postRequest.addParam("username", userName);
        DrabeTroApi.postRequest.addParam("password", password);
        JSONObject json = null;
        try {
            Object response = DrabeTroApi.execute(DrabeTroApi.postRequest);
            json = new JSONObject((String) response);
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return json;
    }

    /**
     * 用户注册接口
     */
    public JSONObject register(String userName, String email, String password) throws ApiException {
        // Like login, hands back the parsed reply unchecked. The caller must read state and any
        // message itself.
        Uri.Builder builder = buildUri("mobile", "member", "register");
        DrabeTroApi.postRequest.setBuilder(builder);
        DrabeTroApi.postRequest.addParam("username", userName);
        DrabeTroApi.postRequest.addParam("email", email);
        DrabeTroApi.postRequest.addParam("password", password);
        JSONObject json = null;
        try {
            Object response = DrabeTroApi.execute(DrabeTroApi.postRequest);
            json = new JSONObject((String) response);
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return json;
    }

    /**
     * 评论提交数据接口
     *
     * @param topicid       主题id
     * @param userAuth      用户身份验证
     * @param followID      被评论者id
     * @param isAnonymous    是否是匿名评论
     */
    public boolean sendComment(Activity activity, int topicid, String userAuth, int followID, String contentComment, int isAnonymous) throws ApiException {
        // DrabeTro.setSiteName is cleared before the request and set to the server's message when
        // state is false. After the call it holds either the cleared value or the latest rejection
        // message, and the boolean result is true only on a true state.
        DrabeTro.setSiteName("");
        Uri.Builder builder = buildUri("mobile", "comment", "comment");
        DrabeTroApi.postRequest.setBuilder(builder);
        DrabeTroApi.postRequest.addParam("topicid", topicid);
        DrabeTroApi.postRequest.addParam("followid", followID);
        DrabeTroApi.postRequest.addParam("anonymous", isAnonymous);
        DrabeTroApi.postRequest.addParam("content", contentComment);
        DrabeTroApi.postRequest.addParam("userauth", userAuth);
        boolean result = false;
        try {
            Object response = DrabeTroApi.execute(DrabeTroApi.postRequest);
            JSONObject json = new JSONObject((String) response);
            Boolean state = json.getBoolean("state");
            if (state) {                //  评论发表成功
                result = true;
            } else {
                DrabeTro.setSiteName(json.getString("message"));
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (Exception e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return result;
    }

    /**
     * 链接详情
     *
     * @param contentid 详情主题id
     */
    public LinkContent getLink(int contentid) throws ApiException, ServerException2,
            NetworkException {
        // Fetches link content by id and builds LinkContent from the data object. It returns null
        // on a false state or a caught ImageLoadException.
        LinkContent linkContent = null;
        Uri.Builder builder = buildUri("mobile", "link", "content");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("contentid", contentid);
        try {
            Object result = DrabeTroApi.execute(DrabeTroApi.getRequest);
            JSONObject json = new JSONObject((String) result);
            Boolean state = json.getBoolean("state");
            if (state) {
                linkContent = new LinkContent(json.getJSONObject("data"));
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return linkContent;
    }

    /**
     * 问卷调查上传接口
     */
    public UploadResult submitSurvey(int contentID, String userAuth,
                                     ArrayList<FormField> fieldParams) throws ApiException {
        // Each field can contribute two pairs, its key and value and its second key and value, and
        // each pair is sent only when both parts are non-empty. For example, key q1 with an empty
        // value and second key q1_other with value text sends only q1_other.
        UploadResult result = null;
        Uri.Builder builder = buildUri("mobile", "survey", "answer");
        DrabeTroApi.postRequest.setBuilder(builder);
        DrabeTroApi.postRequest.addParam("contentid", contentID);
        DrabeTroApi.postRequest.addParam("userauth", userAuth);
        for (int i = 0, size = fieldParams.size(); i < size; i++) {
            if (AppUtils.isEmpty(fieldParams.get(i).getKey()) == false
                    && AppUtils.isEmpty(fieldParams.get(i).getValue()) == false) {
                AppUtils.log("Tool.isStringDataNull(filedsParams.get(i).getValue()"
                        + AppUtils.isEmpty(fieldParams.get(i).getValue()));
                DrabeTroApi.postRequest.addParam(fieldParams.get(i).getKey(), fieldParams.get(i)
                        .getValue());
            }
            if (AppUtils.isEmpty(fieldParams.get(i).getSecondKey()) == false
                    && AppUtils.isEmpty(fieldParams.get(i).getSecondValue()) == false) {
                DrabeTroApi.postRequest.addParam(fieldParams.get(i).getSecondKey(), fieldParams
                        .get(i).getSecondValue());
            }
        }
        try {
            Object response = DrabeTroApi.execute(DrabeTroApi.postRequest);
            JSONObject json = new JSONObject((String) response);
            result = new UploadResult(json);
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return result;
    }

    /**
     * 发送邮件找回密码接口
     */
    public UploadResult getPassword(String username, String email) throws ApiException {
        // Asks the server to email a password reset for the username and email given. UploadResult
        // is built from the full reply regardless of state.
        UploadResult result = null;
        Uri.Builder builder = buildUri("mobile", "member", "getpassword");
        DrabeTroApi.postRequest.setBuilder(builder);
        DrabeTroApi.postRequest.addParam("username", username);
        DrabeTroApi.postRequest.addParam("email", email);
        try {
            Object response = DrabeTroApi.execute(DrabeTroApi.postRequest);
            JSONObject json = new JSONObject((String) response);
            result = new UploadResult(json);
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return result;
    }

    /**
     * 根据weiboId获取相关评论
     *
     * @param weiboId    微博Id
     * @param lastid 分页id
     * @param time   最后更新时间
     */
    public CommentReply getWeiboComments(String weiboId, String lastid, String time)
            throws ApiException {
        // Pages by the last id and last time passed in rather than by a page number. CommentReply
        // is built from the whole reply, not just data, and the result is null on a false state.
        CommentReply commentReply = null;
        Uri.Builder builder = buildUri("mobile", "weibo", "comments");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("id", weiboId);
        DrabeTroApi.getRequest.addParam("lastid", lastid);
        DrabeTroApi.getRequest.addParam("lasttime", time);
        try {
            Object result = DrabeTroApi.execute(DrabeTroApi.getRequest);
            JSONObject json = new JSONObject((String) result);
            Boolean state = json.getBoolean("state");
            if (state) {
                commentReply = new CommentReply(json);
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (Exception e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return commentReply;
    }

    /**
     * 获取推荐天气城市列表
     */
    public ArrayList<WeatherItem> getWeatherList(Activity activity) throws ApiException {
        // The raw reply is passed to AppUtils.saveWeatherCities before it is parsed or its state
        // checked, so the save happens whatever the reply says.
        ArrayList<WeatherItem> items = null;
        Uri.Builder builder = buildUri("mobile", "weather", "index");
        DrabeTroApi.getRequest.setBuilder(builder);
        items = new ArrayList<WeatherItem>();
        try {
            Object result = DrabeTroApi.execute(DrabeTroApi.getRequest);
            AppUtils.saveWeatherCities(activity, (String) result);
            JSONObject json = new JSONObject((String) result);
            Boolean state = json.getBoolean("state");
            if (state) {
                JSONArray data = json.getJSONArray("data");
                int num = data.length();
                for (int i = 0; i < num; i++) {
                    items.add(new WeatherItem(data.getJSONObject(i)));
                }
            } else {
                // A false state or a caught ImageLoadException returns null, while a true state
                // with an empty data array returns an empty list.
                items = null;
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
            items = null;
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (Exception e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return items;
    }

    /**
     * 获取专题
     *
     * @param activity 上下文对象
     */
    public List<ListItem> getSpecialList(Activity activity, int page, String time)
            throws ApiException {
        // Special-topic list. Its paging record is group -5, and the raw first page is cached as
        // first_page_special_info.
        Uri.Builder builder = buildUri("mobile", "special", "index");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("page", page);
        DrabeTroApi.getRequest.addParam("time", time);
        List<ListItem> list = new ArrayList<ListItem>();
        PageInfo pageInfo = AppUtils.getPageInfo(activity, -5);
        try {
            Object response = DrabeTroApi.execute(DrabeTroApi.getRequest);
            JSONObject json = new JSONObject((String) response);
            String time_key = json.getString("time");
            Boolean state = json.getBoolean("state");
            if (page == 1) {
                pageInfo.setTime(time_key);
                if (state) {
                    AppUtils.saveResponse(activity, (String) response,
                            "first_page_special_info");
                }
                // On the first page the more flag is copied even when state is false.
                // getSurveyOrVote, by contrast, copies it only on success.
                pageInfo.setHasMore(json.getBoolean("more"));
            }
            if (state) {
                JSONArray data = json.getJSONArray("data");
                int num = data.length();
                for (int i = 0; i < num; i++) {
                    list.add(new SpecialItem(data.getJSONObject(i), time_key));
                }
                if (list.size() > 0) {
                    pageInfo.setPage(page);
                } else {
                    pageInfo.setPage(page - 1);
                }
                pageInfo.setHasMore(json.getBoolean("more"));
                DbOperations.saveGroupSingle(activity, -5, pageInfo);
                return list;
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return null;
    }

    /**
     * 投票提交数据接口
     *
     * @param optionId  选项ID 多个之间用,分割
     */
    public JSONObject vote(int contentID, String optionId, String userAuth) throws ApiException {
        // optionId is posted as given, so several options must already be comma-joined by the
        // caller. The raw reply comes back unchecked, as with login.
        Uri.Builder builder = buildUri("mobile", "vote", "vote");
        DrabeTroApi.postRequest.setBuilder(builder);
        DrabeTroApi.postRequest.addParam("contentid", contentID);
        DrabeTroApi.postRequest.addParam("optionid", optionId);
        DrabeTroApi.postRequest.addParam("userauth", userAuth);
        JSONObject json = null;
        try {
            Object response = DrabeTroApi.execute(DrabeTroApi.postRequest);
            json = new JSONObject((String) response);
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (Exception e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return json;
    }

    /**
     * Pages the weibo index by the last id and time, and builds WeiboIndex from the whole reply.
     * It returns null on a false state.
     */
    public WeiboIndex getWeiboIndex(String lastId, String lastTime) throws ApiException {
        WeiboIndex index = null;
        Uri.Builder builder = buildUri("mobile", "weibo", "index");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("lastid", lastId);
        DrabeTroApi.getRequest.addParam("lasttime", lastTime);
        try {
            Object result = DrabeTroApi.execute(DrabeTroApi.getRequest);
            JSONObject json = new JSONObject((String) result);
            Boolean state = json.getBoolean("state");
            if (state) {
                index = new WeiboIndex(json);
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (Exception e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return index;
    }

    /**
     * Fetches one picture set by content id and builds PictureDetail from data. It returns null on
     * a false state or a caught ImageLoadException.
     */
    public PictureDetail getPicture(int contentid) throws ApiException, ServerException2,
            NetworkException {
        PictureDetail pictureDetail = null;
        Uri.Builder builder = buildUri("mobile", "picture", "content");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("contentid", contentid);
        try {
            Object result = DrabeTroApi.execute(DrabeTroApi.getRequest);
            JSONObject json = new JSONObject((String) result);
            Boolean state = json.getBoolean("state");
            if (state) {
                pictureDetail = new PictureDetail(json.getJSONObject("data"));
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return pictureDetail;
    }

    /**
     * 获取活动列表
     *
     * @param activity 上下文对象
     */
    public List<ListItem> getActivityList(Activity activity, int page, String time)
            throws ApiException {
        // Activity list. Its paging record is group -1, and the raw first page is cached as
        // first_page_action_info when state is true.
        Uri.Builder builder = buildUri("mobile", "activity", "index");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("page", page);
        DrabeTroApi.getRequest.addParam("time", time);
        List<ListItem> list = new ArrayList<ListItem>();
        PageInfo pageInfo = AppUtils.getPageInfo(activity, -1);
        try {
            Object response = DrabeTroApi.execute(DrabeTroApi.getRequest);
            JSONObject json = new JSONObject((String) response);
            String time_key = json.getString("time");
            boolean state = json.getBoolean("state");
            if (page == 1) {
                pageInfo.setTime(time_key);
                if (state) {
                    AppUtils.saveResponse(activity, (String) response,
                            "first_page_action_info");
                }
                pageInfo.setHasMore(json.getBoolean("more"));
            }
            if (state) {
                JSONArray data = json.getJSONArray("data");
                int num = data.length();
                for (int i = 0; i < num; i++) {
                    list.add(new ActionItem(data.getJSONObject(i), time_key));
                }
                if (list.size() > 0) {
                    pageInfo.setPage(page);
                } else {
                    pageInfo.setPage(page - 1);
                }
                pageInfo.setHasMore(json.getBoolean("more"));
                DbOperations.saveGroupSingle(activity, -1, pageInfo);
                return list;
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return null;
    }

    /**
     * Fetches a special topic by content id and builds SpecialDetail from data, or returns null on
     * a false state.
     */
    public SpecialDetail getSpecial(int contentid) throws ApiException {
        SpecialDetail specialDetail = null;
        Uri.Builder builder = buildUri("mobile", "special", "content");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("contentid", contentid);
        try {
            Object result = DrabeTroApi.execute(DrabeTroApi.getRequest);
            JSONObject json = new JSONObject((String) result);
            Boolean state = json.getBoolean("state");
            if (state) {
                specialDetail = new SpecialDetail(json.getJSONObject("data"));
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return specialDetail;
    }

    /**
     * 获取直播数据
     */
    public List<ListItem> getLiveList(Activity context, int page, String time)
            throws ApiException {
        // The parameter named context shadows the static field, so the error messages below use
        // DrabeTroApi.context explicitly. The paging record is group -7, and the raw first page is
        // cached as first_page_live_info.
        Uri.Builder builder = buildUri("mobile", "live", "index");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("page", page);
        DrabeTroApi.getRequest.addParam("time", time);
        List<ListItem> list = new ArrayList<ListItem>();
        PageInfo pageInfo = AppUtils.getPageInfo(context, -7);
        try {
            Object response = DrabeTroApi.execute(DrabeTroApi.getRequest);
            JSONObject json = new JSONObject((String) response);
            String time_key = json.getString("time");
            boolean state = json.getBoolean("state");
            if (page == 1) {
                pageInfo.setTime(time_key);
                if (state) {
                    AppUtils.saveResponse(context, (String) response,
                            "first_page_live_info");
                }
                pageInfo.setHasMore(json.getBoolean("more"));
            }
            if (state) {
                JSONArray data = json.getJSONArray("data");
                int num = data.length();
                for (int i = 0; i < num; i++) {
                    list.add(new LiveItem(data.getJSONObject(i), time_key));
                }
                if (list.size() > 0) {
                    pageInfo.setPage(page);
                } else {
                    pageInfo.setPage(page - 1);
                }
                pageInfo.setHasMore(json.getBoolean("more"));
                DbOperations.saveGroupSingle(context, -7, pageInfo);
                return list;
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return null;
    }

    /**
     * Fetches one live item by content id and builds LiveDetail from data. It returns null on a
     * false state or a caught ImageLoadException.
     */
    public LiveDetail getLive(int contentid) throws ApiException {
        LiveDetail liveDetail = null;
        Uri.Builder builder = buildUri("mobile", "live", "content");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("contentid", contentid);
        try {
            Object result = DrabeTroApi.execute(DrabeTroApi.getRequest);
            JSONObject json = new JSONObject((String) result);
            Boolean state = json.getBoolean("state");
            if (state) {
                liveDetail = new LiveDetail(json.getJSONObject("data"));
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return liveDetail;
    }

    /**
     * 获取视屏列表数据
     */
    public List<ListItem> getVideoList(Activity activity, int page, String time)
            throws ApiException {
        // Video list. Its paging record is group -4, and the raw first page is cached as
        // first_page_video_info when state is true.
        Uri.Builder builder = buildUri("mobile", "video", "index");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("page", page);
        DrabeTroApi.getRequest.addParam("time", time);
        List<ListItem> list = new ArrayList<ListItem>();
        PageInfo pageInfo = AppUtils.getPageInfo(activity, -4);
        try {
            Object response = DrabeTroApi.execute(DrabeTroApi.getRequest);
            JSONObject json = new JSONObject((String) response);
            String time_key = json.getString("time");
            boolean state = json.getBoolean("state");
            if (page == 1) {
                pageInfo.setTime(time_key);
                if (state) {
                    AppUtils.saveResponse(activity, (String) response,
                            "first_page_video_info");
                }
                pageInfo.setHasMore(json.getBoolean("more"));
            }
            if (state) {
                JSONArray data = json.getJSONArray("data");
                int num = data.length();
                for (int i = 0; i < num; i++) {
                    list.add(new VideoItem(data.getJSONObject(i), time_key));
                }
                if (list.size() > 0) {
                    pageInfo.setPage(page);
                } else {
                    pageInfo.setPage(page - 1);
                }
                pageInfo.setHasMore(json.getBoolean("more"));
                DbOperations.saveGroupSingle(activity, -4, pageInfo);
                return list;
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return null;
    }

    /**
     * Fetches one video by content id and builds VideoDetail from data, or returns null on a false
     * state.
     */
    public VideoDetail getVideo(int contentid) throws ApiException {
        VideoDetail videoDetail = null;
        Uri.Builder builder = buildUri("mobile", "video", "content");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("contentid", contentid);
        try {
            Object result = DrabeTroApi.execute(DrabeTroApi.getRequest);
            JSONObject json = new JSONObject((String) result);
            Boolean state = json.getBoolean("state");
            if (state) {
                videoDetail = new VideoDetail(json.getJSONObject("data"));
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return videoDetail;
    }

    /**
     * 评论 顶操作
     *
     * @param commentID 评论id
     */
    public CommentActionResult supportComment(Activity activity, int commentID, String userAuth)
            throws ApiException {
        // Clears the DrabeTro site name first, as sendComment does. On a true state it returns a
        // CommentActionResult built from data and marked successful; otherwise it stores the
        // server message there and returns null.
        DrabeTro.setSiteName("");
        Uri.Builder builder = buildUri("mobile", "comment", "support");
        DrabeTroApi.postRequest.setBuilder(builder);
        DrabeTroApi.postRequest.addParam("commentid", commentID);
        DrabeTroApi.postRequest.addParam("userauth", userAuth);
        CommentActionResult result = null;
        try {
            Object response = DrabeTroApi.execute(DrabeTroApi.postRequest);
            JSONObject json = new JSONObject((String) response);
            Boolean state = json.getBoolean("state");
            if (state) {
                result = new CommentActionResult(json.getJSONObject("data"));
                result.setIsSuccess(json.getBoolean("state"));
            } else {
                DrabeTro.setSiteName(json.getString("message"));
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return result;
    }

    /**
     * Fetches the signup form for an activity and builds ActivitySignup from data. It returns null
     * on a false state.
     */
    public ActivitySignup getActivitySignup(int contentID) throws ApiException {
        ActivitySignup signup = null;
        Uri.Builder builder = buildUri("mobile", "activity", "signup");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("contentid", contentID);
        try {
            Object result = DrabeTroApi.execute(DrabeTroApi.getRequest);
            JSONObject json = new JSONObject((String) result);
            Boolean state = json.getBoolean("state");
            if (state) {
                signup = new ActivitySignup(json.getJSONObject("data"));
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return signup;
    }

    /**
     * 评论 举报操作
     *
     * @param commentID 评论id
     */
    public CommentActionResult reportComment(Activity activity, int commentID, String userAuth)
            throws ApiException {
        // Same flow as supportComment against the report action. The result is null when the
        // server rejects the request, and its message is left in DrabeTro.
        DrabeTro.setSiteName("");
        Uri.Builder builder = buildUri("mobile", "comment", "report");
        DrabeTroApi.postRequest.setBuilder(builder);
        DrabeTroApi.postRequest.addParam("commentid", commentID);
        DrabeTroApi.postRequest.addParam("userauth", userAuth);
        CommentActionResult result = null;
        try {
            Object response = DrabeTroApi.execute(DrabeTroApi.postRequest);
            JSONObject json = new JSONObject((String) response);
            Boolean state = json.getBoolean("state");
            if (state) {
                result = new CommentActionResult(json.getJSONObject("data"));
                result.setIsSuccess(json.getBoolean("state"));
            } else {
                DrabeTro.setSiteName(json.getString("message"));
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return result;
    }

    /**
     * 活动详情接口
     */
    public ActivityDetail getActivity(int contentid) throws ApiException {
        // Fetches activity details by content id and builds ActivityDetail from data. It returns
        // null on a false state or a caught ImageLoadException.
        ActivityDetail detail = null;
        Uri.Builder builder = buildUri("mobile", "activity", "content");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("contentid", contentid);
        try {
            Object result = DrabeTroApi.execute(DrabeTroApi.getRequest);
            JSONObject json = new JSONObject((String) result);
            Boolean state = json.getBoolean("state");
            if (state) {
                detail = new ActivityDetail(json.getJSONObject("data"));
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return detail;
    }

    /**
     * 投票详情页面接口
     *
     * @param contentID 详情id
     */
    public VoteDetail getVote(int contentID) throws ApiException {
        // Fetches a vote's details by content id and builds VoteDetail from data, or returns null
        // on a false state.
        VoteDetail detail = null;
        Uri.Builder builder = buildUri("mobile", "vote", "content");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("contentid", contentID);
        try {
            Object result = DrabeTroApi.execute(DrabeTroApi.getRequest);
            JSONObject json = new JSONObject((String) result);
            Boolean state = json.getBoolean("state");
            if (state) {
                detail = new VoteDetail(json.getJSONObject("data"));
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return detail;
    }

    /**
     * 问卷详情接口
     *
     * @param contentID 详情id
     */
    public SurveyDetail getSurvey(int contentID) throws ApiException {
        // Fetches a survey's details by content id and builds SurveyDetail from data. It returns
        // null on a false state or a caught ImageLoadException.
        SurveyDetail detail = null;
        Uri.Builder builder = buildUri("mobile", "survey", "content");
        DrabeTroApi.getRequest.setBuilder(builder);
        DrabeTroApi.getRequest.addParam("contentid", contentID);
        try {
            Object result = DrabeTroApi.execute(DrabeTroApi.getRequest);
            JSONObject json = new JSONObject((String) result);
            Boolean state = json.getBoolean("state");
            if (state) {
                detail = new SurveyDetail(json.getJSONObject("data"));
            }
        } catch (ImageLoadException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        } catch (ServerException e) {
            throw new ApiException(DrabeTroApi.context.getString(R.string.wrong_data_type));
        }
        return detail;
    }
}
