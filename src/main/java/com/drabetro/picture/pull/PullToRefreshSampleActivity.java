package com.drabetro.picture.pull;

import android.app.Activity;

public class PullToRefreshSampleActivity extends Activity {
}
