package com.drabetro.init;

import android.content.Context;

import com.drabetro.android.DrabeTro;

/**
 * Start-up work run once from Application.onCreate.
 */
public class Initializer {

	private static final Initializer instance = new Initializer();

	public static Initializer getInstance() {
		return instance;
	}

	/** Makes the application context available (DrabeTro.getAppContext) from the start. */
	public void init(Context context) {
		DrabeTro.setAppContext(context);
	}
}
