package com.drabetro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots, one per page; the current page's dot is highlighted. */
public class PageIndicatorView extends View {

	private static final int COLOR_CURRENT = 0xFFD32F2F;
	private static final int COLOR_OTHER = 0xFFCCCCCC;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int totalPage;
	private int currentPage;
	// each dot sits centred in a cell of itemWidth x itemHeight pixels
	private int itemWidth;
	private int itemHeight;
	private int radius;

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		itemWidth = itemHeight = (int) (14 * density);
		radius = (int) (3 * density);
	}

	/** Page count, dot cell width and height, dot radius (pixels). */
	public void initIndicator(int totalPage, int itemWidth, int itemHeight, int radius) {
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.radius = radius;
		setTotalPage(totalPage);
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
		if (currentPage >= totalPage) {
			currentPage = 0;
		}
		requestLayout();
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = totalPage * itemWidth + getPaddingLeft() + getPaddingRight();
		int h = itemHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = (getWidth() - totalPage * itemWidth) / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < totalPage; i++) {
			paint.setColor(i == currentPage ? COLOR_CURRENT : COLOR_OTHER);
			canvas.drawCircle(left + i * itemWidth + itemWidth / 2f, cy, radius, paint);
		}
	}
}
