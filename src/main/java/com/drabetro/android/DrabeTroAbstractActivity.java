package com.drabetro.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the detail screens: sets the layout the subclass names before its own onCreate continues.
 */
public abstract class DrabeTroAbstractActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
	}

	protected abstract int getLayoutId();
}
