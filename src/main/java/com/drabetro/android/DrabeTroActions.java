package com.drabetro.android;

import android.app.Activity;

public class DrabeTroActions extends Activity {
}
