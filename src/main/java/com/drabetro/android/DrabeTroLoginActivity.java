package com.drabetro.android;

import android.app.Activity;

public class DrabeTroLoginActivity extends Activity {
}
