package com.drabetro.android;

import android.app.Activity;

public class DrabeTroVoteDetail extends Activity {
}
