package com.drabetro.android;

import android.app.Activity;

public class DrabeTroComment extends Activity {
}
