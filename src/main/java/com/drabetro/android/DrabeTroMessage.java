package com.drabetro.android;

import android.app.Activity;

public class DrabeTroMessage extends Activity {

	// rows per page of the list (the page size its adapter reads from the database)
	public static final int tableName = 20;
}
