/*
 * Listens to the IM connection status and opens the relogin page when this account is kicked
 * offline by another client. The first init call creates the single listener instance. Every init
 * call registers that instance with RongIM again.
 */
package com.cylarel.gch.im;

import android.content.Context;
import android.content.Intent;

import com.cylarel.gch.activity.ReloginActivity;
import com.cylarel.gch.utils.LogUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 融云 IM 事件：账号在别处登录被踢下线时打开"下线通知"页面
 */
public class RongCloudEvent implements RongIMClient.ConnectionStatusListener {
    /**
     * Created once by init; later init calls reuse it and ignore the context they are given.
     */
    private static RongCloudEvent instance;

    private final Context context;

    private RongCloudEvent(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (instance == null) {
            // Keeps the application context, so the static instance does not hold on to an
            // activity.
            instance = new RongCloudEvent(context.getApplicationContext());
        }
        RongIM.setConnectionStatusListener(instance);
    }

    @Override
    public void onChanged(ConnectionStatus status) {
        // Logs every status change, not only the one that triggers the relogin page.
        LogUtils.e("IM connection status: " + status);
        if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
            Intent intent = new Intent(context, ReloginActivity.class);
            // The context is the application context, not an activity, so the new-task flag is
            // needed to start an activity from it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
