package com.drabetro.android;

import android.app.Activity;

public class DrabeTroGroupPicsDetail extends Activity {
}
