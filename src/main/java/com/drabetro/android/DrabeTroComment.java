package com.drabetro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.adapter.CommentListAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.model.CommentActionResult;
import com.drabetro.model.CommentItem;
import com.drabetro.model.ListItem;
import com.drabetro.model.UserInfo;
import com.drabetro.nstv.R;
import com.drabetro.util.ActivityTracker;
import com.drabetro.util.AppHelper;
import com.drabetro.util.AppUtils;
import com.drabetro.util.UiStyles;
import com.drabetro.view.refresh.PullToRefreshBase;
import com.drabetro.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments of one topic (extra "topicid"), paged through CommentListAdapter. The box posts a
 * comment, or a reply to the comment tapped; a tapped comment can also be liked or reported.
 * These need a logged-in user; a refusal shows the server's text, which DrabeTroApi leaves in
 * DrabeTro.getSiteName().
 */
public class DrabeTroComment extends DrabeTroAbstractActivity implements View.OnClickListener {
	private Activity activity;
	private int topicId;
	private List<ListItem> comments = new ArrayList<ListItem>();
	private CommentListAdapter adapter;
	private PullToRefreshListView pullList;
	private EditText commentEdit;
	/** The comment the next post replies to; 0 for a new comment. */
	private int followId = 0;

	/**
	 * Message codes: 1 shows a loaded page (arg1 1: the first, obj: its rows), 2 tells that the
	 * comment was posted, 3 that a like or report was taken (arg1: the text), 4 shows a refusal or
	 * failure (obj: the text). 2 and 3 load the first page again.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.arg1 == 1) {
					comments.clear();
				}
				// a refused page comes back as null
				if (msg.obj != null) {
					comments.addAll((List<ListItem>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				pullList.setHasMoreData(AppUtils.getPageInfo(activity, -6, topicId + "").hasMore());
				pullList.onPullDownRefreshComplete();
				pullList.onPullUpRefreshComplete();
				break;
			case 2:
				commentEdit.setText("");
				commentEdit.setHint(R.string.comment_hint);
				followId = 0;
				AppUtils.showToast(activity, getString(R.string.Weibo_Comment_Success));
				loadComments(true);
				break;
			case 3:
				AppUtils.showToast(activity, getString(msg.arg1));
				loadComments(true);
				break;
			case 4:
				AppUtils.showToast(activity, (String) msg.obj);
				pullList.onPullDownRefreshComplete();
				pullList.onPullUpRefreshComplete();
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_comment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTracker.addActivity(this);
		activity = this;
		topicId = getIntent().getIntExtra("topicid", 0);

		UiStyles.applyTitleBarColor(activity);
		TextView backButton = (TextView) findViewById(R.id.cancel_btn);
		UiStyles.setIconText(activity, backButton, R.string.txicon_goback_btn);
		backButton.setOnClickListener(this);
		findViewById(R.id.send_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.comment_title);
		commentEdit = (EditText) findViewById(R.id.comment_edit);
		findViewById(R.id.comment_send_btn).setOnClickListener(this);

		pullList = (PullToRefreshListView) findViewById(R.id.comment_listview);
		pullList.setPullLoadEnabled(false);
		pullList.setScrollLoadEnabled(true);
		adapter = new CommentListAdapter(activity, activity, comments, topicId);
		ListView listView = pullList.getRefreshableView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showActions(adapter.itemAt(position));
			}
		});
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadComments(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadComments(false);
			}
		});
		loadComments(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			AppHelper.applyPageTransition(activity, 1);
			break;
		case R.id.comment_send_btn:
			sendComment();
			break;
		}
	}

	/** Loads the first page (replacing the list) or the next one, off the main thread. */
	private void loadComments(final boolean first) {
		if (!AppUtils.isNetworkAvailable(activity)) {
			handler.obtainMessage(4, getString(R.string.net_isnot_response)).sendToTarget();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					List<ListItem> rows;
					if (first) {
						rows = adapter.loadFirstPage(null);
						adapter.setPage(2);
					} else {
						rows = adapter.loadNextPage(null);
					}
					handler.obtainMessage(1, first ? 1 : 0, 0, rows).sendToTarget();
				} catch (ApiException e) {
					handler.obtainMessage(4, e.getMessage()).sendToTarget();
				}
			}
		}.start();
	}

	/** The logged-in user's auth token; null after sending a logged-out user to the login screen. */
	private String userAuth() {
		UserInfo user = AppUtils.getUserInfo(activity);
		if (user.getUserId() != 0) {
			return user.getAuthToken();
		}
		Intent intent = new Intent(activity, DrabeTroLoginActivity.class);
		intent.putExtra("isRegistActivity", 0);
		activity.startActivity(intent);
		AppHelper.applyPageTransition(activity, 0);
		return null;
	}

	private void sendComment() {
		final String content = commentEdit.getText().toString().trim();
		if (AppUtils.isEmpty(content)) {
			AppUtils.showToast(activity, getString(R.string.Weibo_Message_NULL));
			return;
		}
		final String auth = userAuth();
		if (auth == null) {
			return;
		}
		final int follow = followId;
		new Thread() {
			@Override
			public void run() {
				try {
					if (DrabeTro.getDataManager().sendComment(activity, topicId, auth, follow, content, 0)) {
						AppUtils.sendMessage(handler, 2);
					} else {
						handler.obtainMessage(4, DrabeTro.getSiteName()).sendToTarget();
					}
				} catch (ApiException e) {
					handler.obtainMessage(4, e.getMessage()).sendToTarget();
				}
			}
		}.start();
	}

	/** A tapped comment: reply to it, like it or report it. */
	private void showActions(final CommentItem item) {
		new AlertDialog.Builder(activity).setTitle(item.getNickname())
				.setItems(R.array.comment_actions, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							followId = item.getCommentId();
							commentEdit.setHint(getString(R.string.comment_reply_to) + item.getNickname());
							commentEdit.requestFocus();
						} else {
							rateComment(item.getCommentId(), which == 1);
						}
					}
				}).show();
	}

	/** Likes (support) or reports the comment. */
	private void rateComment(final int commentId, final boolean support) {
		final String auth = userAuth();
		if (auth == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					CommentActionResult result = support
							? DrabeTro.getDataManager().supportComment(activity, commentId, auth)
							: DrabeTro.getDataManager().reportComment(activity, commentId, auth);
					if (result != null && result.isSuccess()) {
						handler.obtainMessage(3, support ? R.string.comment_liked : R.string.comment_reported, 0)
								.sendToTarget();
					} else {
						handler.obtainMessage(4, DrabeTro.getSiteName()).sendToTarget();
					}
				} catch (ApiException e) {
					handler.obtainMessage(4, e.getMessage()).sendToTarget();
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.removeActivity(this);
		super.onDestroy();
	}
}
