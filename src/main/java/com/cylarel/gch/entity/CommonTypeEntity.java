package com.cylarel.gch.entity;

/**
 * 内容类型
 */
public enum CommonTypeEntity {
    /**
     * The constant names follow their ordinals 0 to 3. Reordering breaks that match.
     */
    ZERO,//内容
    ONE,//图片
    TWO,//音频
    THREEE;//视频
}
