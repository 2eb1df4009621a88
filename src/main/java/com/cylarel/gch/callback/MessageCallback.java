/*
 * Callback that takes a Rong IM UserInfo and returns a UserInfo.
 */
package com.cylarel.gch.callback;

import io.rong.imlib.model.UserInfo;

public interface MessageCallback {
    public UserInfo execUserMessage(UserInfo userInfo);
}
