package com.drabetro.android;

import android.app.Activity;

public class DrabeTroLinktoDetail extends Activity {
}
