/*
 * Works in two modes picked by the "weiboid" extra. Without it, the list shows the timeline
 * through PostAdapter; LoadTask fetches each page after lastId and lastTime from the previous one,
 * and tapping a post starts this activity again with that post's id. With it, the list shows the
 * post's comments through WeiboCommentAdapter; LoadTask fetches the post on its first run only,
 * then a comment page continuing from lastReply. The more button hides while a load runs and comes
 * back only if the page reports more; repost and comment open DrabeTroShare, follow goes through
 * ShareManager.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.adapter.WeiboCommentAdapter;
import com.drabetro.adapter.WeiboPicsAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.model.CommentItem;
import com.drabetro.model.CommentReply;
import com.drabetro.model.ListItem;
import com.drabetro.model.WeiboDetail;
import com.drabetro.model.WeiboIndex;
import com.drabetro.model.WeiboUser;
import com.drabetro.nstv.R;
import com.drabetro.share.ShareManager;
import com.drabetro.util.ActivityTracker;
import com.drabetro.util.AppHelper;
import com.drabetro.util.AppUtils;
import com.drabetro.util.DateUtil;
import com.drabetro.util.UiStyles;

import java.util.ArrayList;
import java.util.List;

/**
 * The official weibo: the timeline, paged by the last id and time; started with a weiboid, that
 * post with its pictures and comments, and repost, comment (DrabeTroShare) and follow (ShareManager).
 */
public class DrabeTroWeibo extends Activity implements OnClickListener {

	/**
	 * Null in timeline mode; in detail mode the post's id, also handed to the share screen.
	 */
	private String weiboId;
	/**
	 * Set by the first successful detail load and reused afterwards, so the post block and its
	 * pictures are drawn once.
	 */
	private WeiboDetail post;
	private List<WeiboDetail> posts = new ArrayList<WeiboDetail>();
	/**
	 * Empty strings ask for the first timeline page; each loaded page replaces them with its own
	 * last id and time.
	 */
	private String lastId = "";
	private String lastTime = "";
	private List<CommentItem> comments = new ArrayList<CommentItem>();
	/**
	 * Null until the first comment page arrives; it decides between loadFirstPage and
	 * loadNextPage.
	 */
	private CommentReply lastReply;
	/**
	 * Whichever adapter the mode uses; in detail mode it is the same object as commentAdapter,
	 * which is kept typed for loading.
	 */
	private BaseAdapter adapter;
	private WeiboCommentAdapter commentAdapter;
	private TextView moreBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_weibo);
		ActivityTracker.addActivity(this);
		UiStyles.applyTitleBarColor(this);
		weiboId = getIntent().getStringExtra("weiboid");

		TextView backBtn = (TextView) findViewById(R.id.cancel_btn);
		UiStyles.setIconText(this, backBtn, R.string.txicon_goback_btn);
		backBtn.setOnClickListener(this);
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_tv)).setText(weiboId == null ? R.string.weibo_title : R.string.detail);
		moreBtn = (TextView) findViewById(R.id.weibo_more);
		moreBtn.setOnClickListener(this);
		findViewById(R.id.weibo_repost).setOnClickListener(this);
		findViewById(R.id.weibo_comment).setOnClickListener(this);
		findViewById(R.id.weibo_follow).setOnClickListener(this);

		ListView list = (ListView) findViewById(R.id.weibo_listview);
		if (weiboId == null) {
			adapter = new PostAdapter();
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(DrabeTroWeibo.this, DrabeTroWeibo.class);
					// Positions index posts directly, since this list has no header rows.
					intent.putExtra("weiboid", posts.get(position).getId());
					startActivity(intent);
					AppHelper.applyPageTransition(DrabeTroWeibo.this, 0);
				}
			});
		} else {
			// comments is shared with the adapter: LoadTask appends to it and then notifies.
			adapter = commentAdapter = new WeiboCommentAdapter(weiboId, this, comments);
		}
		list.setAdapter(adapter);
		new LoadTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			AppHelper.applyPageTransition(this, 1);
			break;
		case R.id.weibo_more:
			// Hidden before the load so a second tap cannot start another load of the same page;
			// onPostExecute decides whether it comes back.
			moreBtn.setVisibility(View.GONE);
			new LoadTask().execute();
			break;
		case R.id.weibo_repost:
		case R.id.weibo_comment:
			Intent intent = new Intent(this, DrabeTroShare.class);
			// 1 asks the share screen for a repost, 2 for a comment.
			intent.putExtra("transmitOrComent", v.getId() == R.id.weibo_repost ? 1 : 2);
			intent.putExtra("shareType", "sina");
			intent.putExtra("weiboid", weiboId);
			startActivity(intent);
			AppHelper.applyPageTransition(this, 0);
			break;
		case R.id.weibo_follow:
			DrabeTroShare.restoreToken(this);
			// Follows the author of the shown post, read from post.
			ShareManager.follow(this, post.getUser().getId());
			break;
		}
	}

	/** Author, text and time of a post into a view of layout app_weibo_comment_list. */
	private void showPost(View view, WeiboDetail item) {
		WeiboUser user = item.getUser();
		AppUtils.displayImage(AppUtils.getImageLoader(), user.getAvatar(),
				(ImageView) view.findViewById(R.id.user_header),
				AppUtils.getDisplayOptions(R.drawable.weibo_default_pic));
		// Type 1 gets the yellow badge; any other sets resource 0, which clears a badge left on a
		// recycled row.
		view.findViewById(R.id.user_header_flag).setBackgroundResource(
				user.getVerifiedType() == 1 ? R.drawable.weibo_v_yellow : 0);
		((TextView) view.findViewById(R.id.user_name)).setText(user.getName());
		((TextView) view.findViewById(R.id.weibo_content)).setText(item.getContent());
		((TextView) view.findViewById(R.id.weibo_ctime)).setText(DateUtil.formatTimestamp(item.getTime()));
	}

	private class PostAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return posts.size();
		}

		@Override
		public Object getItem(int position) {
			return posts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is safe to reuse because showPost overwrites every field it shows.
			View view = convertView != null ? convertView : LayoutInflater.from(DrabeTroWeibo.this)
					.inflate(R.layout.app_weibo_comment_list, null);
			showPost(view, posts.get(position));
			return view;
		}
	}

	/** The next timeline page, or the post (once) and its next page of comments. */
	private class LoadTask extends AsyncTask<Void, Void, Void> {
		/**
		 * After a successful run exactly one of index or detail is set; after an ApiException
		 * neither is, and error holds the text.
		 */
		private WeiboIndex index;
		private WeiboDetail detail;
		private CommentReply reply;
		private String error;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (weiboId == null) {
					index = DrabeTro.getDataManager().getWeiboIndex(lastId, lastTime);
				} else {
					// Once post is set, later runs skip the post request and only fetch comments.
					detail = post != null ? post : DrabeTro.getDataManager().getWeibo(weiboId);
					List<ListItem> page = lastReply == null ? commentAdapter.loadFirstPage(null)
							: commentAdapter.loadNextPage(lastReply);
					// Element 0 of the adapter's page is taken as the CommentReply carrying the
					// comments and the more flag.
					reply = (CommentReply) page.get(0);
				}
			} catch (ApiException e) {
				error = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Starts false so a failed load leaves the more button hidden.
			boolean more = false;
			if (index != null) {
				posts.addAll(index.getList());
				lastId = index.getLastId();
				lastTime = index.getLastTime();
				more = index.hasMore();
			} else if (detail != null) {
				// The post block and its picture grid are filled only on the first successful
				// load.
				if (post == null) {
					post = detail;
					View block = findViewById(R.id.weibo_post);
					block.setVisibility(View.VISIBLE);
					showPost(block, post);
					((GridView) findViewById(R.id.weibo_pics)).setAdapter(
							new WeiboPicsAdapter(DrabeTroWeibo.this, post.getPics()));
				}
				if (reply != null) {
					comments.addAll(reply.getComments());
					lastReply = reply;
					more = reply.hasMore();
				}
			} else {
				// Reached on an ApiException, or when getWeiboIndex gave null without one, which
				// shows the generic text.
				AppUtils.showToast(DrabeTroWeibo.this,
						error != null ? error : getString(R.string.wrong_data_null));
			}
			moreBtn.setVisibility(more ? View.VISIBLE : View.GONE);
			// The adapters read posts and comments directly, so they are told of the appended rows
			// here.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the addActivity call in onCreate.
		ActivityTracker.removeActivity(this);
		super.onDestroy();
	}
}
