package com.cylarel.gch;

import android.app.Activity;

/**
 * The main screen: hosts the five pages.
 */
public class MainActivity extends Activity {
}
