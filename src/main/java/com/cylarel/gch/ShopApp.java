/*
 * Runs once per process before any activity. It stores itself and its application context in
 * static fields, initialises the picture picker, image loader, sharing, IM and push libraries, and
 * starts DaemonService.
 */
package com.cylarel.gch;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.cylarel.gch.im.RongCloudEvent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xiaomi.mipush.sdk.MiPushClient;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.sharesdk.framework.ShareSDK;
import io.rong.imkit.RongIM;

/**
 * The application: holds the global context, sets up the photo picker, image loading, sharing, IM
 * and push, and starts the session daemon.
 */
public class ShopApp extends Application {

    /**
     * The application context, usable anywhere without holding an activity; it is null until
     * onCreate runs.
     */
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
        GalleryFinal.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ShareSDK.initSDK(this);
        RongIM.init(this);
        RongCloudEvent.init(this);
        MiPushClient.registerPush(this, BuildConfig.XIAOMI_APP_ID, BuildConfig.XIAOMI_APP_KEY);
        startDaemonService();
    }

    /**
     * Width of the current display in pixels.
     */
    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Starting a service that is already running only delivers another start command, which
     * DaemonService uses to restart its heartbeat loop.
     */
    public void startDaemonService() {
        startService(new Intent(this, DaemonService.class));
    }

    public void stopDaemonService() {
        stopService(new Intent(this, DaemonService.class));
    }
}
