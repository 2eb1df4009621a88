package com.cylarel.gch.utils;

/**
 * Listener支持基本接口. 您可以继承这个接口如果不知道孩子接口您想使用.
 */
public interface IListener {
    /**
     * 通知所有者对象Listener
     */
    public  void notifyAllActivity();

}
