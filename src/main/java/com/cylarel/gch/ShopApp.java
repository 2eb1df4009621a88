package com.cylarel.gch;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the global context and starts the session daemon.
 */
public class ShopApp extends Application {

    public static Context GLOBAL_CONTEXT;

    private static ShopApp instance;

    public static ShopApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        GLOBAL_CONTEXT = getApplicationContext();
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public void startDaemonService() {
    }

    public void stopDaemonService() {
    }
}
