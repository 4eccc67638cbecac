package com.drabetro.android;

import android.app.Activity;

public class DrabeTroShare extends Activity {
}
