package com.cylarel.gch;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * The application as the host runs it. Retrofit hands its replies to the main thread only when it
 * sees Android's VM, which this JVM is not; the host names it so, as a device would. A device also
 * names its connected network (MOBILE, WIFI); Robolectric's default one has no name.
 */
public class TestShopApp extends ShopApp {

    @Override
    public void onCreate() {
        System.setProperty("java.vm.name", "Dalvik");
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        ReflectionHelpers.setField(manager.getActiveNetworkInfo(), "mTypeName", "MOBILE");
        super.onCreate();
    }
}
