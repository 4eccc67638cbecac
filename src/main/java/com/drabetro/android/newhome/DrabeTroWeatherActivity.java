package com.drabetro.android.newhome;

import android.app.Activity;

public class DrabeTroWeatherActivity extends Activity {
}
