package com.lorratec.gamesdk.activity;

import android.app.Activity;

/**
 * The app's launcher, opened by a tap on the check-in reminder (bundle "data", "index" 3).
 */
public class GameActivity extends Activity {
}
