package com.cylarel.gch.entity;

/**
 * 列表操作类型
 */
public enum OperateTypeEntity {
    INIT,//初始化
    PULL_UP,//下拉刷新
    PULL_DOWN;//加载更多
}
