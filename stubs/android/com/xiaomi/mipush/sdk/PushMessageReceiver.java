// Plain stand-in for Xiaomi push's receiver base (the push service can't be had here). Instead of
// Xiaomi's service, a broadcast sent to the app's receiver delivers a message, so the app's callbacks
// can be driven on this machine: e.g. action com.xiaomi.mipush.sdk.PASS_THROUGH with extra cmd=NEWPOST.
// Message actions (PASS_THROUGH, NOTIFICATION_ARRIVED, NOTIFICATION_CLICKED) read the String extras
// "title", "description" and "content"; every other String extra goes into the message's extra map.
// Command actions (COMMAND_RESULT, REGISTER_RESULT) read "command" and the String array "arguments".
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_PASS_THROUGH = "com.xiaomi.mipush.sdk.PASS_THROUGH";
    public static final String ACTION_NOTIFICATION_ARRIVED = "com.xiaomi.mipush.sdk.NOTIFICATION_ARRIVED";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.xiaomi.mipush.sdk.NOTIFICATION_CLICKED";
    public static final String ACTION_COMMAND_RESULT = "com.xiaomi.mipush.sdk.COMMAND_RESULT";
    public static final String ACTION_REGISTER_RESULT = "com.xiaomi.mipush.sdk.REGISTER_RESULT";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_PASS_THROUGH.equals(action)) {
            onReceivePassThroughMessage(context, message(intent));
        } else if (ACTION_NOTIFICATION_ARRIVED.equals(action)) {
            onNotificationMessageArrived(context, message(intent));
        } else if (ACTION_NOTIFICATION_CLICKED.equals(action)) {
            onNotificationMessageClicked(context, message(intent));
        } else if (ACTION_COMMAND_RESULT.equals(action)) {
            onCommandResult(context, command(intent));
        } else if (ACTION_REGISTER_RESULT.equals(action)) {
            onReceiveRegisterResult(context, command(intent));
        }
    }

    private static MiPushMessage message(Intent intent) {
        Map<String, String> extra = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String && !key.equals("title") && !key.equals("description")
                        && !key.equals("content")) {
                    extra.put(key, (String) value);
                }
            }
        }
        return new MiPushMessage(intent.getStringExtra("title"), intent.getStringExtra("description"),
                intent.getStringExtra("content"), extra);
    }

    private static MiPushCommandMessage command(Intent intent) {
        String[] arguments = intent.getStringArrayExtra("arguments");
        return new MiPushCommandMessage(intent.getStringExtra("command"),
                arguments != null ? Arrays.asList(arguments) : null);
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
