// Plain stand-in for RongCloud's IM client (the IM cloud can't be had here): never connected, no conversations.
package io.rong.imlib;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class RongIMClient {

    public enum ErrorCode {
        NOT_CONNECTED
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    /**
     * Always a new empty list, unlike the real client, which returns stored conversations.
     */
    public List<Conversation> getConversationList() {
        return new ArrayList<>();
    }

    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        return false;
    }
}
