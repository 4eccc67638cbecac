package com.drabetro.android;

import android.app.Activity;

public class DrabeTroLives extends Activity {
}
