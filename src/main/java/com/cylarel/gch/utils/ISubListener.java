package com.cylarel.gch.utils;

/**
 * Listener支持基本接口. 您可以继承这个接口如果不知道孩子接口您想使用.
 */
public interface ISubListener extends IListener {
    /**
     * 数据变化事件回调
     * @param data 数据变化事件
     */
    public  void onDataChangeEvent(DataChangeEvent data);

}
