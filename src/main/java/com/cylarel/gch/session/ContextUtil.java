/*
 * Supplies the network type, app version and device info sent with requests, all read through the
 * global application context.
 */
package com.cylarel.gch.session;

import com.cylarel.gch.ShopApp;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.NetWorkUtil;

/**
 * 每个请求带上的网络、版本和设备信息
 */
public class ContextUtil {

    /**
     * 网络类型，没有连接时为空串
     */
    public static String network() {
        // Always passes ShopApp.GLOBAL_CONTEXT, even before it has been set.
        return NetWorkUtil.getCurrentNetworkType(ShopApp.GLOBAL_CONTEXT);
    }

    public static String version() {
        // Returns an empty string when the global context is not set yet, instead of calling
        // CommonUtil with null.
        return ShopApp.GLOBAL_CONTEXT == null ? "" : CommonUtil.getVersionName(ShopApp.GLOBAL_CONTEXT);
    }

    public static String device() {
        return CommonUtil.getPhoneInfo(ShopApp.GLOBAL_CONTEXT);
    }
}
