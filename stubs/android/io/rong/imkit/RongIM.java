// Plain stand-in for RongCloud's IM kit (io.rong.imkit.RongIM): the IM cloud service can't be had
// here, so init only logs, connect reports that no connection is possible, and chats can't be opened.
package io.rong.imkit;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    private static final String TAG = "RongIM";
    private static final RongIM INSTANCE = new RongIM();

    private static RongIMClient.ConnectionStatusListener connectionStatusListener;

    private final RongIMClient client = new RongIMClient();

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /**
     * Only logs, unlike RongCloud's kit, whose init sets up the IM SDK.
     */
    public static void init(Context context) {
        Log.i(TAG, "IM service not available: init does nothing");
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    /**
     * Never connects: a set listener hears DISCONNECTED and the callback gets NOT_CONNECTED, while
     * onSuccess is never called.
     */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        }
        if (callback != null) {
            callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
        }
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
    }

    public void disconnect() {
    }

    public void logout() {
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        Toast.makeText(context, "聊天服务不可用", Toast.LENGTH_SHORT).show();
    }

    public RongIMClient getRongIMClient() {
        return client;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
    }
}
