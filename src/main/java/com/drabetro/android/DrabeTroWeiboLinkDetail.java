package com.drabetro.android;

import android.app.Activity;

public class DrabeTroWeiboLinkDetail extends Activity {
}
