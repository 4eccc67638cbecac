package com.drabetro.android;

import android.app.Activity;

public class DrabeTroWeibo extends Activity {
}
