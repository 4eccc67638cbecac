// Stand-in for the ZBar scanner's CaptureActivity (not served by any registry): there is no
// scanner here, so the screen only says so.
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("scanner not available");
		setContentView(text);
	}
}
