/*
 * Receives Xiaomi push (MiPush SDK) callbacks, logs each one, and turns some of them into in-app
 * refresh events through ListenerManager. A pass-through message whose extras carry cmd NEWPOST
 * sends a UserMessage with isRefresh set, tagged for the home page. Every notification that
 * arrives sends the same kind of event, tagged for the conversation list and main screens. The
 * click, command-result and registration callbacks only log.
 */
package com.cylarel.gch.broadcast_receiver;

import android.content.Context;

import com.cylarel.gch.MainActivity;
import com.cylarel.gch.activity.home.HomePageActivity;
import com.cylarel.gch.entity.UserMessage;
import com.cylarel.gch.im.ConversationListActivity;
import com.cylarel.gch.utils.DataChangeEvent;
import com.cylarel.gch.utils.ListenerManager;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Utils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

/**
 * 小米推送消息接收
 */

public class XiaoMiSendMessageReceiver extends PushMessageReceiver {
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        LogUtils.e("onReceivePassThroughMessage is called. " +
                message.toString());
        Map<String, String> extra = message.getExtra();
        // Acts only when the extras map exists and its "cmd" entry passes Utils.stringIsNull;
        // anything else is just logged.
        if (message != null && extra != null && !Utils.stringIsNull(extra.get("cmd"))) {
            // NEWPOST is the only command acted on; other cmd values fall through with no effect.
            if ("NEWPOST".equals(extra.get("cmd"))) {
                //通知首页刷新
                UserMessage um = new UserMessage();
                um.isRefresh = true;
                // The int array holds the hash code of the HomePageActivity Class object, and it
                // is the only routing data handed to ListenerManager.
                ListenerManager.getInstance().sendDataChange(
                        new DataChangeEvent<UserMessage>(um, new int[]{HomePageActivity.class.hashCode()}));

            }
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        LogUtils.e("onNotificationMessageClicked is called. " +
                message.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        LogUtils.e("onNotificationMessageArrived is called. " +
                message.toString());
        // Notification content is not inspected: every arrival fires a refresh, tagged with two
        // class hash codes.
        UserMessage um = new UserMessage();
        um.isRefresh = true;
        ListenerManager.getInstance().sendDataChange(
                new DataChangeEvent<UserMessage>(um, new int[]{ConversationListActivity.class.hashCode(), MainActivity.class.hashCode()}));
    }


    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        LogUtils.e("onCommandResult is called. " +
                message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The size checks turn a null or short argument list into null values instead of an
        // IndexOutOfBoundsException.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

    }


    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        LogUtils.e("onReceiveRegisterResult is called. " +
                message.toString());

    }


}
