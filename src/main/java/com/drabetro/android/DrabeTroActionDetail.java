package com.drabetro.android;

import android.app.Activity;

public class DrabeTroActionDetail extends Activity {
}
