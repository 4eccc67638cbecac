// Stand-in for the app's bundled Weibo sign-in SDK (not served by any registry): the outcome of
// WeiboSdk.authorize.
package com.drabetro.share.weibo.sdk;

import android.os.Bundle;

public interface AuthListener {

	void onComplete(Bundle values);

	void onCancel();

	void onError(AuthError e);

	void onWeiboException(WeiboException e);
}
