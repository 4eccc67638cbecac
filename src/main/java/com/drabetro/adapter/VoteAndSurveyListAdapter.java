/*
 * Backs a paged list of vote and survey entries for one category. loadFirstPage always asks the
 * data manager for page 1, and loadNextPage walks later pages with the page cursor. getView reads
 * the shared items list, so every entry must be a NewsItem. Each row picks its layout from the app
 * config's image position. The thumbnail is loaded remotely or from a local file, and the title is
 * coloured by whether ContentDao has recorded the content id as read.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.api.DrabeTroApi;
import com.drabetro.database.ContentDao;
import com.drabetro.exception.ApiException;
import com.drabetro.model.ListItem;
import com.drabetro.model.NewsItem;
import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;
import com.drabetro.util.BitmapUtils;

import java.io.File;
import java.util.List;

public class VoteAndSurveyListAdapter extends BaseListAdapter {

    /**
     * Held by reference, not copied; getCount and getView read it directly, so entries the caller
     * appends show up once the adapter is notified.
     */
    private List<ListItem> items;
    Activity activity;
    DrabeTroApi dataSource;
    int categoryId;
    private ColorStateList titleColor;
    private ColorStateList readTitleColor;
    /**
     * Starts at 2 because loadFirstPage always fetches page 1. setPage lets a caller move this
     * cursor.
     */
    private int page = 2;

    public VoteAndSurveyListAdapter(Activity activity, List<ListItem> items, int categoryId) {
        this.activity = activity;
        this.dataSource = DrabeTro.getDataManager();
        this.items = items;
        this.categoryId = categoryId;

        // Both colours are resolved once here, so getView only applies them and does not look up
        // resources per row.
        Resources res = activity.getBaseContext().getResources();
        titleColor = res.getColorStateList(R.color.black);
        readTitleColor = res.getColorStateList(R.color.text_secondtext_color);
    }

    /**
     * The cast throws ClassCastException if the list holds a ListItem that is not a NewsItem.
     */
    public NewsItem getNews(int position) {
        return (NewsItem) items.get(position);
    }

    @Override
    public List<ListItem> loadFirstPage(ListItem from) throws ApiException {
        // Ignores from and the page cursor. It always requests page 1 with an empty string
        // argument, so reloading the first page does not reset page.
        return dataSource.getSurveyOrVote(activity,1,"",categoryId);

    }

    /**
     * A count of zero hides the view. Any other count is shown with two spaces before the
     * localized word, e.g. 3 becomes "3  " followed by the Comment string.
     */
    public void setCommentCount(NewsItem news, TextView forView) {
        if (news.getCommentCount() == 0) {
            forView.setVisibility(View.GONE);
        } else {
            forView.setVisibility(View.VISIBLE);
            forView.setText(news.getCommentCount() + "  " + activity.getString(R.string.Comment));
        }
    }

    @Override
    public List<ListItem> loadNextPage(ListItem from) throws ApiException {
        // Requests the current page, then advances unless the call throws. On an empty result the
        // cursor steps back, so the next call asks for the same page again. For example, page 2
        // is requested and page becomes 3; an empty reply puts it back to 2.
        List<ListItem> ret = dataSource.getSurveyOrVote(activity,page,"",categoryId);
        page++;
        if (ret.size() == 0) page--;

        return ret;
    }

    /**
     * Lets a caller rewind or skip the cursor used by the next loadNextPage call, for example back
     * to 2 after a refresh.
     */
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getNews(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across inserts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentLayout = null;

        NewsItem news = (NewsItem) items.get(position);
        ViewHolder holder;
        // The layout is chosen only when a row is first inflated. A recycled row keeps the layout
        // it was created with even if the image-position setting changes later.
        if (convertView == null) {
            holder = new ViewHolder();

            if ("right".equals(AppUtils.getAppConfig(activity).getImagePosition()))
                contentLayout = LayoutInflater.from(activity).inflate(
                        R.layout.centerlist, null);
            else
                contentLayout = LayoutInflater.from(activity).inflate(
                        R.layout.centerlist_left_imageview, null);

            holder.headerLayout = (RelativeLayout) contentLayout
                    .findViewById(R.id.news_content_header_layout);
            holder.content = (TextView) contentLayout.findViewById(R.id.news_list_item_content);
            holder.title = (TextView) contentLayout.findViewById(R.id.news_list_item_title);
            holder.commentCount = (TextView) contentLayout.findViewById(R.id.news_list_item_gentie);
            holder.markView = (TextView) contentLayout.findViewById(R.id.gentie_mark);
            // The mark view is hidden once at inflation and never shown again by this adapter.
            holder.markView.setVisibility(View.GONE);
            holder.image = (ImageView) contentLayout.findViewById(R.id.news_content_header);

            contentLayout.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            contentLayout = convertView;
        }

        // 获取头图片
        if (AppUtils.isEmpty(news.getThumb())) {
            // The image and its header are hidden as a pair. Because rows are recycled, the
            // non-empty branch must make both visible again.
            holder.image.setVisibility(View.GONE);
            holder.headerLayout.setVisibility(View.GONE);
        } else {
        	
			try {
				// A value containing "http" is loaded remotely. Anything else is read as a local
				// file path, and a missing file shows the default picture.
				if(news.getThumb().contains("http")){
					
					AppUtils.displayImage(AppUtils.getImageLoader(), news.getThumb(),
							holder.image, AppUtils.getDisplayOptions(R.drawable.weibo_default_pic));
					
				}else{
					
	                File file = new File(news.getThumb());
	                if (file.exists()) {
	                    Bitmap bmp = BitmapUtils.decodeFile(file);
	                    holder.image.setImageBitmap(bmp);
	                } else {
	                    holder.image.setImageResource(R.drawable.weibo_default_pic);
	                }

				}
			} catch (Exception e) {
				
				// Any exception from the local-file path, such as a decode failure, falls back to
				// the remote image loader with the same default picture.
				AppUtils.displayImage(AppUtils.getImageLoader(), news.getThumb(),
						holder.image, AppUtils.getDisplayOptions(R.drawable.weibo_default_pic));
			}
			
            // Restores visibility that an earlier binding of this recycled row may have set to
            // GONE.
            holder.image.setVisibility(View.VISIBLE);
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        setCommentCount(news, holder.commentCount);

        holder.title.setText(news.getTitle());
        holder.content.setText(news.getDescription());

        // 判断该条新闻是否已经阅读过
        ContentDao contentDao = new ContentDao(activity);
        // A new ContentDao is opened for every bound row and closed right after the single isRead
        // lookup.
        if (contentDao.isRead(news.getContentId())) {
            holder.title.setTextColor(readTitleColor);
        } else {
            holder.title.setTextColor(titleColor);
        }
        contentDao.close();
        return contentLayout;
    }

    private class ViewHolder {
        RelativeLayout headerLayout;
        TextView content;
        TextView title;
        TextView commentCount;
        TextView markView;
        ImageView image;
    }
}
