package com.cylarel.gch;

import android.app.Activity;

/**
 * The launcher: locates the device, loads the base data and opens the main screen.
 */
public class SplashActivity extends Activity {

    public static double mLongitude;
    public static double mLatitude;
    public static String mAddress = "";
    public static boolean mIsLocated;
}
