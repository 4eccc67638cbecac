package com.drabetro.cmsview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.model.CommentItem;

/**
 * One quoted reply under a comment: author and text in a box. Boxes are stacked, each drawing its
 * top and sides; the last one (isLast) also closes the stack at the bottom.
 */
public class SubCommentView extends LinearLayout {

	private final Paint border = new Paint();
	private final boolean isLast;

	/** index is the reply's display position (the caller insets the box by it). */
	public SubCommentView(Context context, AttributeSet attrs, CommentItem reply, int index,
			boolean isLast) {
		super(context, attrs);
		this.isLast = isLast;
		setOrientation(VERTICAL);
		setWillNotDraw(false);
		border.setColor(0xFFCCCCCC);
		int pad = (int) (6 * getResources().getDisplayMetrics().density);

		TextView name = new TextView(context);
		name.setTextSize(12);
		name.setTextColor(0xFF888888);
		name.setText(reply.getNickname() + "[" + reply.getLocation() + "]");
		name.setPadding(pad, pad, pad, 0);
		addView(name);

		TextView content = new TextView(context);
		content.setText(reply.getContent());
		content.setPadding(pad, pad / 2, pad, pad);
		addView(content);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight() - 1;
		float bottom = getHeight() - 1;
		canvas.drawLine(left, 0, right, 0, border);
		canvas.drawLine(left, 0, left, bottom, border);
		canvas.drawLine(right, 0, right, bottom, border);
		if (isLast) {
			canvas.drawLine(left, bottom, right, bottom, border);
		}
	}
}
