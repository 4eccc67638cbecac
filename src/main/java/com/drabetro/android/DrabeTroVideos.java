package com.drabetro.android;

import android.app.Activity;

public class DrabeTroVideos extends Activity {
}
