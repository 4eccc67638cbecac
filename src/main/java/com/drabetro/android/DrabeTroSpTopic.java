package com.drabetro.android;

import android.app.Activity;

public class DrabeTroSpTopic extends Activity {
}
