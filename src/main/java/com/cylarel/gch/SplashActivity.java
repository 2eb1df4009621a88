/*
 * Decides on launch between the welcome pages and the splash screen. On the splash path it
 * refreshes the base data and records the last known position and its address in static fields
 * other screens read. It then opens MainActivity after a short delay.
 */
package com.cylarel.gch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.cylarel.gch.activity.WelcomeActivity;
import com.cylarel.gch.session.Foundations;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Utils;

import java.util.List;

/**
 * The launcher: locates the device, loads the base data and opens the main screen. On the first
 * open it shows the welcome pages, which come back here.
 */
public class SplashActivity extends Activity {

    /**
     * These fields keep their defaults until a position is found, so check mIsLocated before using
     * the coordinates.
     */
    public static double mLongitude;
    public static double mLatitude;
    public static String mAddress = "";
    public static boolean mIsLocated;

    /**
     * How long the splash stays up, in milliseconds (1.5 seconds).
     */
    static final long SPLASH_DELAY = 1500;

    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or false FIRST_OPEN sends the user to the welcome pages, and this screen ends
        // here.
        if (!Utils.getSp().getBoolean(Constants.FIRST_OPEN, false)) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        Foundations.refresh();
        locate();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending launch, so leaving the splash before the delay does not open
        // MainActivity afterwards.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Takes the last known position from the platform's location service and looks up its address.
     */
    private void locate() {
        try {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location location = null;
            // Takes the newest fix among the enabled providers. For example, a network fix from a
            // minute ago beats a GPS fix from an hour ago.
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
            if (location == null) {
                return;
            }
            mLongitude = location.getLongitude();
            mLatitude = location.getLatitude();
            mIsLocated = true;
            List<Address> addresses = new Geocoder(this).getFromLocation(mLatitude, mLongitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                StringBuilder text = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    text.append(address.getAddressLine(i));
                }
                mAddress = text.toString();
            }
        } catch (Exception e) {
            // Any failure, such as a missing location permission or a geocoder error, is only
            // logged. The fields keep whatever was set before the failure.
            LogUtils.e("locate: " + e);
        }
    }
}
