package com.drabetro.android;

import android.app.Activity;

public class DrabeTroWeiboPics extends Activity {
}
