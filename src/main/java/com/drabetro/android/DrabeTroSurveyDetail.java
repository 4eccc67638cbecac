package com.drabetro.android;

import android.app.Activity;

public class DrabeTroSurveyDetail extends Activity {
}
