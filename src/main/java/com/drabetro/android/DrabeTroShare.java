/*
 * Edits and posts Sina Weibo text. The intent's extras set the starting text, the title and
 * whether this is a new status, a repost or a comment on another weibo. On send, the text is
 * checked by ShareManager, any token kept from an earlier sign-in is handed back to ShareManager,
 * and the matching ShareManager call is made. The screen closes only when that call reports it was
 * sent. It registers with ActivityTracker on creation and unregisters on destroy.
 */
package com.drabetro.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.nstv.R;
import com.drabetro.share.ShareHelper;
import com.drabetro.share.ShareManager;
import com.drabetro.share.TokenStore;
import com.drabetro.util.ActivityTracker;
import com.drabetro.util.AppHelper;
import com.drabetro.util.AppUtils;
import com.drabetro.util.UiStyles;

/**
 * Weibo editor: the text to post (defaultContent, its "###" parts joined), sent through ShareManager
 * as a new status (transmitOrComent 0), a repost (1) or a comment (2) of the weibo weiboid.
 */
public class DrabeTroShare extends Activity implements OnClickListener {

	private EditText shareText;
	/**
	 * 0 posts a new status, 1 reposts and 2 comments on the weibo named by weiboId; any other
	 * value posts a new status.
	 */
	private int transmitOrComent;
	private String shareType;
	/**
	 * The id of the weibo to repost or comment on; it is not used for a new status.
	 */
	private String weiboId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_weibo_share);
		ActivityTracker.addActivity(this);
		UiStyles.applyTitleBarColor(this);
		transmitOrComent = getIntent().getIntExtra("transmitOrComent", 0);
		shareType = getIntent().getStringExtra("shareType");
		weiboId = getIntent().getStringExtra("weiboid");
		String content = getIntent().getStringExtra("defaultContent");

		TextView backBtn = (TextView) findViewById(R.id.cancel_btn);
		TextView sendBtn = (TextView) findViewById(R.id.send_btn);
		UiStyles.setIconText(this, backBtn, R.string.txicon_goback_btn);
		sendBtn.setText(R.string.weibo_send);
		backBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_tv);
		// The repost and comment titles, set next, replace this title.
		title.setText("qq".equals(shareType) ? R.string.share_qq : R.string.share_sina);
		if (transmitOrComent == 1) {
			title.setText(R.string.weibo_repost);
		} else if (transmitOrComent == 2) {
			title.setText(R.string.weibo_comment);
		}

		shareText = (EditText) findViewById(R.id.weibo_share_text);
		// Each "###" becomes a space, so "News###Title" starts the editor as "News Title"; a
		// missing extra gives an empty editor.
		shareText.setText(content == null ? "" : content.replace("###", " ").trim());
	}

	/** Hands ShareManager the token TokenStore keeps from an earlier sign-in, if any. */
	public static void restoreToken(Activity activity) {
		TokenStore store = TokenStore.getInstance(activity);
		// Without a stored token ShareManager is left as it was.
		if (store.getToken() != null) {
			ShareManager.setToken(store.getAccessToken(), store.getAccessSecret(), store.getExpiresIn());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_btn) {
			finish();
			AppHelper.applyPageTransition(this, 1);
			return;
		}
		// only Sina weibo has an SDK here
		if (!"sina".equals(shareType) || !ShareHelper.isPlatformEnabled(this)) {
			AppUtils.showAlert(this, getString(R.string.WenXinTip), getString(R.string.WeiboNotCanUse));
			return;
		}
		String text = shareText.getText().toString();
		int check = ShareManager.checkText(text);
		// checkText returns 6 for text that can be sent. A 7 shows the empty-message warning, and
		// any other value shows the too-long warning.
		if (check != 6) {
			Toast.makeText(this, check == 7 ? R.string.Weibo_Message_NULL : R.string.Weibo_Message_LONG,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// without a token, or with an expired one, ShareManager signs in first and then sends
		restoreToken(this);
		boolean sent;
		if (transmitOrComent == 1) {
			sent = ShareManager.repostText(this, text, weiboId);
		} else if (transmitOrComent == 2) {
			sent = ShareManager.postComment(this, text, weiboId);
		} else {
			sent = ShareManager.shareText(this, text);
		}
		// A call that returns false leaves the editor open, so the text can be sent again.
		if (sent) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Removing the screen here balances the addActivity in onCreate, so the tracker keeps no
		// destroyed screen.
		ActivityTracker.removeActivity(this);
		super.onDestroy();
	}
}
