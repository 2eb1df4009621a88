package com.cylarel.gch.entity.information;

/**
 * @function 排序
 */
public enum OrderByEnum {
    /**
     * Renaming or reordering constants changes their name() and ordinal values.
     */
    T, // 标题
    D, // 发布现在
    C, // 资源评论数
    S  // 资源星数
}
