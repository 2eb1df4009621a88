// Plain stand-in for ShareSDK's WechatMoments platform (the vendor's share service can't be had here): shares
// through the system share sheet, straight to com.tencent.mm when it is installed (see Platform).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super("com.tencent.mm");
    }
}
