// Stand-in for Tencent XG push's text message (not served by any registry): the text the push
// service delivered (XGPushBaseReceiver).
package com.tencent.android.tpush;

public class XGPushTextMessage {
	private final String content;

	public XGPushTextMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
