// Plain stand-in for RongCloud's conversation model (the IM cloud can't be had here).
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE, GROUP, DISCUSSION, PUBLIC_SERVICE, SYSTEM;

        public String getName() {
            return name().toLowerCase();
        }
    }

    private ConversationType conversationType;
    private String targetId;

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }
}
