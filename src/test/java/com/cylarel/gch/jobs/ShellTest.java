package com.cylarel.gch.jobs;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;

import com.cylarel.gch.AppTest;
import com.cylarel.gch.MainActivity;
import com.cylarel.gch.SplashActivity;
import com.cylarel.gch.activity.home.HomePageActivity;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A1-A6: the start, the main tabs, the session and push. */
public class ShellTest extends AppTest {

    /** A1: splash locates the device, loads the base data and opens the main tabs. */
    @Test
    public void startOpensMainTabs() throws Exception {
        Utils.getSp().edit().putBoolean(Constants.FIRST_OPEN, true).commit();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.66);
        here.setLongitude(104.06);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(here);

        SplashActivity splash = launch(SplashActivity.class);
        assertTrue(SplashActivity.mIsLocated);
        assertEquals(104.06, SplashActivity.mLongitude, 1e-6);
        waitFor(() -> !Code.children(Code.Function.GLOBAL_SEX).isEmpty());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        MainActivity main = next(splash, MainActivity.class);
        Activity page = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(page instanceof HomePageActivity);
        assertFalse(texts(main).isEmpty());
    }
}
