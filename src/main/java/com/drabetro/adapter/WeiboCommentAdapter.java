/*
 * Lists the comments on one weibo post. Each load wraps the single result of getWeiboComments into
 * a one-element list. The first page passes empty last-id and last-time values, and later pages
 * take both values from the CommentReply given as from. getView binds the avatar, name, verified
 * badge, formatted time, and content with URLs, #topics# and @mentions coloured. Row 0 is not
 * clickable.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.api.DrabeTroApi;
import com.drabetro.exception.ApiException;
import com.drabetro.model.CommentItem;
import com.drabetro.model.CommentReply;
import com.drabetro.model.ListItem;
import com.drabetro.model.WeiboUser;
import com.drabetro.nstv.R;
import com.drabetro.util.AppUtils;
import com.drabetro.util.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeiboCommentAdapter extends BaseListAdapter {
	private List<CommentItem> comments;
	Activity activity;
	DrabeTroApi dataSource;
	private String weiboId;
	boolean isFirst = true;

	public WeiboCommentAdapter(String weiboId, Activity activity,
			List<CommentItem> comments) {
		this.comments = comments;
		this.activity = activity;
		this.dataSource = DrabeTro.getDataManager();
		this.weiboId = weiboId;
	}

	public CommentItem getComment(int position) {
		return comments.get(position);
	}

	@Override
	public List<ListItem> loadFirstPage(ListItem from) throws ApiException {
		List<ListItem> ret = new ArrayList<ListItem>();

		// The whole reply object is added as one ListItem, so the list always has exactly one
		// element.
		ret.add(dataSource.getWeiboComments(weiboId, "", ""));

		return ret;
	}

	@Override
	public List<ListItem> loadNextPage(ListItem from) throws ApiException {
		// The cursor comes from the previous reply. Passing anything other than a CommentReply
		// throws ClassCastException.
		final CommentReply reply = (CommentReply) from;
		List<ListItem> ret = new ArrayList<ListItem>();

		ret.add(dataSource.getWeiboComments(weiboId, reply.getLastId(),
				reply.getLastTime()));

		return ret;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return getComment(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowLayout = null;

		CommentItem comment = comments.get(position);
		WeiboUser user = comment.getUser();

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			rowLayout = LayoutInflater.from(activity).inflate(
					R.layout.app_weibo_comment_list, null);

			holder.avatar = (ImageView) rowLayout
					.findViewById(R.id.user_header);
			holder.verifiedFlag = (ImageView) rowLayout
					.findViewById(R.id.user_header_flag);
			holder.userName = (TextView) rowLayout
					.findViewById(R.id.user_name);
			holder.time = (TextView) rowLayout
					.findViewById(R.id.weibo_ctime);
			holder.content = (TextView) rowLayout
					.findViewById(R.id.weibo_content);

			rowLayout.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			rowLayout = convertView;
		}

		holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);

		AppUtils.displayImage(AppUtils.getImageLoader(), user.getAvatar(),
				holder.avatar, AppUtils.getDisplayOptions(R.drawable.weibo_default_pic));
		
		holder.userName.setText(user.getName());
		// Only verified type 1 gets the yellow badge. Resource 0 clears any badge left on a
		// recycled row.
		if (user.getVerifiedType() == 1) {
			holder.verifiedFlag
					.setBackgroundResource(R.drawable.weibo_v_yellow);
		} else {
			holder.verifiedFlag.setBackgroundResource(0);
		}

		try {
			// The time string is parsed as an Integer before formatting. If parsing or formatting
			// throws, the text is left unchanged, so a recycled row keeps its earlier time.
			holder.time.setText(DateUtil.formatTime(Integer.valueOf(comment
					.getTime())));
		} catch (Exception e) {
		}

		// 高亮链接
		try {
			Pattern p = Pattern
					.compile("((http://|https://){1}[\\w\\.\\-/:]+)|(#(.+?)#)|(@[\\u4e00-\\u9fa5\\w\\-]+)");
			Matcher m = p.matcher(comment.getContent());

			SpannableString spannable = new SpannableString(
					comment.getContent());
			while (m.find()) {
				spannable.setSpan(new ForegroundColorSpan(Color.argb(255, 54,
						92, 124)), m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.content.setText(spannable);
		} catch (Exception e) {
			// Any exception while building spans falls back to the plain content.
			holder.content.setText(comment.getContent());
		}
		return rowLayout;
	}

	@Override
	public boolean isEnabled(int position) {
		// Position 0 is disabled; every other position uses the base class rule.
		if (position == 0)
			return false;
		return super.isEnabled(position);
	}

	private class ViewHolder {
		TextView userName;
		TextView time;
		TextView content;
		ImageView avatar;
		ImageView verifiedFlag;
	}

}
