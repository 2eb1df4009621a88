// Plain stand-in for ShareSDK's Wechat platform (the vendor's share service can't be had here): shares
// through the system share sheet, straight to com.tencent.mm when it is installed (see Platform).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super("com.tencent.mm");
    }
}
