// Plain stand-in for ShareSDK's QZone platform (the vendor's share service can't be had here): shares
// through the system share sheet, straight to com.tencent.mobileqq when it is installed (see Platform).
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    public QZone() {
        super("com.tencent.mobileqq");
    }
}
