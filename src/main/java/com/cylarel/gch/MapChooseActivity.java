package com.cylarel.gch;

import android.app.Activity;

/**
 * Declares no behaviour of its own; only Activity's defaults apply.
 */
public class MapChooseActivity extends Activity {
}
