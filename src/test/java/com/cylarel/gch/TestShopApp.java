package com.cylarel.gch;

/**
 * The application as the host runs it. Retrofit hands its replies to the main thread only when it
 * sees Android's VM, which this JVM is not; the host names it so, as a device would.
 */
public class TestShopApp extends ShopApp {

    @Override
    public void onCreate() {
        System.setProperty("java.vm.name", "Dalvik");
        super.onCreate();
    }
}
