package com.drabetro.android;

import android.app.Activity;

public class DrabeTroVoteAndSurveys extends Activity {
}
