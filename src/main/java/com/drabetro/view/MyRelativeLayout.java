package com.drabetro.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

/** Root of the report form: a touch outside the given field hides the soft keyboard. */
public class MyRelativeLayout extends RelativeLayout {

	private Activity activity;
	private EditText editText;

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && activity != null && editText != null) {
			int[] loc = new int[2];
			editText.getLocationOnScreen(loc);
			float x = ev.getRawX(), y = ev.getRawY();
			boolean inside = x >= loc[0] && x < loc[0] + editText.getWidth()
					&& y >= loc[1] && y < loc[1] + editText.getHeight();
			if (!inside) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
