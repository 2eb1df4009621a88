/*
 * Follow or fan list row that wraps a DynamicUser and a relationship code, and serves as a
 * multi-item adapter entity.
 */
package com.cylarel.gch.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cylarel.gch.entity.project_circle.DynamicUser;

import java.io.Serializable;

/**
 * 关注/粉丝 实体类
 */

public class FollowsBean implements  MultiItemEntity,Serializable {
    public DynamicUser user;//用户对象
    public String relationship;//关系 1=self；0=彼此互相关注；-1=都不互相关注
    public String createdTimeFormat; //  "32分钟前"
    public String createdTime; //"1593583484655"
    /**
     * Defaults to 2 and is returned unchanged by getItemType, so every row takes that view type
     * unless it is reassigned.
     */
    public int itemType = 2;


    @Override
    public int getItemType() {
        return itemType;
    }
}
