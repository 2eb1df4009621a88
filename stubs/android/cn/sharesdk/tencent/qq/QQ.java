// Plain stand-in for ShareSDK's QQ platform (the vendor's share service can't be had here): shares
// through the system share sheet, straight to com.tencent.mobileqq when it is installed (see Platform).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ() {
        super("com.tencent.mobileqq");
    }
}
