// Plain stand-in for ShareSDK's SinaWeibo platform (the vendor's share service can't be had here): shares
// through the system share sheet, straight to com.sina.weibo when it is installed (see Platform).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super("com.sina.weibo");
    }
}
