package com.cylarel.gch;

import android.app.Activity;

/**
 * An activity that adds nothing to the platform Activity.
 */
public class ShowMapActivity extends Activity {

}
