package com.cylarel.gch.callback;

/**
 * 退出前
 */

public interface ExitCallback {
    //退出屏幕前执行
    public void execBeforeExit();
}
