package com.drabetro.view.drag;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/** Shows the floating copy of a grid cell that follows the finger while it is dragged. */
public class DragViewHelper {

	private static WindowManager windowManager;
	private static ImageView dragView;
	private static WindowManager.LayoutParams params;
	// finger position inside the dragged cell
	private static int offsetX, offsetY;

	/** Takes the window of the screen whose grids drag their cells. */
	public static void init(Activity activity) {
		stopDrag();
		windowManager = activity.getWindowManager();
	}

	static void startDrag(View cell, int rawX, int rawY) {
		if (windowManager == null || cell.getWidth() == 0 || cell.getHeight() == 0) {
			return;
		}
		stopDrag();
		Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(),
				Bitmap.Config.ARGB_8888);
		cell.draw(new Canvas(bitmap));
		int[] loc = new int[2];
		cell.getLocationOnScreen(loc);
		offsetX = rawX - loc[0];
		offsetY = rawY - loc[1];

		params = new WindowManager.LayoutParams();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		params.format = PixelFormat.TRANSLUCENT;
		params.x = loc[0];
		params.y = loc[1];

		dragView = new ImageView(cell.getContext());
		dragView.setImageBitmap(bitmap);
		dragView.setAlpha(0.8f);
		windowManager.addView(dragView, params);
	}

	static void moveDrag(int rawX, int rawY) {
		if (dragView != null) {
			params.x = rawX - offsetX;
			params.y = rawY - offsetY;
			windowManager.updateViewLayout(dragView, params);
		}
	}

	static void stopDrag() {
		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView = null;
		}
	}
}
