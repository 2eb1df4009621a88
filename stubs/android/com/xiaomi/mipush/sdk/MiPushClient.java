// Plain stand-in for Xiaomi push's client (the push service can't be had here). Registration reaches no
// server: it reports a register result with no registration id to the app's PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_REGISTER_RESULT)
                .setPackage(context.getPackageName()).putExtra("command", "register"));
    }
}
