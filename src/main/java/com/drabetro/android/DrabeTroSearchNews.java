package com.drabetro.android;

import android.app.Activity;

public class DrabeTroSearchNews extends Activity {
}
