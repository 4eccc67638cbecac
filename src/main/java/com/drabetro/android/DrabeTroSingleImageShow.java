package com.drabetro.android;

import android.app.Activity;

public class DrabeTroSingleImageShow extends Activity {
}
