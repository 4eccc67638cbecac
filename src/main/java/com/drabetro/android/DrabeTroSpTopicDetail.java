package com.drabetro.android;

import android.app.Activity;

public class DrabeTroSpTopicDetail extends Activity {
}
