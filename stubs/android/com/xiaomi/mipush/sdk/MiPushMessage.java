// Plain stand-in for Xiaomi push's message (the push service can't be had here): see PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {

    private final String title;
    private final String description;
    private final String content;
    private final HashMap<String, String> extra;

    MiPushMessage(String title, String description, String content, Map<String, String> extra) {
        this.title = title;
        this.description = description;
        this.content = content;
        this.extra = new HashMap<>(extra);
    }

    /**
     * Only the extra map has a getter here; the SDK's message also has getters for the title,
     * description and content.
     */
    public Map<String, String> getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "MiPushMessage{title=" + title + ", description=" + description + ", content=" + content
                + ", extra=" + extra + "}";
    }
}
