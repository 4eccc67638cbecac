// Stand-in for the ZBar scanner's CaptureActivity (not served by any registry). There is no camera
// here to read a code from: the text typed into the screen's field stands for the text the scanner
// would read. "Scan" hands it on, as the app's scanner does, to the QR-code link page
// (DrabeTroLinkErWeiMa, extra "content") and closes.
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drabetro.android.DrabeTroLinkErWeiMa;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText scanned = new EditText(this);
		scanned.setHint("scanned text");
		Button scan = new Button(this);
		scan.setText("Scan");
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaptureActivity.this, DrabeTroLinkErWeiMa.class);
				intent.putExtra("content", scanned.getText().toString());
				startActivity(intent);
				finish();
			}
		});
		layout.addView(scanned);
		layout.addView(scan);
		setContentView(layout);
	}
}
